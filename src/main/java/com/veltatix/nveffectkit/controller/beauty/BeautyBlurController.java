/*
 * Maps the chosen blur type onto the AR Scene's plain and advanced strength keys, and reads or
 * sets the active blur intensity. Type changes and intensity writes go through
 * NveBeauty.setKeyValue, so each value is passed to the beauty object and reaches the effect only
 * while it is enabled. Reading prefers the live effect and falls back to the beauty's stored map
 * when no effect exists. closeBeautyBlur instead writes zeros straight onto the effect.
 */
package com.veltatix.nveffectkit.controller.beauty;

import android.util.Log;

import com.meicam.effect.sdk.NvsEffect;
import com.meicam.effect.sdk.NvsVideoEffect;
import com.veltatix.nveffectkit.beauty.NveBeauty;
import com.veltatix.nveffectkit.beauty.NveBeautyBlurTypeEnum;
import com.veltatix.nveffectkit.beauty.NveBeautyParams;
import com.veltatix.nveffectkit.controller.arScene.ArSceneController;
import com.veltatix.nveffectkit.utils.NveLog;

import java.util.Map;
import java.util.Set;

/**
 * desc   : 美颜磨皮相关
 */
public class BeautyBlurController {
    private static final String TAG = "BeautyBlurController";

    public static BeautyBlurController getInstance() {
        return BeautyBlurController.InstanceHolder.INSTANCE;
    }

    /**
     * 使用特效模型等进行渲染
     */
    private void useBlurDataByType(NveBeauty beauty, NvsVideoEffect arSceneFaceEffect) {
        // The effect argument is only checked for null; the writes below go through setKeyValue,
        // which fetches the effect again from ArSceneController.
        if (arSceneFaceEffect == null) {
            NveLog.e(TAG, "useBlurDataByType: arSceneFaceEffect is NULL!");
            return;
        }
        NveBeautyBlurTypeEnum blurType = beauty.getBlurType();
        if (blurType == null) {
            NveLog.e(TAG, "useBlurDataByType: beautyBlurTypeEnum need set!");
            return;
        }
        // Each case writes the same four keys, so no setting from the previous type lingers.
        // BuffingSkin drives BEAUTY_STRENGTH and turns advanced off. The three advanced types zero
        // the plain strength and select advanced type 0, 1 or 2; for example, AdvancedBuffingSkin3
        // gives type 2.
        switch (blurType) {
            // 普通磨皮
            case BuffingSkin:
                beauty.setKeyValue(NveBeautyParams.BEAUTY_STRENGTH, beauty.getBlurIntensity());
                beauty.setKeyValue(NveBeautyParams.ADVANCED_BEAUTY_INTENSITY, 0f);
                beauty.setKeyValue(NveBeautyParams.ADVANCED_BEAUTY_TYPE, 0);
                beauty.setKeyValue(NveBeautyParams.ADVANCED_BEAUTY_ENABLE, false);
                break;
            case AdvancedBuffingSkin1:
                beauty.setKeyValue(NveBeautyParams.BEAUTY_STRENGTH, 0f);
                beauty.setKeyValue(NveBeautyParams.ADVANCED_BEAUTY_INTENSITY, beauty.getBlurIntensity());
                beauty.setKeyValue(NveBeautyParams.ADVANCED_BEAUTY_TYPE, 0);
                beauty.setKeyValue(NveBeautyParams.ADVANCED_BEAUTY_ENABLE, true);
                break;
            case AdvancedBuffingSkin2:
                beauty.setKeyValue(NveBeautyParams.BEAUTY_STRENGTH, 0f);
                beauty.setKeyValue(NveBeautyParams.ADVANCED_BEAUTY_INTENSITY, beauty.getBlurIntensity());
                beauty.setKeyValue(NveBeautyParams.ADVANCED_BEAUTY_TYPE, 1);
                beauty.setKeyValue(NveBeautyParams.ADVANCED_BEAUTY_ENABLE, true);
                break;
            case AdvancedBuffingSkin3:
                beauty.setKeyValue(NveBeautyParams.BEAUTY_STRENGTH, 0f);
                beauty.setKeyValue(NveBeautyParams.ADVANCED_BEAUTY_INTENSITY, beauty.getBlurIntensity());
                beauty.setKeyValue(NveBeautyParams.ADVANCED_BEAUTY_TYPE, 2);
                beauty.setKeyValue(NveBeautyParams.ADVANCED_BEAUTY_ENABLE, true);
                break;
            default:
                break;
        }
    }


    /**
     * 应用美颜磨皮相关特效
     */
    public void applyBeautyBlur(NveBeauty beauty, NvsVideoEffect arSceneFaceEffect) {
        if (beauty == null || arSceneFaceEffect == null) {
            NveLog.e(TAG, "applyBeautyBlur: data is null! please check!");
            return;
        }
        useBlurDataByType(beauty, arSceneFaceEffect);
    }

    /**
     * 切换类型
     */
    public void changeType(NveBeauty beauty) {
        useBlurDataByType(beauty, ArSceneController.getInstance().getArSceneFaceEffect());
    }

    /**
     * 关闭当前美颜磨皮
     */
    public void closeBeautyBlur() {
        NvsEffect arSceneFaceEffect = ArSceneController.getInstance().getArSceneFaceEffect();
        if (arSceneFaceEffect == null) {
            NveLog.e(TAG, "closeBeautyBlur: arscene is null!");
            return;
        }
        // Written on the effect directly rather than through NveBeauty.setKeyValue, so the values
        // passed to the beauty object stay as they were for a later replay.
        arSceneFaceEffect.setFloatVal(NveBeautyParams.BEAUTY_STRENGTH, 0);
        arSceneFaceEffect.setFloatVal(NveBeautyParams.ADVANCED_BEAUTY_INTENSITY, 0);
    }

    /**
     * 获取当前美颜磨皮的浓度
     */
    public float getBlurIntensity(NveBeauty beauty) {
        NvsEffect arSceneFaceEffect = ArSceneController.getInstance().getArSceneFaceEffect();
        if (arSceneFaceEffect == null) {
            NveLog.e(TAG, "getBlurIntensity: arSceneFaceEffect is null!");
            // With no effect, the advanced intensity is preferred only when advanced was stored as
            // enabled and its intensity was stored.
            if (beauty.getHashMap() != null) {
                // Stored values are cast straight to Float, so they must have been stored as
                // Float. For example, {enable true, advanced 0.6f} returns 0.6f and {enable false,
                // strength 0.3f} returns 0.3f.
                if (Boolean.TRUE.equals(beauty.getHashMap().get(NveBeautyParams.ADVANCED_BEAUTY_ENABLE)) &&
                        beauty.getHashMap().containsKey(NveBeautyParams.ADVANCED_BEAUTY_INTENSITY)) {
                    return (Float) beauty.getHashMap().get(NveBeautyParams.ADVANCED_BEAUTY_INTENSITY);
                } else if (beauty.getHashMap().containsKey(NveBeautyParams.BEAUTY_STRENGTH)) {
                    return (Float) beauty.getHashMap().get(NveBeautyParams.BEAUTY_STRENGTH);
                }
            }
            // With no map, or with neither key stored, the result is 0.
            return 0f;
        }
        boolean isAdvancedBeautyOn = arSceneFaceEffect.getBooleanVal(NveBeautyParams.ADVANCED_BEAUTY_ENABLE);
        // The advanced value counts only when the effect's advanced flag is on and the type is not
        // BuffingSkin; a null type counts as advanced here.
        if (isAdvancedBeautyOn && !NveBeautyBlurTypeEnum.BuffingSkin.equals(beauty.getBlurType())) {
            return (float) arSceneFaceEffect.getFloatVal(NveBeautyParams.ADVANCED_BEAUTY_INTENSITY);
        } else {
            return (float) arSceneFaceEffect.getFloatVal(NveBeautyParams.BEAUTY_STRENGTH);
        }
    }

    /**
     * 应用美颜磨皮的浓度
     */
    public void setBlurIntensity(NveBeauty beauty, float intensity) {
        // getHashMap() must not be null here; the loop only logs each stored entry at error level.
        Set<Map.Entry<String, Object>> entrySet = beauty.getHashMap().entrySet();
        for (Map.Entry<String, Object> stringObjectEntry : entrySet) {
            Log.e(TAG, "setBlurIntensity: " + stringObjectEntry.getKey() + "  " + stringObjectEntry.getValue());
        }
        // A null blur type does not equal BuffingSkin, so it writes the advanced intensity.
        if (NveBeautyBlurTypeEnum.BuffingSkin.equals(beauty.getBlurType())) {
            beauty.setKeyValue(NveBeautyParams.BEAUTY_STRENGTH, intensity);
        } else {
            beauty.setKeyValue(NveBeautyParams.ADVANCED_BEAUTY_INTENSITY, intensity);
        }
    }


    private BeautyBlurController() {
    }

    private static class InstanceHolder {
        private static final BeautyBlurController INSTANCE = new BeautyBlurController();
    }

}
