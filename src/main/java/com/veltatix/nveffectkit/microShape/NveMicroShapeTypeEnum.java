package com.veltatix.nveffectkit.microShape;

/**
 * 类描述：微整形类型
 */
public enum NveMicroShapeTypeEnum {
    /**
     * 面部大小
     */
    HEAD_SIZE,
    /**
     * 颧骨宽度
     */
    CHEEKBONE_WIDTH,
    /**
     * 下颌角
     */
    JAW_WIDTH,
    /**
     * 太阳穴宽度
     */
    TEMPLE_WIDTH,
    /**
     * 法令纹
     */
    NASOLABIAL_FOLDS,
    /**
     * 黑眼圈
     */
    DARK_CIRCLES,
    /**
     * Has no description; leave it in place, as the enum order may be relied on elsewhere.
     */
    BRIGHTEN_EYES,
    /**
     * 牙齿
     */
    WHITEN_TEETH,
    /**
     * 眼角度数
     */
    EYE_ANGLE_DEGREE,
    /**
     * 眼距
     */
    EYE_DISTANCE,

    /**
     * Also has no description; inserting constants before it changes the ordinal values of the
     * later ones.
     */
    EYE_HEIGHT,
    /**
     * 眼睛宽度
     */
    EYE_WIDTH,
    /**
     * 眼睛弧度
     */
    EYE_ARC,
    /**
     * 眼睛Y偏移
     */
    EYE_Y_OFFSET,
    /**
     * 人中
     */
    PHILTRUM,
    /**
     * 鼻梁宽度
     */
    NOSE_BRIDGE_WIDTH,
    /**
     * 鼻头
     */
    NOSE_HEAD,
    /**
     * 眉毛粗细
     */
    EYEBROW_THICKNESS,
    /**
     * 眉毛角度
     */
    EYEBROW_ANGLE,
    /**
     * 眉毛Y偏移
     */
    EYEBROW_Y_OFFSET,
    /**
     * 眉毛X偏移
     */
    EYEBROW_X_OFFSET
}
