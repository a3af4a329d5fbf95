package com.veltatix.nveffectkit.beauty;

/**
 * Description 渲染参数
 */
public class NveBeautyParams {
    // region ArScene 美颜渲染参数
    // 默认美颜开关
    public static final String DEFAULT_BEAUTY_ENABLE = "Default Beauty Enabled";
    // 默认美颜lut文件
    public static final String DEFAULT_BEAUTY_LUT_FILE = "Default Beauty Lut File";
    // lut美白是否开启
    public static final String WHITENING_LUT_ENABLE = "Whitening Lut Enabled";
    // lut美白文件
    public static final String WHITENING_LUT_FILE = "Whitening Lut File";
    // 普通磨皮参数
    public static final String BEAUTY_STRENGTH = "Beauty Strength";
    // 美白参数
    public static final String BEAUTY_WHITENING = "Beauty Whitening";
    // 美颜红润参数
    public static final String WHITENING_REDDENING = "Beauty Reddening";
    // 高级磨皮开关
    public static final String ADVANCED_BEAUTY_ENABLE = "Advanced Beauty Enable";
    // 高级磨皮类型
    public static final String ADVANCED_BEAUTY_TYPE = "Advanced Beauty Type";
    // 高级磨皮浓度
    public static final String ADVANCED_BEAUTY_INTENSITY = "Advanced Beauty Intensity";
    // 抠图补亮半径
    public static final String ADVANCED_BEAUTY_MATTE_FILL_RADIUS = "Advanced Beauty Matte Fill Radius";
    // 抠图强度
    public static final String ADVANCED_BEAUTY_MATTE_INTENSITY = "Advanced Beauty Matte Intensity";
    // endregion
    // region FX 美颜(美型)渲染参数
    // 清晰参数
    public static final String FX_DEFINITION = "Definition";
    // 清晰强度
    public static final String DEFINITION_INTENSITY = "Intensity";
    // 清晰补光
    public static final String DEFINITION_HIGHLIGHT_BOOS = "Highlight Boost";
    // 锐化参数
    public static final String SHARPEN = "Sharpen";
    // 锐化强度
    public static final String SHARPEN_AMOUNT = "Amount";
    // endregion
}
