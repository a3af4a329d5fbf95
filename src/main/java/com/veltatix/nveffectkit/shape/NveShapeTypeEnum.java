package com.veltatix.nveffectkit.shape;

/**
 * Face shape types; ShapeController maps each one to its effect parameter names.
 */
public enum NveShapeTypeEnum {
    /**
     * A new constant needs its parameter names wherever ShapeController maps these types.
     */
    FACE_WIDTH,
    FACE_LENGTH,
    FACE_SIZE,
    FORE_HEAD,
    CHIN,
    EYE_SIZE,
    EYE_ANGLE,
    NOSE_WIDTH,
    NOSE_LENGTH,
    MOUTH_SIZE,
    MOUTH_CORNER
}
