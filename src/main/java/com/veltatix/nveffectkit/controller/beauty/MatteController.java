/*
 * Reads and writes the two smoothing parameters, matte intensity and fill radius, on the AR scene
 * face effect. The class holds no state of its own. applyBeautyMatte gets the effect from its
 * caller, while closeBeautyMatte and the getters fetch it from ArSceneController on every call.
 * The two setters never touch an effect. They only record the value in the NveBeauty under the
 * same parameter name the effect uses.
 */
package com.veltatix.nveffectkit.controller.beauty;

import com.meicam.effect.sdk.NvsEffect;
import com.meicam.effect.sdk.NvsVideoEffect;
import com.veltatix.nveffectkit.beauty.NveBeauty;
import com.veltatix.nveffectkit.controller.arScene.ArSceneController;
import com.veltatix.nveffectkit.utils.NveLog;

/**
 * des: 美颜--磨皮 美颜模块由aricne 提供
 */
public class MatteController {

    private static final String TAG = "MatteController";

    private static class InstanceHolder {
        private static final MatteController INSTANCE = new MatteController();
    }

    private MatteController() {
    }

    public static MatteController getInstance() {
        return InstanceHolder.INSTANCE;
    }


    /**
     * 应用磨皮
     *
     * @param data
     */
    public void applyBeautyMatte(NveBeauty data, NvsVideoEffect arSceneFaceEffect) {
        // If either argument is null, the method logs and leaves the effect unchanged.
        if (null == data || null == arSceneFaceEffect) {
            NveLog.e(TAG, "applyBeautyMatte: data is null! pleack check!");
            return;
        }
        // Both values come from data, and intensity is written before fill radius.
        arSceneFaceEffect.setFloatVal("Advanced Beauty Matte Intensity", data.getMatteIntensity());
        arSceneFaceEffect.setFloatVal("Advanced Beauty Matte Fill Radius", data.getMatteFillRadius());
    }

    /**
     * 关闭美颜磨皮
     */
    public void closeBeautyMatte() {
        NvsEffect arSceneFaceEffect = ArSceneController.getInstance().getArSceneFaceEffect();
        if (arSceneFaceEffect == null) {
            NveLog.e(TAG, "closeBeautyMatte: arscene is null!");
            return;
        }
        // Zeroing both parameters switches smoothing off, but the face effect stays in place for
        // the other beauty settings.
        arSceneFaceEffect.setFloatVal("Advanced Beauty Matte Intensity", 0f);
        arSceneFaceEffect.setFloatVal("Advanced Beauty Matte Fill Radius", 0f);
    }

    public float getMatteFillRadius() {
        NvsEffect arSceneFaceEffect = ArSceneController.getInstance().getArSceneFaceEffect();
        if (arSceneFaceEffect == null) {
            NveLog.e(TAG, "getMatteFillRadius: mArScene is null!");
            // Returning 0f when there is no face effect makes this case look the same as a closed
            // matte to callers.
            return 0f;
        }
        // The cast narrows the value the SDK returns to float.
        return (float) arSceneFaceEffect.getFloatVal("Advanced Beauty Matte Fill Radius");
    }

    public float getMatteIntensity() {
        NvsEffect arSceneFaceEffect = ArSceneController.getInstance().getArSceneFaceEffect();
        if (arSceneFaceEffect == null) {
            NveLog.e(TAG, "getMatteIntensity: mArScene is null!");
            return 0f;
        }
        return (float) arSceneFaceEffect.getFloatVal("Advanced Beauty Matte Intensity");
    }

    /**
     * 磨皮 填充半径
     *
     * @param data
     * @param intensityValue
     */
    public void setBeautyMatteFillRadius(NveBeauty data, float intensityValue) {
        // data is not null-checked here, so a null data throws NullPointerException.
        data.setKeyValue("Advanced Beauty Matte Fill Radius", intensityValue);
    }

    /**
     * 磨皮 强度
     *
     * @param data
     * @param intensityValue
     */
    public void setBeautyMatteIntensity(NveBeauty data, float intensityValue) {
        data.setKeyValue("Advanced Beauty Matte Intensity", intensityValue);
    }
}
