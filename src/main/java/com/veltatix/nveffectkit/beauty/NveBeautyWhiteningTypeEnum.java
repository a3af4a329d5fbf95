package com.veltatix.nveffectkit.beauty;

/**
 * desc   :AR的美白类型
 */
public enum NveBeautyWhiteningTypeEnum {
    /**
     * 普通美白
     */
    WhiteningA,
    /**
     * 高级美白
     */
    WhiteningB
}
