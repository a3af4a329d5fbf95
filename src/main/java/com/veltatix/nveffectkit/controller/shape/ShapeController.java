/*
 * Drives the face-reshaping parameters of the AR scene face effect held by ArSceneController,
 * looking that effect up on every call rather than storing it. applyShape either zeroes every
 * reshape degree when the shape is null or disabled, or writes each entry's degree and package id
 * and then hands the shape's extra key-value map to EffectController. getKeyByType maps each
 * NveShapeTypeEnum to the two parameter names for its degree and its custom package, and the
 * single-value getter and setters reuse it. When the face effect does not exist yet, every public
 * call logs and returns early, with 0 from getShapeDegree.
 */
package com.veltatix.nveffectkit.controller.shape;

import com.meicam.effect.sdk.NvsEffect;
import com.meicam.effect.sdk.NvsVideoEffect;
import com.veltatix.nveffectkit.controller.EffectController;
import com.veltatix.nveffectkit.controller.arScene.ArSceneController;
import com.veltatix.nveffectkit.shape.NveShape;
import com.veltatix.nveffectkit.shape.NveShapeData;
import com.veltatix.nveffectkit.shape.NveShapeTypeEnum;
import com.veltatix.nveffectkit.utils.NveLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ShapeController {
    private static final String TAG = "ShapeController";

    /**
     * 关闭微整形
     */
    private void closeShape() {
        // The face effect must already exist; without it nothing can be switched off.
        NvsVideoEffect nvsVideoEffect = ArSceneController.getInstance().getArSceneFaceEffect();
        if (nvsVideoEffect == null) {
            NveLog.e(TAG, "setShapeDegree: Need useShapeData first!");
            return;
        }

        // Only the degree key of each enum constant is set to 0, while package ids stay untouched.
        // A constant with no case in getKeyByType gets an empty key name.
        NveShapeTypeEnum[] values = NveShapeTypeEnum.values();
        for (NveShapeTypeEnum value : values) {
            String key = getKeyByType(value, true);
            nvsVideoEffect.setFloatVal(key, 0.0);
        }
    }


    /**
     * The holder class creates the single instance once, on the first getInstance call.
     */
    private static class ShapeControllerInstance {
        private static final ShapeController INSTANCE = new ShapeController();
    }

    private ShapeController() {
    }

    public static ShapeController getInstance() {
        return ShapeControllerInstance.INSTANCE;
    }

    /**
     * Returns the degree name when isDegree is true, else the package-id name. For example,
     * EYE_ANGLE gives "Face Mesh Eye Angle Degree" or "Face Mesh Eye Corner Stretch Custom Package
     * Id", the one pair whose two names use different feature wording. A type with no case returns
     * an empty string.
     */
    private String getKeyByType(NveShapeTypeEnum type, boolean isDegree) {
        String degreeKey = "";
        String packageKey = "";
        switch (type) {
            case FACE_WIDTH:
                degreeKey = "Face Mesh Face Width Degree";
                packageKey = "Face Mesh Face Width Custom Package Id";
                break;
            case FACE_LENGTH:
                degreeKey = "Face Mesh Face Length Degree";
                packageKey = "Face Mesh Face Length Custom Package Id";
                break;
            case FACE_SIZE:
                degreeKey = "Face Mesh Face Size Degree";
                packageKey = "Face Mesh Face Size Custom Package Id";
                break;
            case FORE_HEAD:
                degreeKey = "Face Mesh Forehead Height Degree";
                packageKey = "Face Mesh Forehead Height Custom Package Id";
                break;
            case CHIN:
                degreeKey = "Face Mesh Chin Length Degree";
                packageKey = "Face Mesh Chin Length Custom Package Id";
                break;
            case EYE_SIZE:
                degreeKey = "Face Mesh Eye Size Degree";
                packageKey = "Face Mesh Eye Size Custom Package Id";
                break;
            case EYE_ANGLE:
                degreeKey = "Face Mesh Eye Angle Degree";
                packageKey = "Face Mesh Eye Corner Stretch Custom Package Id";
                break;
            case NOSE_WIDTH:
                degreeKey = "Face Mesh Nose Width Degree";
                packageKey = "Face Mesh Nose Width Custom Package Id";
                break;
            case NOSE_LENGTH:
                degreeKey = "Face Mesh Nose Length Degree";
                packageKey = "Face Mesh Nose Length Custom Package Id";
                break;
            case MOUTH_SIZE:
                degreeKey = "Face Mesh Mouth Size Degree";
                packageKey = "Face Mesh Mouth Size Custom Package Id";
                break;
            case MOUTH_CORNER:
                degreeKey = "Face Mesh Mouth Corner Lift Degree";
                packageKey = "Face Mesh Mouth Corner Lift Custom Package Id";
                break;
            default:
                break;

        }
        return isDegree ? degreeKey : packageKey;
    }

    /**
     * For each entry in the shape's map, writes the degree and then the package id. Types missing
     * from the map keep the values the effect already holds, so a partial map updates only those
     * features.
     */
    private void useShapeData(NveShape nveShape, NvsVideoEffect nvsVideoEffect) {
        Iterator<Map.Entry<NveShapeTypeEnum, NveShapeData>> iterator = nveShape.getShapeDataHashMap().entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<NveShapeTypeEnum, NveShapeData> next = iterator.next();
            NveShapeTypeEnum type = next.getKey();
            NveShapeData nveShapeData = next.getValue();
            String degreeKey = getKeyByType(type, true);
            String packageKey = getKeyByType(type, false);
            nvsVideoEffect.setFloatVal(degreeKey, nveShapeData.getShapeDegree());
            nvsVideoEffect.setStringVal(packageKey, nveShapeData.getShapePackageID());
        }
    }

    public void applyShape(NveShape nveShape) {
        // A null or disabled shape switches reshaping off instead of leaving earlier degrees
        // active.
        if (nveShape == null || !nveShape.isEnable()) {
            this.closeShape();
            return;
        }

        NvsVideoEffect nvsVideoEffect = ArSceneController.getInstance().getArSceneFaceEffect();
        if (nvsVideoEffect == null) {
            NveLog.e(TAG, "applyShape: nvsVideoEffect is NUll");
            return;
        }

        // The per-type values go in first and the free-form map is passed on afterwards, so
        // whatever useKeyValue writes comes after them.
        this.useShapeData(nveShape, nvsVideoEffect);
        HashMap<String, Object> hashMap = nveShape.getHashMap();
        EffectController.getInstance().useKeyValue(nvsVideoEffect, hashMap);
    }

    /**
     * Reads the live degree from the effect by the type's degree key, so it shows the last value
     * written by any path, whether applyShape or setShapeDegree.
     */
    public float getShapeDegree(NveShapeTypeEnum type, NveShapeData nveShapeData) {
        NvsVideoEffect nvsVideoEffect = ArSceneController.getInstance().getArSceneFaceEffect();

        if (nvsVideoEffect == null) {
            NveLog.e(TAG, "getShapeDegree: Need useShapeData first!");
            return 0f;
        }
        String degreeKey = getKeyByType(type, true);
        return (float) nvsVideoEffect.getFloatVal(degreeKey);
    }

    /**
     * 单独设置微整形
     */
    public void setShapeDegree(NveShapeTypeEnum type, NveShapeData nveShapeData) {
        // Changes only this type's degree; its package id and all other types stay as they are.
        NvsVideoEffect nvsVideoEffect = ArSceneController.getInstance().getArSceneFaceEffect();

        if (nvsVideoEffect == null) {
            NveLog.e(TAG, "setShapeDegree: nvsVideoEffect is NUll");
            return;
        }
        String key = getKeyByType(type, true);
        nvsVideoEffect.setFloatVal(key, nveShapeData.getShapeDegree());
    }

    /**
     * 单独设置微整形效果包
     */
    public void setShapePackage(NveShapeTypeEnum type, NveShapeData nveShapeData) {
        // Changes only this type's package id; the degree stays as set.
        NvsVideoEffect nvsVideoEffect = ArSceneController.getInstance().getArSceneFaceEffect();
        if (nvsVideoEffect == null) {
            NveLog.e(TAG, "setShapePackage: nvsVideoEffect is NUll");
            return;
        }
        String key = getKeyByType(type, false);
        nvsVideoEffect.setStringVal(key, nveShapeData.getShapePackageID());
    }
}
