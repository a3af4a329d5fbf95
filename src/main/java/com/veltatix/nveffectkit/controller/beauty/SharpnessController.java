/*
 * Keeps one lazily created built-in "Sharpen" video effect and sets its "Amount" parameter from an
 * NveBeauty. Both applySharpness and setSharpnessIntensity create the effect on first use, then
 * write the same value. Only applySharpness checks data for null. closeBeautySharpness writes 0
 * and keeps the effect. destroy drops the reference, so the next apply or set creates a new
 * effect.
 */
package com.veltatix.nveffectkit.controller.beauty;

import com.meicam.effect.sdk.NvsEffectSdkContext;
import com.meicam.effect.sdk.NvsVideoEffect;
import com.meicam.sdk.NvsRational;
import com.veltatix.nveffectkit.beauty.NveBeauty;
import com.veltatix.nveffectkit.utils.NveLog;

/**
 * des:美颜--锐化控制类
 */
public class SharpnessController {
    private static final String TAG = "SharpnessController";

    /**
     * Null until created and again after destroy; every caller shares it through the singleton.
     */
    private NvsVideoEffect mSharpnessEffect;

    private static class InstanceHolder {
        private static final SharpnessController INSTANCE = new SharpnessController();
    }

    private SharpnessController() {
    }

    public static SharpnessController getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Creates the built-in "Sharpen" effect at a fixed 9:16 ratio.
     */
    private void initSharpness() {
        if (mSharpnessEffect == null) {
            NvsRational videoRes = new NvsRational(9, 16);
            // The SDK can return null here, which the callers check for right after this method
            // returns.
            mSharpnessEffect = NvsEffectSdkContext.getInstance().createVideoEffect("Sharpen", videoRes);
        }
    }

    public void applySharpness(NveBeauty data) {
        if (null == data) {
            NveLog.e(TAG, "applyDefinition: data is null, please check!");
            return;
        }
        if (null == mSharpnessEffect) {
            initSharpness();
        }
        // If creation failed, nothing is written, and the next call tries to create the effect
        // again.
        if (mSharpnessEffect == null) {
            NveLog.e(TAG, "applySharpness: mSharpnessEffect is null, please check lic!");
            return;
        }
        mSharpnessEffect.setFloatVal("Amount", data.getSharpnessIntensity());
    }

    /**
     * 关闭美颜锐化
     */
    public void closeBeautySharpness() {
        if (null == mSharpnessEffect) {
            NveLog.e(TAG, "closeBeautyReddening: mSharpnessEffect is null!");
            return;
        }
        // Writing 0 switches sharpening off while keeping the effect for a later apply.
        mSharpnessEffect.setFloatVal("Amount", 0f);
    }

    public void destroy() {
        if (mSharpnessEffect != null) {
            // Only the reference is cleared; nothing is called on the effect itself.
            mSharpnessEffect = null;
        }
    }

    public NvsVideoEffect getSharpnessEffect() {
        return mSharpnessEffect;
    }

    /**
     * Creates the effect on demand like applySharpness, but a null data throws
     * NullPointerException.
     */
    public void setSharpnessIntensity(NveBeauty data) {
        if (null == mSharpnessEffect) {
            initSharpness();
        }
        if (mSharpnessEffect == null) {
            NveLog.e(TAG, "setBeautyReddeningIntensity: mSharpnessEffect is null!");
            return;
        }
        mSharpnessEffect.setFloatVal("Amount", data.getSharpnessIntensity());
    }
}
