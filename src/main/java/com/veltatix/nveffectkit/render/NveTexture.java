/*
 * Describes a GL texture by id, size, type, layout and mirror flag, as passed between the caller
 * and the renderer.
 */
package com.veltatix.nveffectkit.render;

import com.veltatix.nveffectkit.render.enumeration.NveTextureLayout;
import com.veltatix.nveffectkit.render.enumeration.NveTextureType;

public class NveTexture {

    /**
     * -1 means no texture. The renderer rejects input ids below zero and allocates an output
     * texture when the id is 0 or less.
     */
    private int textureId = -1;

    private boolean mirror = false;

    private NveSize size = new NveSize(0, 0);

    private NveTextureType textureType = NveTextureType.NV_COMMON_TEXTURE;

    /**
     * DOWN_SIDE_UP makes the renderer pass core flag 0, and any other layout passes 1.
     */
    private NveTextureLayout textureLayout = NveTextureLayout.DOWN_SIDE_UP;

    public NveSize getSize() {
        return size;
    }

    public int getTextureId() {
        return textureId;
    }

    public NveTextureLayout getTextureLayout() {
        return textureLayout;
    }

    public NveTextureType getTextureType() {
        return textureType;
    }

    public boolean isMirror() {
        return mirror;
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    public void setSize(NveSize size) {
        this.size = size;
    }

    public void setTextureId(int textureId) {
        this.textureId = textureId;
    }

    public void setTextureLayout(NveTextureLayout textureLayout) {
        this.textureLayout = textureLayout;
    }

    public void setTextureType(NveTextureType textureType) {
        this.textureType = textureType;
    }

}
