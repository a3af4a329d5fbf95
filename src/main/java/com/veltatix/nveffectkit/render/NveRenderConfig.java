/*
 * Holds the render mode and camera orientation for a frame, with setters that chain. build returns
 * this same instance, not a copy.
 */
package com.veltatix.nveffectkit.render;

public class NveRenderConfig {

    public enum NveRenderMode {
        TEXTURE_TEXTURE,
        BUFFER_TEXTURE,
        BUFFER_BUFFER,  // 渲染特效后输出 buffer
    }

    private int cameraOrientation;

    /**
     * BUFFER_TEXTURE is the mode when none is set.
     */
    private NveRenderMode renderMode = NveRenderMode.BUFFER_TEXTURE;

    public int getCameraOrientation() {
        return cameraOrientation;
    }

    public NveRenderMode getRenderMode() {
        return renderMode;
    }

    public NveRenderConfig setCameraOrientation(int cameraOrientation) {
        this.cameraOrientation = cameraOrientation;
        return this;
    }

    public NveRenderConfig setRenderMode(NveRenderMode renderMode) {
        this.renderMode = renderMode;
        return this;
    }

    public NveRenderConfig build() {
        return this;
    }

}
