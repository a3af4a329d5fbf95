/*
 * Keeps one background-fill segmentation video effect for the whole process, created lazily, and
 * pushes a segmentation's settings onto it. applySegmentation creates the effect on first use,
 * then writes the texture path, stretch mode, segment type and background color.
 * getSegmentationEffect returns whatever has been created so far, which is null before any
 * successful apply.
 */
package com.veltatix.nveffectkit.controller.segmentation;

import com.meicam.effect.sdk.NvsEffect;
import com.meicam.effect.sdk.NvsEffectSdkContext;
import com.meicam.effect.sdk.NvsVideoEffect;
import com.meicam.sdk.NvsRational;
import com.veltatix.nveffectkit.segmentation.NveSegmentation;
import com.veltatix.nveffectkit.utils.NveLog;

/**
 * 人像分割管理类
 */
public class SegmentationController {
    private static final String TAG = SegmentationController.class.getSimpleName();
    private NvsVideoEffect mSegmentationEffect;

    private SegmentationController() {
    }

    private void createSegmentationEffect() {
        // Only a non-null result from the SDK context is kept, so if creation returns null, each
        // later apply tries again.
        if (mSegmentationEffect == null) {
            // The effect always gets a fixed 9:16 aspect ratio, whatever segmentation is applied.
            NvsRational aspectRatio = new NvsRational(9, 16);
            mSegmentationEffect = NvsEffectSdkContext.getInstance()
                    .createVideoEffect("Segmentation Background Fill", aspectRatio);
        }
    }

    public static SegmentationController getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void applySegmentation(NveSegmentation segmentation) {
        if (segmentation == null) {
            NveLog.e(TAG, "applySegmentation: NvSegmentation is null!");
            return;
        }
        createSegmentationEffect();
        if (mSegmentationEffect == null) {
            NveLog.e(TAG, "applySegmentation: mSegmentationEffect is null, please check lic!");
            return;
        }
        // All four values are written on every call, so a later apply replaces every setting of
        // the earlier one.
        mSegmentationEffect.setStringVal("Tex File Path", segmentation.getFilePath());
        mSegmentationEffect.setIntVal("Stretch Mode", segmentation.getStrengthMode().getMode());
        mSegmentationEffect.setMenuVal("Segment Type", segmentation.getSegmentType().getType());
        mSegmentationEffect.setColorVal("Background Color", segmentation.getColor());
    }

    public NvsVideoEffect getSegmentationEffect() {
        return mSegmentationEffect;
    }

    /**
     * The holder class defers building the single instance until getInstance first touches it, and
     * JVM class initialization makes that happen once even across threads.
     */
    private static class InstanceHolder {
        private static final SegmentationController INSTANCE = new SegmentationController();
    }
}
