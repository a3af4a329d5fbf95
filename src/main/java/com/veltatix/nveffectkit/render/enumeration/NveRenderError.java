package com.veltatix.nveffectkit.render.enumeration;

/**
 * Result of a render, carried by NveRenderOutput.
 */
public enum NveRenderError {
    /**
     * NO_ERROR is the only success value.
     */
    NO_ERROR,
    INVALID_INPUT_PARAM,
    INVALID_TEXTURE,
    ERROR_UNKNOWN
}
