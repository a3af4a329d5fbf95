/*
 * Applies or removes the whole beauty set and gathers the effects to render. When enabled, stored
 * values go straight onto the AR Scene effect, while definition and sharpness run as separate
 * effects through their own controllers. When disabled, each feature controller zeroes its own
 * part. It also tears down the three effect owners together.
 */
package com.veltatix.nveffectkit.controller.beauty;

import com.meicam.effect.sdk.NvsVideoEffect;
import com.veltatix.nveffectkit.beauty.NveBeauty;
import com.veltatix.nveffectkit.controller.EffectController;
import com.veltatix.nveffectkit.controller.arScene.ArSceneController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * desc   : 美颜整体控制类
 */
public class BeautyController {
    private static final String TAG = "BeautyController";

    public static BeautyController getInstance() {
        return BeautyController.InstanceHolder.INSTANCE;
    }

    /**
     * 应用美颜相关渲染
     */
    public void applyBeauty(NveBeauty beauty) {
        // A null beauty is treated like a disabled one.
        if (beauty == null || !beauty.isEnable()) {
            BeautyBlurController.getInstance().closeBeautyBlur();
            BeautyWhiteController.getInstance().closeBeautyWhite();
            MatteController.getInstance().closeBeautyMatte();
            ReddeningController.getInstance().closeBeautyReddening();
            DefinitionController.getInstance().closeDefinition();
            SharpnessController.getInstance().closeBeautySharpness();
        } else {
            // Every stored key is replayed in one pass, so settings made while disabled take
            // effect now. The map must not be null, and a null AR Scene effect makes each entry
            // log and be skipped.
            HashMap<String, Object> hashMap = beauty.getHashMap();
            NvsVideoEffect arSceneFaceEffect = ArSceneController.getInstance().getArSceneFaceEffect();
            // 磨皮 美白 美颜 红润 基本美型 直接在Ar Scene中实现
            EffectController.getInstance().useKeyValue(arSceneFaceEffect, hashMap);
                // 明亮
                DefinitionController.getInstance().applyDefinition(beauty);
                // 锐化
                SharpnessController.getInstance().applySharpness(beauty);
        }


    }

    /**
     * ArSceneController.destroy only drops its reference, so a following initArScene creates a new
     * AR Scene effect.
     */
    public void destroy() {
        ArSceneController.getInstance().destroy();
        SharpnessController.getInstance().destroy();
        DefinitionController.getInstance().destroy();
    }

    /**
     * 获取渲染相关特效
     */
    public List<NvsVideoEffect> getRenderVideoEffectList() {
        // A new list is built on each call. Effects not yet created are skipped, so the list can
        // be empty; the order is AR Scene, definition, sharpness.
        List<NvsVideoEffect> renderVideoEffectList = new ArrayList<>();

        NvsVideoEffect arSceneFaceEffect = ArSceneController.getInstance().getArSceneFaceEffect();
        if (arSceneFaceEffect != null) {
            renderVideoEffectList.add(arSceneFaceEffect);
        }
        // 明亮
        NvsVideoEffect definitionEffect = DefinitionController.getInstance().getDefinitionEffect();
        if (definitionEffect != null) {
            renderVideoEffectList.add(definitionEffect);
        }
        // 锐化
        NvsVideoEffect sharpnessEffect = SharpnessController.getInstance().getSharpnessEffect();
        if (sharpnessEffect != null) {
            renderVideoEffectList.add(sharpnessEffect);
        }
        return renderVideoEffectList;
    }

    private BeautyController() {
    }


    private static class InstanceHolder {
        private static final BeautyController INSTANCE = new BeautyController();
    }
}
