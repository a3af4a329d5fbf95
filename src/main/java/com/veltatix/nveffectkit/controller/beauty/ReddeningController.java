/*
 * Reads and writes the single "Beauty Reddening" parameter on the AR scene face effect, and keeps
 * no state of its own. applyBeautyReddening takes the effect from its caller. closeBeautyReddening
 * and getReddeningIntensity fetch it from ArSceneController on every call.
 * setBeautyReddeningIntensity only records the value in the NveBeauty under the parameter's name
 * and does not touch any effect.
 */
package com.veltatix.nveffectkit.controller.beauty;

import com.meicam.effect.sdk.NvsEffect;
import com.meicam.effect.sdk.NvsVideoEffect;
import com.veltatix.nveffectkit.beauty.NveBeauty;
import com.veltatix.nveffectkit.controller.arScene.ArSceneController;
import com.veltatix.nveffectkit.utils.NveLog;

/**
 * des:美颜--红润 美颜模块由aricne 提供
 */
public class ReddeningController {

    private static final String TAG = "ReddeningController";

    private static class InstanceHolder {
        private static final ReddeningController INSTANCE = new ReddeningController();
    }

    private ReddeningController() {
    }

    public static ReddeningController getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 应用 美颜 红润
     *
     * @param data
     */
    public void applyBeautyReddening(NveBeauty data, NvsVideoEffect arSceneFaceEffect) {
        // A null data or effect is logged and nothing is written.
        if (null == data || null == arSceneFaceEffect) {
            NveLog.e(TAG, "applyBeautyReddening: data is null! pleack check!");
            return;
        }
        arSceneFaceEffect.setFloatVal("Beauty Reddening", data.getReddeningIntensity());
    }

    /**
     * 关闭美颜红润
     */
    public void closeBeautyReddening() {
        NvsEffect arSceneFaceEffect = ArSceneController.getInstance().getArSceneFaceEffect();
        if (arSceneFaceEffect == null) {
            NveLog.e(TAG, "closeBeautyReddening: arscene is null!");
            return;
        }
        // Writing 0 switches reddening off but leaves the face effect in place.
        arSceneFaceEffect.setFloatVal("Beauty Reddening", 0f);
    }

    public float getReddeningIntensity() {
        NvsEffect arSceneFaceEffect = ArSceneController.getInstance().getArSceneFaceEffect();
        if (arSceneFaceEffect == null) {
            NveLog.e(TAG, "getReddeningIntensity: mArScene is null!");
            // With no face effect, this returns 0f, the same value as a closed reddening.
            return 0f;
        }
        return (float) arSceneFaceEffect.getFloatVal("Beauty Reddening");
    }

    /**
     * 美颜红润
     *
     * @param data
     * @param intensityValue
     */
    public void setBeautyReddeningIntensity(NveBeauty data, float intensityValue) {
        // data is not null-checked, so a null data throws NullPointerException.
        data.setKeyValue("Beauty Reddening", intensityValue);
    }

}
