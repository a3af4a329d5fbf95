/*
 * Carries a frame's result texture, buffer and error code, plus a flag that says whether this
 * object owns the texture and buffer and must free them in cleanup.
 */
package com.veltatix.nveffectkit.render;

import com.veltatix.nveffectkit.render.enumeration.NveRenderError;
import com.veltatix.nveffectkit.render.enumeration.NveTextureType;
import com.veltatix.nveffectkit.utils.NveTextureHelper;

public class NveRenderOutput {

    private NveRenderError errorCode;

    private NveTexture texture;

    private NveImageBuffer imageBuffer;

    /**
     * False while the texture id and buffer are borrowed from the input, and true once the
     * renderer has allocated them.
     */
    private boolean needRelease;

    public NveRenderOutput() {
        errorCode = NveRenderError.NO_ERROR;
        texture = new NveTexture();
        imageBuffer = new NveImageBuffer();
    }

    /**
     * Does nothing unless the output owns its resources. Otherwise it destroys a texture with id 0
     * or more, resets it to an empty common texture, and drops the buffer reference, so
     * getImageBuffer returns null until a new buffer is set.
     */
    public void cleanup() {
        if (!needRelease) {
            return;
        }
        if (texture != null) {
            if (texture.getTextureId() >= 0) {
                NveTextureHelper.getInstance().destroyGlTexture(texture.getTextureId());
                texture.setTextureId(-1);
                texture.setTextureType(NveTextureType.NV_COMMON_TEXTURE);
                texture.setSize(new NveSize(0, 0));
            }
        }
        if (imageBuffer != null) {
            imageBuffer = null;
        }
        needRelease = false;
    }

    public NveRenderError getErrorCode() {
        return errorCode;
    }

    public NveImageBuffer getImageBuffer() {
        return imageBuffer;
    }

    public NveTexture getTexture() {
        return texture;
    }

    public void setErrorCode(NveRenderError errorCode) {
        this.errorCode = errorCode;
    }

    public void setImageBuffer(NveImageBuffer imageBuffer) {
        this.imageBuffer = imageBuffer;
    }

    public void setTexture(NveTexture texture) {
        this.texture = texture;
    }

    public void updateReleaseState(boolean needRelease) {
        this.needRelease = needRelease;
    }
}
