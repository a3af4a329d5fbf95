/*
 * Keeps the makeup state for one effect item: a map of single makeup items keyed by type, plus at
 * most one compose makeup. Every change is made locally and also pushed to the MakeUpController
 * singleton. The map acts as a gate: color and intensity getters and setters only reach the
 * controller for types already registered through addSingleMakeUp, so that call must come first.
 */
package com.veltatix.nveffectkit.makeup;

import com.meicam.sdk.NvsColor;
import com.veltatix.nveffectkit.controller.EffectController;
import com.veltatix.nveffectkit.controller.arScene.ArSceneController;
import com.veltatix.nveffectkit.controller.makeup.MakeUpController;
import com.veltatix.nveffectkit.entity.NveEffectItem;
import com.veltatix.nveffectkit.utils.NveLog;

import java.util.HashMap;

public class NveMakeup extends NveEffectItem {

    private static final String TAG = "NvMakeup";

    /**
     * 单个美妆素材数据
     */
    private HashMap<NveMakeupTypeEnum, NveSingleMakeUp> singleMakeUpHashMap = new HashMap<>();
    /**
     * 组合美妆素材数据
     */
    private NveComposeMakeup composeMakeup;


    /**
     * 添加单个美妆素材
     */
    public void addSingleMakeUp(NveMakeupTypeEnum type, NveSingleMakeUp nvSingleMakeUp) {
        // A null item is logged and dropped, leaving both the map and the controller untouched.
        // Later color or intensity calls for that type then do nothing.
        if (nvSingleMakeUp == null) {
            NveLog.e(TAG, "addSingleMakeUp: nvSingleMakeUp is NULL!");
            return;
        }
        // Adding the same type twice replaces the earlier item, and the controller is given the
        // new one.
        singleMakeUpHashMap.put(type, nvSingleMakeUp);
        MakeUpController.getInstance().addSingleMakeUp(type, nvSingleMakeUp);
    }

    /**
     * null is returned when the type has never been added, without asking the controller.
     */
    public NvsColor getColorByType(NveMakeupTypeEnum type) {
        NvsColor color = null;
        if (!singleMakeUpHashMap.isEmpty() && singleMakeUpHashMap.containsKey(type)) {
            color = MakeUpController.getInstance().getSingleMakeupColor(type);
        }
        return color;
    }

    public NveComposeMakeup getComposeMakeup() {
        return composeMakeup;
    }

    /**
     * A type that was never added yields 0, not the item default of 1.
     */
    public float getIntensityByType(NveMakeupTypeEnum type) {
        float intensity = 0;
        if (!singleMakeUpHashMap.isEmpty() && singleMakeUpHashMap.containsKey(type)) {
            intensity = MakeUpController.getInstance().getSingleMakeupIntensity(type);
        }
        return intensity;
    }

    public NveSingleMakeUp getSingleMakeUp(NveMakeupTypeEnum nveMakeupTypeEnum) {
        // Changing color or intensity on the returned object directly updates its fields and
        // flags, but nothing reaches the controller.
        return singleMakeUpHashMap.get(nveMakeupTypeEnum);
    }

    /**
     * The live map is returned, so edits made through it bypass the controller.
     */
    public HashMap<NveMakeupTypeEnum, NveSingleMakeUp> getSingleMakeUpHashMap() {
        return singleMakeUpHashMap;
    }

    /**
     * 删除组合美妆
     */
    public void removeComposeMakeUp() {
        if (composeMakeup != null) {
            MakeUpController.getInstance().removeComposeMakeUp(composeMakeup);
            // Clearing the field makes a second call a no-op.
            composeMakeup = null;
        }
    }

    /**
     * 删除单个美妆素材
     */
    public void removeSingleMakeUp(NveMakeupTypeEnum type) {
        if (singleMakeUpHashMap.containsKey(type)) {
            // The controller is asked to remove only types this object holds.
            MakeUpController.getInstance().removeSingleMakeUp(type);
            singleMakeUpHashMap.remove(type);
        }
    }

    public void setColorByType(NveMakeupTypeEnum type, NvsColor nvsColor) {
        NveSingleMakeUp nveSingleMakeUp;
        if (!singleMakeUpHashMap.isEmpty() && singleMakeUpHashMap.containsKey(type)) {
            nveSingleMakeUp = singleMakeUpHashMap.get(type);
            // setCurrentColor also marks the item as user-colored. The whole item, not just the
            // color, is then passed to the controller.
            nveSingleMakeUp.setCurrentColor(nvsColor);
            ///调用接口
            MakeUpController.getInstance().setSingleMakeupColor(type, nveSingleMakeUp);
        }
    }

    /**
     * This only stores the reference and makes no controller call, unlike useComposeMakeup.
     */
    public void setComposeMakeup(NveComposeMakeup composeMakeup) {
        this.composeMakeup = composeMakeup;
    }

    public void setIntensityByType(NveMakeupTypeEnum type, float intensity) {
        NveSingleMakeUp nveSingleMakeUp;
        if (!singleMakeUpHashMap.isEmpty() && singleMakeUpHashMap.containsKey(type)) {
            nveSingleMakeUp = singleMakeUpHashMap.get(type);
            nveSingleMakeUp.setIntensity(intensity);
            MakeUpController.getInstance().setSingleMakeupIntensity(type, nveSingleMakeUp);
        }
    }

    @Override
    public void setKeyValue(String key, Object obj) {
        super.setKeyValue(key, obj);
        // The key and value always go to the superclass. They are forwarded to the AR scene face
        // effect only while isEnable() is true.
        if (isEnable()) {
            EffectController.getInstance().useKeyValue(ArSceneController.getInstance().getArSceneFaceEffect(), key, obj);
        } else {
            NveLog.d(TAG, "isEnable is false!");
        }
    }

    /**
     * The new map replaces the old one without any controller call, so its items are not applied
     * here.
     */
    public void setSingleMakeUpHashMap(HashMap<NveMakeupTypeEnum, NveSingleMakeUp> singleMakeUpHashMap) {
        this.singleMakeUpHashMap = singleMakeUpHashMap;
    }

    /**
     * 使用组合美妆
     */
    public void useComposeMakeup(NveComposeMakeup composeMakeup) {
        if (this.composeMakeup != null) {
            // The previous compose makeup is removed from the controller before the new one is
            // set. Passing the same object again removes it and then sets it again.
            MakeUpController.getInstance().removeComposeMakeUp(this.composeMakeup);
        }
        MakeUpController.getInstance().setComposeMakeUp(composeMakeup);
        this.composeMakeup = composeMakeup;
    }
}
