/*
 * Keeps micro-shape settings for one effect item in a map keyed by shape type and mirrors each
 * change to the MicroShapeController singleton. setMicroShapeData registers a type and must come
 * before setDegreeByType or getDegreeByType. Those two act only on registered types.
 */
package com.veltatix.nveffectkit.microShape;

import com.veltatix.nveffectkit.controller.EffectController;
import com.veltatix.nveffectkit.controller.arScene.ArSceneController;
import com.veltatix.nveffectkit.controller.microShape.MicroShapeController;
import com.veltatix.nveffectkit.entity.NveEffectItem;
import com.veltatix.nveffectkit.utils.NveLog;

import java.util.HashMap;

/**
 * 类描述：微整形素材
 */
public class NveMicroShape extends NveEffectItem {
    private static final String TAG = "NvMicroShape";
    /**
     * 各类型的微整形数据
     */
    private HashMap<NveMicroShapeTypeEnum, NveMicroShapeData> mNvMicroShapeData = new HashMap<>();

    public float getDegreeByType(NveMicroShapeTypeEnum type) {
        float degree = 0f;
        // An unregistered type returns 0 without asking the controller.
        if (!mNvMicroShapeData.isEmpty() && mNvMicroShapeData.containsKey(type)) {
            degree = MicroShapeController.getInstance().getMicroShapeDegree(type);
        }
        return degree;
    }

    public HashMap<NveMicroShapeTypeEnum, NveMicroShapeData> getMicroShapeData() {
        return mNvMicroShapeData;
    }

    public void setDegreeByType(NveMicroShapeTypeEnum type, float degree) {
        NveMicroShapeData nveMicroShapeData;
        if (!mNvMicroShapeData.isEmpty() && mNvMicroShapeData.containsKey(type)) {
            nveMicroShapeData = mNvMicroShapeData.get(type);
            // The stored data object is changed in place, and then the whole object goes to the
            // controller.
            nveMicroShapeData.setMicroShapeDegree(degree);
            MicroShapeController.getInstance().setMicroShapeDegree(type, nveMicroShapeData);
        }
    }

    @Override
    public void setKeyValue(String key, Object obj) {
        super.setKeyValue(key, obj);
        // The superclass always receives the pair. The AR scene face effect receives it only while
        // the item is enabled.
        if (isEnable()) {
            EffectController.getInstance().useKeyValue(ArSceneController.getInstance().getArSceneFaceEffect(), key, obj);
        } else {
            NveLog.d(TAG, "isEnable is false!");
        }
    }

    public void setMicroShapeData(NveMicroShapeTypeEnum type, NveMicroShapeData data) {
        ///数据传null 不添加
        if (null == data) {
            // A null argument changes neither the map nor the controller.
            return;
        }
        // Registering a type again replaces its earlier data.
        mNvMicroShapeData.put(type, data);
        // The package is set first, and then the degree held in the same data object is applied.
        MicroShapeController.getInstance().setMicroShapePackage(type, data);
        MicroShapeController.getInstance().setMicroShapeDegree(type, data);
    }
}
