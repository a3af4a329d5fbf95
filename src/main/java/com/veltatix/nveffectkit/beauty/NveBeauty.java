/*
 * Holds one set of beauty settings and forwards each change to the per-feature controller
 * singletons, which turn it into key/value writes on the shared AR Scene effect. Blur type,
 * whitening type, definition intensity and sharpness intensity live in fields here, while the
 * other intensities are read back through the controllers. Most writes pass through setKeyValue.
 * setEnable makes BeautyController either replay the stored map or zero every feature.
 */
package com.veltatix.nveffectkit.beauty;

import com.veltatix.nveffectkit.controller.EffectController;
import com.veltatix.nveffectkit.controller.arScene.ArSceneController;
import com.veltatix.nveffectkit.controller.beauty.BeautyBlurController;
import com.veltatix.nveffectkit.controller.beauty.BeautyController;
import com.veltatix.nveffectkit.controller.beauty.BeautyWhiteController;
import com.veltatix.nveffectkit.controller.beauty.DefinitionController;
import com.veltatix.nveffectkit.controller.beauty.MatteController;
import com.veltatix.nveffectkit.controller.beauty.ReddeningController;
import com.veltatix.nveffectkit.controller.beauty.SharpnessController;
import com.veltatix.nveffectkit.entity.NveEffectItem;
import com.veltatix.nveffectkit.utils.NveLog;

public class NveBeauty extends NveEffectItem {
    private static final String TAG = "NvsBeauty";

    // 瑕疵处理
    private NveBeautyBlurTypeEnum blurType = NveBeautyBlurTypeEnum.BuffingSkin;
    // 美白
    private NveBeautyWhiteningTypeEnum whiteningType = NveBeautyWhiteningTypeEnum.WhiteningA;
    // 清晰
    private float definitionIntensity;
    // 锐化
    private float sharpnessIntensity;

    @Override
    public void setKeyValue(String key, Object value) {
        // super.setKeyValue runs whether or not the item is enabled, and only the effect write
        // below is gated. A change made while disabled therefore reaches the effect through a
        // later setEnable(true), which replays whatever getHashMap() holds.
        super.setKeyValue(key, value);
        if (isEnable()) {
            // The AR Scene effect is looked up on every call; if ArSceneController has none yet,
            // EffectController logs and drops the write.
            EffectController.getInstance().useKeyValue(ArSceneController.getInstance().getArSceneFaceEffect(), key, value);
        } else {
            NveLog.d(TAG, "isEnable is false!");
        }
    }

    /**
     * 开关美颜
     */
    @Override
    public void setEnable(boolean enable) {
        // The flag must be set before applyBeauty runs, because applyBeauty reads isEnable() to
        // choose between replaying stored values and zeroing every feature.
        super.setEnable(enable);
        BeautyController.getInstance().applyBeauty(this);
    }

    public NveBeautyBlurTypeEnum getBlurType() {
        return blurType;
    }

    public void setBlurType(NveBeautyBlurTypeEnum blurType) {
        this.blurType = blurType;
        // changeType rewrites the plain and advanced strength keys for the new type, reading the
        // current intensity through getBlurIntensity.
        BeautyBlurController.getInstance().changeType(this);
    }

    public float getBlurIntensity() {
        return BeautyBlurController.getInstance().getBlurIntensity(this);
    }

    public void setBlurIntensity(float intensity) {
        // The key written depends on the current blur type: BuffingSkin writes BEAUTY_STRENGTH and
        // any other type writes ADVANCED_BEAUTY_INTENSITY, so set the type first.
        BeautyBlurController.getInstance().setBlurIntensity(this, intensity);
    }

    public NveBeautyWhiteningTypeEnum getWhiteningType() {
        return whiteningType;
    }

    public void setWhiteningType(NveBeautyWhiteningTypeEnum whiteningType) {
        this.whiteningType = whiteningType;
        BeautyWhiteController.getInstance().changeType(this);
    }

    /**
     * 获取美白浓度
     */
    public float getWhiteningIntensity() {
        // Read back from the AR Scene effect, not from this object; the result is 0 while no
        // effect exists.
        return BeautyWhiteController.getInstance().getWhiteIntensity();
    }

    /**
     * 设置美白浓度
     */
    public void setWhiteningIntensity(float intensity) {
        BeautyWhiteController.getInstance().setWhiteIntensity(this, intensity);
    }

    /**
     * 获取红润浓度
     */
    public float getReddeningIntensity() {
        return ReddeningController.getInstance().getReddeningIntensity();
    }

    /**
     * 设置红润浓度
     */
    public void setReddeningIntensity(float intensity) {
        ReddeningController.getInstance().setBeautyReddeningIntensity(this, intensity);
    }

    /**
     * 设置明亮浓度
     */
    public void setDefinitionIntensity(float definitionIntensity) {
        // The controller is handed only this object, so the field has to hold the new value before
        // the call.
        this.definitionIntensity = definitionIntensity;
        DefinitionController.getInstance().setDefinitionIntensity(this);
    }

    /**
     * 获取明亮浓度
     */
    public float getDefinitionIntensity() {
        return definitionIntensity;
    }

    public float getSharpnessIntensity() {
        return sharpnessIntensity;
    }

    /**
     * 设置清晰度
     */
    public void setSharpnessIntensity(float sharpnessIntensity) {
        // As with definition, the field is set first because SharpnessController receives only
        // this object.
        this.sharpnessIntensity = sharpnessIntensity;
        SharpnessController.getInstance().setSharpnessIntensity(this);
    }

    public float getMatteIntensity() {
        return MatteController.getInstance().getMatteIntensity();
    }

    public void setMatteIntensity(float intensity) {
        MatteController.getInstance().setBeautyMatteIntensity(this, intensity);
    }

    public void setMatteFillRadius(float radius) {
        MatteController.getInstance().setBeautyMatteFillRadius(this, radius);
    }

    public float getMatteFillRadius() {
        return MatteController.getInstance().getMatteFillRadius();
    }
}
