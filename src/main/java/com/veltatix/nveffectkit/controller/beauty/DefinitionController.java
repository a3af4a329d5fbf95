/*
 * Keeps one lazily created built-in "Definition" video effect and sets its "Intensity" parameter
 * from an NveBeauty. applyDefinition creates the effect on first use and then writes the
 * intensity. closeDefinition writes 0 but keeps the effect. destroy drops the reference, so the
 * next applyDefinition creates a fresh effect. setDefinitionIntensity never creates the effect, so
 * it only has an effect after applyDefinition has succeeded.
 */
package com.veltatix.nveffectkit.controller.beauty;

import com.meicam.effect.sdk.NvsEffectSdkContext;
import com.meicam.effect.sdk.NvsVideoEffect;
import com.meicam.sdk.NvsRational;
import com.veltatix.nveffectkit.beauty.NveBeauty;
import com.veltatix.nveffectkit.utils.NveLog;

/**
 * des: 高清
 */
public class DefinitionController {

    private static final String TAG = "DefinitionController";
    /**
     * Null until the first successful creation and again after destroy; every caller shares it
     * through the singleton.
     */
    private NvsVideoEffect mDefinitionEffect;

    /**
     * The holder class is loaded on the first getInstance call, and JVM class initialisation
     * creates the instance exactly once, even across threads.
     */
    private static class InstanceHolder {
        private static final DefinitionController INSTANCE = new DefinitionController();
    }

    private DefinitionController() {
    }

    public static DefinitionController getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private void initDefinition() {
        if (mDefinitionEffect == null) {
            // The effect is created with a fixed 9:16 ratio, whatever the real frame size is.
            NvsRational videoRes = new NvsRational(9, 16);
            mDefinitionEffect = NvsEffectSdkContext.getInstance().createVideoEffect("Definition", videoRes);
        }
    }

    public void applyDefinition(NveBeauty data) {
        if (null == data) {
            NveLog.e(TAG, "applyDefinition: data is null, please check!");
            return;
        }
        if (null == mDefinitionEffect) {
            initDefinition();
        }
        // The SDK call can leave the field null, and then no intensity is written.
        if (mDefinitionEffect == null) {
            NveLog.e(TAG, "applyDefinition: mDefinitionEffect is null, please check lic!");
            return;
        }
        mDefinitionEffect.setFloatVal("Intensity", data.getDefinitionIntensity());
    }

    public void closeDefinition() {
        if (null == mDefinitionEffect) {
            NveLog.e(TAG, "closeDefinition: mDefinitionEffect is null!");
            return;
        }
        mDefinitionEffect.setFloatVal("Intensity", 0f);
    }

    public void destroy() {
        if (null != mDefinitionEffect) {
            mDefinitionEffect = null;
        }
    }

    public NvsVideoEffect getDefinitionEffect() {
        return mDefinitionEffect;
    }

    public void setDefinitionIntensity(NveBeauty data) {
        // Unlike applyDefinition, this method neither creates the effect nor checks data, so a
        // null data throws NullPointerException.
        if (mDefinitionEffect == null) {
            NveLog.e(TAG, "setDefinitionIntensity: mDefinitionEffect is null!");
            return;
        }
        mDefinitionEffect.setFloatVal("Intensity", data.getDefinitionIntensity());
    }
}
