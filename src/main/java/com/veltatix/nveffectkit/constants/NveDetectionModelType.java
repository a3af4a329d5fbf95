package com.veltatix.nveffectkit.constants;

/**
 * desc   : 识别类型
 */
public enum NveDetectionModelType {
    /**
     * 人脸识别 2d/4d
     */
    FACE,
    /**
     * 表情识模型
     */
    AVATAR,
    /**
     * 防转视频模型
     */
    FAKE_FACE,
    /**
     * 眼球识别模型
     */
    EYEBALL,
    /***
     * 2d/3d的妆容模型
     */
    MAKEUP2,
    /**
     * 分割识别模型
     */
    SEGMENTATION,
    /**
     * 手势识别模型
     */
    HAND
}
