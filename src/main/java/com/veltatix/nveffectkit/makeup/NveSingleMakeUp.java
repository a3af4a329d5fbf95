/*
 * Holds the data for one makeup item: identifiers, package, current color, intensity, recommended
 * colors and translations. The color and intensity setters also raise flags that record the value
 * was set explicitly. No shown method clears these flags. NveMakeup calls those setters before
 * passing the item to MakeUpController.
 */
package com.veltatix.nveffectkit.makeup;

import com.meicam.sdk.NvsColor;
import com.veltatix.nveffectkit.entity.Translation;

import java.util.List;

/**
 * 类描述：单个的美妆素材数据
 */
public class NveSingleMakeUp {


    /**
     * 美妆类型  必传
     */
    private String className;
    /**
     * 美妆id  必传
     */
    private String makeupId;
    /**
     * 素材路径 必传
     */
    private String packageID;
    /**
     * 当前颜色值
     */
    private NvsColor currentColor;
    /**
     * 美妆强度
     */
    private float intensity = 1;
    /**
     * 推荐颜色
     */
    private List<MakeupRecommendColors> makeupRecommendColors;
    /**
     * 翻译内容
     */
    private List<Translation> translation;
    /**
     * Both flags start false and can only turn true, through setCurrentColor or setIntensity.
     */
    private boolean userSetColor=false;
    private boolean userSetIntensity=false;

    public String getClassName() {
        return className;
    }

    public NvsColor getCurrentColor() {
        return currentColor;
    }

    /**
     * Returns 1 until setIntensity is called, because of the field's initial value.
     */
    public float getIntensity() {
        return intensity;
    }

    public String getMakeupId() {
        return makeupId;
    }

    public List<MakeupRecommendColors> getMakeupRecommendColors() {
        return makeupRecommendColors;
    }

    public String getPackageID() {
        return packageID;
    }

    public List<Translation> getTranslation() {
        return translation;
    }

    public boolean isUserSetColor() {
        return userSetColor;
    }

    public boolean isUserSetIntensity() {
        return userSetIntensity;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setCurrentColor(NvsColor currentColor) {
        // The flag is raised even when the color passed in is null.
        userSetColor=true;
        this.currentColor = currentColor;
    }

    public void setIntensity(float intensity) {
        // The flag is raised even when the value equals the current one. For example,
        // setIntensity(1) on a fresh item still makes isUserSetIntensity() true.
        userSetIntensity=true;
        this.intensity = intensity;
    }

    public void setMakeupId(String makeupId) {
        this.makeupId = makeupId;
    }

    public void setMakeupRecommendColors(List<MakeupRecommendColors> makeupRecommendColors) {
        this.makeupRecommendColors = makeupRecommendColors;
    }

    public void setPackageID(String packageID) {
        this.packageID = packageID;
    }

    public void setTranslation(List<Translation> translation) {
        this.translation = translation;
    }

    /**
     * As a non-static inner class, each instance needs an enclosing NveSingleMakeUp instance to be
     * created.
     */
    public class MakeupRecommendColors {
        private String makeupColor;

        public String getMakeupColor() {
            return makeupColor;
        }

        public void setMakeupColor(String makeupColor) {
            this.makeupColor = makeupColor;
        }
    }
}
