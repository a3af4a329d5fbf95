/*
 * Initialises a human detection model in the effect SDK, choosing which static NvsEffectSdkContext
 * call to make from the model type.
 */
package com.veltatix.nveffectkit.controller.model;

import android.content.Context;

import com.meicam.effect.sdk.NvsEffectSdkContext;
import com.veltatix.nveffectkit.constants.NveDetectionModelType;

public class ModelController {


    /**
     * 此接口用于初始化人脸数据。
     *
     * @param context   上下文
     * @param modelType 模型类型
     * @param modelPath 人脸模型数据模型路径
     */
    public static boolean initHumanDetection(Context context, NveDetectionModelType modelType, String modelPath) {
        boolean res = false;
        // FACE uses initHumanDetection, FAKE_FACE and MAKEUP2 use setupHumanDetectionData with
        // different first arguments, and EYEBALL, SEGMENTATION and AVATAR use
        // initHumanDetectionExt with different flag arguments; each passes modelPath unchanged. A
        // type matched by no case makes no SDK call and returns false.
        switch (modelType) {
            case FACE:
                res = NvsEffectSdkContext.initHumanDetection(context, modelPath, null, 19);
                break;
            case FAKE_FACE:
                res = NvsEffectSdkContext.setupHumanDetectionData(0, modelPath);
                break;
            case EYEBALL:
                res = NvsEffectSdkContext.initHumanDetectionExt(context, modelPath, null, 4096);
                break;
            case MAKEUP2:
                res = NvsEffectSdkContext.setupHumanDetectionData(6, modelPath);
                break;
            case SEGMENTATION:
                res = NvsEffectSdkContext.initHumanDetectionExt(context, modelPath, null, 256);
                break;
            case AVATAR:
                res = NvsEffectSdkContext.initHumanDetectionExt(context, modelPath, null, 28);
                break;
            default:
                break;
        }
        return res;
    }

}
