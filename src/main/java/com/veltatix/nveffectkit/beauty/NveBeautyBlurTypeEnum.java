package com.veltatix.nveffectkit.beauty;

/**
 * desc   :美颜类型
 */
public enum  NveBeautyBlurTypeEnum {
    /**
     * 普通磨皮
     */
    BuffingSkin,
    /**
     * 高级磨皮一
     */
    AdvancedBuffingSkin1,
    /**
     * 高级磨皮二
     */
    AdvancedBuffingSkin2,
    /**
     * 高级磨皮三
     */
    AdvancedBuffingSkin3
}
