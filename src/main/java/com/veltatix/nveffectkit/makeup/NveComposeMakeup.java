/*
 * A serializable data holder describing one compose makeup: where its assets live, its name,
 * version, minimum SDK, supported aspect ratio, uuid, cover image, effect content and
 * translations. It has no logic of its own. NveMakeup keeps one instance and hands it to
 * MakeUpController when a compose makeup is applied or removed. Every field stays null, or 0 for
 * the version, until its setter is called.
 */
package com.veltatix.nveffectkit.makeup;

import com.veltatix.nveffectkit.entity.EffectContent;
import com.veltatix.nveffectkit.entity.Translation;

import java.io.Serializable;
import java.util.List;

public class NveComposeMakeup implements Serializable {

    /**
     * 构建目录
     */
    private String assetsDirectory;
    /**
     * 名称
     */
    private String name;
    /**
     * 版本
     */
    private int version;
    /**
     * 必须支持的最小SDK版本
     */
    private String minSdkVersion;
    /**
     * 支持的视频宽高比信息，以宽:高的形式表示
     */
    private String supportedAspectRatio;
    /**
     * uuid
     */
    private String uuid;
    /**
     * 封面图路径
     */
    private String cover;
    /**
     * 素材内容
     */
    private EffectContent effectContent;
    /**
     * 翻译内容
     */
    private List<Translation> translation;

    public String getAssetsDirectory() {
        return assetsDirectory;
    }

    public String getCover() {
        return cover;
    }

    public EffectContent getEffectContent() {
        return effectContent;
    }

    public String getMinSdkVersion() {
        return minSdkVersion;
    }

    public String getName() {
        return name;
    }

    public String getSupportedAspectRatio() {
        return supportedAspectRatio;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller that edits it changes this object's
     * state.
     */
    public List<Translation> getTranslation() {
        return translation;
    }

    public String getUuid() {
        return uuid;
    }

    /**
     * Stays 0 when no version was ever set, because the field is a primitive int.
     */
    public int getVersion() {
        return version;
    }

    public void setAssetsDirectory(String assetsDirectory) {
        this.assetsDirectory = assetsDirectory;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setEffectContent(EffectContent effectContent) {
        this.effectContent = effectContent;
    }

    public void setMinSdkVersion(String minSdkVersion) {
        this.minSdkVersion = minSdkVersion;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSupportedAspectRatio(String supportedAspectRatio) {
        this.supportedAspectRatio = supportedAspectRatio;
    }

    /**
     * Keeps the caller's list reference as given, so later changes to that list show up here.
     */
    public void setTranslation(List<Translation> translation) {
        this.translation = translation;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
