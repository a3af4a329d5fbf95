/*
 * Bundles what one frame needs for rendering: config, texture, image buffer and pixel format.
 */
package com.veltatix.nveffectkit.render;

public class NveRenderInput  {

    /**
     * Every part starts non-null, so the renderer's null checks fail only when a setter passes
     * null. The default texture id of -1 still fails the TEXTURE_TEXTURE check.
     */
    private NveRenderConfig config = new NveRenderConfig();

    private NveTexture texture = new NveTexture();

    private NveImageBuffer imageBuffer = new NveImageBuffer();

    /**
     * Zero until set. The renderer compares it with NveFormatType values to decide whether to pass
     * row pitches.
     */
    private int pixelFormat;

    public NveRenderInput() {

    }

    public NveRenderConfig getConfig() {
        return config;
    }

    public NveImageBuffer getImageBuffer() {
        return imageBuffer;
    }

    public int getPixelFormat() {
        return pixelFormat;
    }

    public NveTexture getTexture() {
        return texture;
    }

    public void setConfig(NveRenderConfig config) {
        this.config = config;
    }

    public void setImageBuffer(NveImageBuffer imageBuffer) {
        this.imageBuffer = imageBuffer;
    }

    public void setPixelFormat(int pixelFormat) {
        this.pixelFormat = pixelFormat;
    }

    public void setTexture(NveTexture texture) {
        this.texture = texture;
    }
}
