package com.veltatix.nveffectkit.makeup;

public enum NveMakeupTypeEnum {
    /**
     * 口红
     */
    Lip,
    /**
     * 眉毛（眉粉/眉笔）
     */
    Eyebrow,
    /**
     * 眼部眼影
     */
    Eyeshadow,
    /**
     * 睫毛
     */
    Eyelash,
    /**
     * 眼线
     */
    Eyeliner,
    /**
     * 腮红
     */
    Blusher,
    /**
     * 阴影（修容）
     */
    Shadow,

    /**
     * Marks only brighten-type makeup; its effect is not defined in the code shown here.
     */
    Brighten,

    Eyeball,
    /**
     * 组合美妆
     */
    ComposeMakeup;

}
