package com.veltatix.nveffectkit.render.enumeration;

/**
 * An OES texture (e.g. from a camera SurfaceTexture) is converted to a 2D texture before
 * rendering; a common texture is a plain GL_TEXTURE_2D.
 */
public enum NveTextureType {
    /**
     * Such a texture is sampled only through samplerExternalOES, hence the conversion in
     * NveTextureHelper.
     */
    NV_OES_TEXTURE,
    NV_COMMON_TEXTURE
}
