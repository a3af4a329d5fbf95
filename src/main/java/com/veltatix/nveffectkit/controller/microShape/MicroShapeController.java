/*
 * Translates micro-shape settings into property writes on the AR scene face effect that
 * ArSceneController supplies, using one shared instance obtained through getInstance. Each shape
 * type maps to a degree property name and, for most types, a custom package id property name.
 * applyMicroShape writes the package id and degree for every entry in the shape's map, then hands
 * the shape's extra key-value map to EffectController. A null or disabled shape instead zeroes the
 * degree of every type. Every entry point first fetches the face effect and only logs an error
 * when it is absent, so the AR scene must be set up before any of these calls take effect.
 */
package com.veltatix.nveffectkit.controller.microShape;

import android.text.TextUtils;

import com.meicam.effect.sdk.NvsEffect;
import com.meicam.effect.sdk.NvsVideoEffect;
import com.veltatix.nveffectkit.controller.EffectController;
import com.veltatix.nveffectkit.controller.arScene.ArSceneController;
import com.veltatix.nveffectkit.microShape.NveMicroShape;
import com.veltatix.nveffectkit.microShape.NveMicroShapeData;
import com.veltatix.nveffectkit.microShape.NveMicroShapeTypeEnum;
import com.veltatix.nveffectkit.utils.NveLog;

import java.util.HashMap;
import java.util.Map;

public class MicroShapeController {
    private static final String TAG = "MicroShapeController";

    private MicroShapeController() {
    }

    public static MicroShapeController getInstance() {
        // Returns the single instance, created when the holder class is first loaded.
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static final MicroShapeController INSTANCE = new MicroShapeController();
    }

    /**
     * Returns the degree property name when degree is true, otherwise the package id property
     * name. The four advanced beauty types (nasolabial folds, dark circles, brighten eyes, whiten
     * teeth) set only a degree key, so asking for their package name yields an empty string, and a
     * type matched by no case yields an empty string for both. For example, EYE_WIDTH with degree
     * false gives "Face Mesh Eye Width Custom Package Id".
     */
    private String getKeyByType(NveMicroShapeTypeEnum type, boolean degree) {
        String key = "";
        String packageId = "";
        switch (type) {
            case HEAD_SIZE:
                key = "Head Size Warp Degree";
                packageId = "Warp Head Size Custom Package Id";
                break;
            case CHEEKBONE_WIDTH:
                key = "Face Mesh Malar Width Degree";
                packageId = "Face Mesh Malar Width Custom Package Id";
                break;
            case JAW_WIDTH:
                key = "Face Mesh Jaw Width Degree";
                packageId = "Face Mesh Jaw Width Custom Package Id";
                break;
            case TEMPLE_WIDTH:
                key = "Face Mesh Temple Width Degree";
                packageId = "Face Mesh Temple Width Custom Package Id";
                break;
            case NASOLABIAL_FOLDS:
                key = "Advanced Beauty Remove Nasolabial Folds Intensity";
                break;
            case DARK_CIRCLES:
                key = "Advanced Beauty Remove Dark Circles Intensity";
                break;
            case BRIGHTEN_EYES:
                key = "Advanced Beauty Brighten Eyes Intensity";
                break;
            case WHITEN_TEETH:
                key = "Advanced Beauty Whiten Teeth Intensity";
                break;
            case EYE_ANGLE_DEGREE:
                key = "Face Mesh Eye Angle Degree";
                packageId = "Face Mesh Eye Angle Custom Package Id";
                break;
            case EYE_DISTANCE:
                key = "Face Mesh Eye Distance Degree";
                packageId = "Face Mesh Eye Distance Custom Package Id";
                break;
            case EYE_HEIGHT:
                key = "Face Mesh Eye Height Degree";
                packageId = "Face Mesh Eye Height Custom Package Id";
                break;
            case EYE_WIDTH:
                key = "Face Mesh Eye Width Degree";
                packageId = "Face Mesh Eye Width Custom Package Id";
                break;
            case EYE_ARC:
                key = "Face Mesh Eye Arc Degree";
                packageId = "Face Mesh Eye Arc Custom Package Id";
                break;
            case EYE_Y_OFFSET:
                key = "Face Mesh Eye Y Offset Degree";
                packageId = "Face Mesh Eye Y Offset Custom Package Id";
                break;
            case PHILTRUM:
                key = "Face Mesh Philtrum Length Degree";
                packageId = "Face Mesh Philtrum Length Custom Package Id";
                break;
            case NOSE_BRIDGE_WIDTH:
                key = "Face Mesh Nose Bridge Width Degree";
                packageId = "Face Mesh Nose Bridge Width Custom Package Id";
                break;
            case NOSE_HEAD:
                key = "Face Mesh Nose Head Width Degree";
                packageId = "Face Mesh Nose Head Width Custom Package Id";
                break;
            case EYEBROW_THICKNESS:
                key = "Face Mesh Eyebrow Thickness Degree";
                packageId = "Face Mesh Eyebrow Thickness Custom Package Id";
                break;
            case EYEBROW_ANGLE:
                key = "Face Mesh Eyebrow Angle Degree";
                packageId = "Face Mesh Eyebrow Angle Custom Package Id";
                break;
            case EYEBROW_Y_OFFSET:
                key = "Face Mesh Eyebrow Y Offset Degree";
                packageId = "Face Mesh Eyebrow Y Offset Custom Package Id";
                break;
            case EYEBROW_X_OFFSET:
                key = "Face Mesh Eyebrow X Offset Degree";
                packageId = "Face Mesh Eyebrow X Offset Custom Package Id";
                break;
            default:
                break;

        }
        if (degree) {
            return key;
        }
        return packageId;
    }

    public void applyMicroShape(NveMicroShape microShape) {
        // A missing or disabled shape is treated as a request to reset, not as an error.
        if (microShape == null || !microShape.isEnable()) {
            closeMicroShape();
            return;
        }
        // Without the face effect from ArSceneController the call logs and returns, leaving the
        // effect untouched.
        NvsVideoEffect videoEffect = ArSceneController.getInstance().getArSceneFaceEffect();
        if (videoEffect == null) {
            NveLog.e(TAG, "applyMicroShape: Need initArScene first!");
            return;
        }
        useMicroShapeData(microShape, videoEffect);
        // The shape's own key-value map goes to EffectController only after the per-type degree
        // and package values are set.
        HashMap<String, Object> hashMap = microShape.getHashMap();
        EffectController.getInstance().useKeyValue(videoEffect, hashMap);
    }

    /**
     * Walks every entry of the shape's type-to-data map and writes the package id before the
     * degree for each. The package write is skipped for types with no package property, so only
     * their degree is set. Types absent from the map keep whatever values the effect already
     * holds.
     */
    private void useMicroShapeData(NveMicroShape microShape, NvsVideoEffect nvsVideoEffect) {
        Map<NveMicroShapeTypeEnum, NveMicroShapeData> microShapeMap = microShape.getMicroShapeData();
        for (Map.Entry<NveMicroShapeTypeEnum, NveMicroShapeData> entry : microShapeMap.entrySet()
        ) {
            NveMicroShapeTypeEnum nveMicroShapeTypeEnum = entry.getKey();
            NveMicroShapeData nveMicroShapeData = entry.getValue();
            String degreeKey = getKeyByType(nveMicroShapeTypeEnum, true);
            String packageKey = getKeyByType(nveMicroShapeTypeEnum, false);
            if (!TextUtils.isEmpty(packageKey)) {
                nvsVideoEffect.setStringVal(packageKey, nveMicroShapeData.getMicroShapePackageID());
            }
            nvsVideoEffect.setFloatVal(degreeKey, nveMicroShapeData.getMicroShapeDegree());
        }
    }

    /**
     * 还原微整形效果
     */
    private void closeMicroShape() {
        NvsEffect arSceneFaceEffect = ArSceneController.getInstance().getArSceneFaceEffect();
        if (arSceneFaceEffect == null) {
            NveLog.e(TAG, "setShapeDegree: Need useShapeData first!");
        } else {
            // Only degree properties are zeroed for every enum value; package id properties set
            // earlier stay on the effect.
            NveMicroShapeTypeEnum[] values = NveMicroShapeTypeEnum.values();
            for (NveMicroShapeTypeEnum value : values) {
                String keyByType = getKeyByType(value, true);
                arSceneFaceEffect.setFloatVal(keyByType, 0);
            }
        }
    }

    /**
     * 获取某一个微整形的程度
     */
    public float getMicroShapeDegree(NveMicroShapeTypeEnum type) {
        NvsEffect arSceneFaceEffect = ArSceneController.getInstance().getArSceneFaceEffect();
        if (arSceneFaceEffect == null) {
            NveLog.e(TAG, "getMicroShapeDegree: Need useMicroShapeData first!");
        } else {
            String propertyKey = getKeyByType(type, true);
            // The effect's value is narrowed to float; when the face effect is missing the method
            // falls through and returns 0 instead.
            return (float) arSceneFaceEffect.getFloatVal(propertyKey);
        }
        return 0F;
    }

    /**
     * 设置微整形程度
     */
    public void setMicroShapeDegree(NveMicroShapeTypeEnum type, NveMicroShapeData nveMicroShapeData) {
        NvsEffect arSceneFaceEffect = ArSceneController.getInstance().getArSceneFaceEffect();
        if (arSceneFaceEffect == null) {
            NveLog.e(TAG, "setMicroShapeDegree: Need useMicroShapeData first!");
        } else {
            String propertyKey = getKeyByType(type, true);
            // Only the degree is written here and the package id for this type is left as it is;
            // nveMicroShapeData must not be null since it is dereferenced.
            arSceneFaceEffect.setFloatVal(propertyKey, nveMicroShapeData.getMicroShapeDegree());
        }
    }


    public void setMicroShapePackage(NveMicroShapeTypeEnum type, NveMicroShapeData nveMicroShapeData) {
        NvsEffect arSceneFaceEffect = ArSceneController.getInstance().getArSceneFaceEffect();
        if (arSceneFaceEffect == null) {
            NveLog.e(TAG, "setMicroShapePackage: nvsVideoEffect is null!");
        } else {
            String key = getKeyByType(type, false);
            // Types without a package property, such as the advanced beauty ones, are skipped
            // without logging.
            if (!TextUtils.isEmpty(key)) {
                arSceneFaceEffect.setStringVal(key, nveMicroShapeData.getMicroShapePackageID());
            }
        }
    }
}
