package com.veltatix.nveffectkit.render.enumeration;

/**
 * Pixel formats of an input buffer; the type is the value handed to the SDK as the frame's pixel
 * format. The misspelt FROMAT is kept, as callers use these names.
 */
public enum NveFormatType {
    /**
     * The SDK receives the numbers, not the order, so the numbers must not change.
     */
    VIDEO_FRAME_PIXEL_FROMAT_NV21(0),
    VIDEO_FRAME_PIXEL_FROMAT_YUV420(1),
    VIDEO_FRAME_PIXEL_FROMAT_NV12(2),
    VIDEO_FRAME_PIXEL_FROMAT_RGBA(3);

    private final int type;

    NveFormatType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
