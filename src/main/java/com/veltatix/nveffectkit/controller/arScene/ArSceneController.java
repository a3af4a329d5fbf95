/*
 * Owns the single AR Scene video effect and switches its beauty and shape features from a combined
 * state value. initArScene builds the effect on the first call and stores the
 * isFunctionAvailable(0) result as supportMatte. It then turns both features off and back on as
 * the state asks. Other controllers fetch the effect through getArSceneFaceEffect and get null
 * before initArScene or after destroy.
 */
package com.veltatix.nveffectkit.controller.arScene;

import com.meicam.effect.sdk.NvsEffectSdkContext;
import com.meicam.effect.sdk.NvsVideoEffect;
import com.meicam.sdk.NvsARSceneManipulate;
import com.meicam.sdk.NvsRational;
import com.veltatix.nveffectkit.beauty.NveBeautyParams;

/**
 * desc   :  ARScene 数据管理  不是线程安全的,主线程调用。
 */
public class ArSceneController {
    /**
     * The flags are single bits, but initArScene compares them by subtraction, so any state of 8
     * or more takes the combined branch whatever its lower bits.
     */
    public static final int STATE_NONE = 0;
    // 识别
    public static final int STATE_FACE = 1;
    // 美颜
    public static final int STATE_BEAUTY = 1 << 1;
    // 美形
    public static final int STATE_SHAPE = 1 << 2;
    // 美颜和美型同时生效
    public static final int STATE_BEAUTY_SHAPE = 1 << 3;
    private static final String TAG = "ArSceneController";
    /**
     * ArScene AR场景渲染特效句柄
     */
    private NvsVideoEffect mArSceneFaceEffect;
    /**
     * 是否支持抠图美颜
     */
    private boolean supportMatte;

    /**
     * 初始化AR场景相关信息
     */
    public void initArScene(int state) {
        boolean isBeauty_shape_enable = state - STATE_BEAUTY_SHAPE >= 0;
        // Creation happens only once; later calls reuse the effect and keep supportMatte from the
        // first call.
        if (mArSceneFaceEffect == null) {
            NvsRational nvsRational = new NvsRational(9, 16);
            mArSceneFaceEffect = NvsEffectSdkContext.getInstance().createVideoEffect("AR Scene", nvsRational);
            mArSceneFaceEffect.setBooleanVal("Single Buffer Mode", false);
            NvsARSceneManipulate manipulate = mArSceneFaceEffect.getARSceneManipulate();
            if (manipulate != null) {
                // 设置检测模式并查询是否支持抠图美颜
                manipulate.setDetectionMode(8);
                supportMatte = manipulate.isFunctionAvailable(0);
            }
        }
        // Both features are cleared first so that a state which no longer asks for one turns it
        // off. enableBeautyEffect(false) also clears the advanced beauty flag.
        enableBeautyEffect(false);
        enableShapeEffect(false);
        if (isBeauty_shape_enable) {
            enableBeautyEffect(true);
            enableShapeEffect(true);
            // Without the beauty bit (for example state 8 or 12) advanced intensity is set to 0;
            // with it (state 10) the intensity is kept.
            if ((state & STATE_BEAUTY) == 0) {
                // 实现 抠图美颜浓度调节为0 完全不美颜，非抠图开启
                mArSceneFaceEffect.setFloatVal(NveBeautyParams.ADVANCED_BEAUTY_INTENSITY, 0);
            }
        } else if (state - STATE_SHAPE >= 0) {
            enableShapeEffect(true);
            // For state 6 (shape plus beauty), 6 - 4 - 2 = 0, so beauty is enabled too. For state
            // 5 (shape plus face), the result is -1 and beauty stays off.
            if (state - STATE_SHAPE - STATE_BEAUTY >= 0) {
                enableBeautyEffect(true);
            }
        } else if (state - STATE_BEAUTY >= 0){
            // States 2 and 3 reach here; states 0 and 1 leave both features off.
            enableBeautyEffect(true);
        }
    }

    private void enableBeautyEffect(boolean enable) {
        mArSceneFaceEffect.setBooleanVal("Beauty Effect", enable);
        mArSceneFaceEffect.setBooleanVal(NveBeautyParams.ADVANCED_BEAUTY_ENABLE, enable);
    }

    private void enableShapeEffect(boolean enable) {
        mArSceneFaceEffect.setBooleanVal("Beauty Shape", enable);
        mArSceneFaceEffect.setBooleanVal("Face Mesh Internal Enabled", enable);
    }

    public boolean isSupportMatte() {
        return supportMatte;
    }


    public NvsVideoEffect getArSceneFaceEffect() {
        return mArSceneFaceEffect;
    }

    /**
     * Only the reference is dropped; the next initArScene builds a fresh effect and queries
     * supportMatte again.
     */
    public void destroy() {
        if (mArSceneFaceEffect != null) {
            mArSceneFaceEffect = null;
        }
    }

    private ArSceneController() {
    }

    public static ArSceneController getInstance() {
        return ArSceneController.InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static final ArSceneController INSTANCE = new ArSceneController();
    }
}
