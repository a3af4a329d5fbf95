/*
 * Maps the whitening type onto the AR Scene's whitening and LUT keys, and reads or sets the
 * whitening intensity. Type changes and intensity writes go through NveBeauty.setKeyValue, so they
 * are passed to the beauty object and reach the effect while it is enabled. Intensity is read only
 * from the live effect, with no fallback to stored values. closeBeautyWhite zeroes it on the
 * effect directly.
 */
package com.veltatix.nveffectkit.controller.beauty;

import android.util.Log;

import com.meicam.effect.sdk.NvsEffect;
import com.meicam.effect.sdk.NvsVideoEffect;
import com.veltatix.nveffectkit.beauty.NveBeauty;
import com.veltatix.nveffectkit.beauty.NveBeautyParams;
import com.veltatix.nveffectkit.beauty.NveBeautyWhiteningTypeEnum;
import com.veltatix.nveffectkit.controller.arScene.ArSceneController;
import com.veltatix.nveffectkit.utils.NveLog;

import java.util.Map;
import java.util.Set;

/**
 * desc   : 美白相关处理
 */
public class BeautyWhiteController {
    private static final String TAG = "BeautyWhiteController";

    public static BeautyWhiteController getInstance() {
        return BeautyWhiteController.InstanceHolder.INSTANCE;
    }

    /**
     * 使用特效模型等进行渲染
     */
    private void useWhiteDataByType(NveBeauty beauty, NvsVideoEffect arSceneFaceEffect) {
        if (arSceneFaceEffect == null) {
            NveLog.e(TAG, "useWhiteDataByType: arSceneFaceEffect is NULL!");
            return;
        }
        NveBeautyWhiteningTypeEnum whiteningType = beauty.getWhiteningType();
        if (whiteningType == null) {
            NveLog.e(TAG, "useWhiteDataByType: beautyWhiteningType need set!");
            return;
        }
        // The current whitening value is read back from the effect and re-recorded under the new
        // type, so switching type keeps it; after closeBeautyWhite that value is 0.
        switch (whiteningType) {
            // WhiteningA turns the LUT off and clears both LUT file keys.
            case WhiteningA:
                beauty.setKeyValue(NveBeautyParams.BEAUTY_WHITENING, beauty.getWhiteningIntensity());
                beauty.setKeyValue(NveBeautyParams.DEFAULT_BEAUTY_LUT_FILE, "");
                beauty.setKeyValue(NveBeautyParams.WHITENING_LUT_ENABLE, false);
                beauty.setKeyValue(NveBeautyParams.WHITENING_LUT_FILE, "");
                break;
            // WhiteningB turns the LUT on and leaves DEFAULT_BEAUTY_LUT_FILE as it was.
            case WhiteningB:
                beauty.setKeyValue(NveBeautyParams.BEAUTY_WHITENING, beauty.getWhiteningIntensity());
                beauty.setKeyValue(NveBeautyParams.WHITENING_LUT_ENABLE, true);
                // 固定使用 assets 中的 lut 文件
                beauty.setKeyValue(NveBeautyParams.WHITENING_LUT_FILE, "assets:/WhiteB.mslut");
                break;
            default:
                break;
        }
    }

    /**
     * 应用美白相关特效
     */
    public void applyBeautyWhite(NveBeauty beauty, NvsVideoEffect arSceneFaceEffect) {
        // The effect argument is only null-checked; the writes themselves go through setKeyValue.
        if (beauty == null || arSceneFaceEffect == null) {
            NveLog.e(TAG, "applyBeautyWhite: data is null! pleack check!");
            return;
        }
        useWhiteDataByType(beauty, arSceneFaceEffect);
    }

    /**
     * 切换美白类型
     */
    public void changeType(NveBeauty beauty) {
        useWhiteDataByType(beauty, ArSceneController.getInstance().getArSceneFaceEffect());
    }

    /**
     * 关闭当前美白
     */
    public void closeBeautyWhite() {
        NvsEffect arSceneFaceEffect = ArSceneController.getInstance().getArSceneFaceEffect();
        if (arSceneFaceEffect == null) {
            NveLog.e(TAG, "closeBeautyWhite: arscene is null!");
            return;
        }
        // Only the whitening amount is zeroed. The LUT enable and file keys stay as set, and
        // nothing is written through the beauty object.
        arSceneFaceEffect.setFloatVal(NveBeautyParams.BEAUTY_WHITENING, 0);
    }

    /**
     * 获取当前美白的浓度
     */
    public float getWhiteIntensity() {
        NvsEffect arSceneFaceEffect = ArSceneController.getInstance().getArSceneFaceEffect();
        if (arSceneFaceEffect == null) {
            NveLog.e(TAG, "getWhiteIntensity: mArScene is null!");
            // Unlike BeautyBlurController.getBlurIntensity, this has no stored-map fallback;
            // without an effect the result is 0.
            return 0;
        }
        return (float) arSceneFaceEffect.getFloatVal(NveBeautyParams.BEAUTY_WHITENING);
    }

    /**
     * 应用美白的浓度
     */
    public void setWhiteIntensity(NveBeauty beauty, float intensity) {
        // Written to BEAUTY_WHITENING for either type; getHashMap() must not be null for the
        // logging loop below.
        beauty.setKeyValue(NveBeautyParams.BEAUTY_WHITENING, intensity);
        Set<Map.Entry<String, Object>> entrySet = beauty.getHashMap().entrySet();
        for (Map.Entry<String, Object> stringObjectEntry : entrySet) {
            Log.e(TAG, "applyBeauty: " + stringObjectEntry.getKey() + "  " + stringObjectEntry.getValue());
        }

    }

    private BeautyWhiteController() {
    }

    private static class InstanceHolder {
        private static final BeautyWhiteController INSTANCE = new BeautyWhiteController();
    }

}
