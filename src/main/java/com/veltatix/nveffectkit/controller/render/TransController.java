/*
 * Keeps two lazily created Transform 2D video effects, one mirroring horizontally and one rotating
 * by 180, shared through one instance. Callers fetch them with the getters and collect them with
 * releaseRenderTrans. destroy drops both references, so the next getter call builds fresh effects.
 */
package com.veltatix.nveffectkit.controller.render;

import com.meicam.effect.sdk.NvsEffectSdkContext;
import com.meicam.effect.sdk.NvsVideoEffect;
import com.meicam.sdk.NvsRational;

import java.util.ArrayList;
import java.util.List;

public class TransController {
    private static final String TAG = "TransController";
    private static final String TRANSFORM = "Transform 2D";

   private NvsVideoEffect mFlipTrans;
   private NvsVideoEffect mRotateTrans;
   /**
    * Reused by releaseRenderTrans, so each call clears and refills the same list object.
    */
   private List<NvsVideoEffect> mReleaseFx;

    private TransController() {
    }

    public static TransController getInstance() {
        return TransController.InstanceHolder.INSTANCE;
    }

    /**
     * Only clears references and the list; nothing is called on the effects themselves.
     */
    public void destroy() {
        if (mFlipTrans != null) {
            mFlipTrans = null;
        }
        if(mRotateTrans != null){
            mRotateTrans = null;
        }
        if (mReleaseFx != null) {
            mReleaseFx.clear();
            mReleaseFx = null;
        }
    }

    private static class InstanceHolder {
        private static final TransController INSTANCE = new TransController();
    }

    /**
     * 左右翻转
     */
    public NvsVideoEffect getFlipTrans() {
        if (mFlipTrans == null) {
            NvsRational rate = new NvsRational(9, 16);
            mFlipTrans = NvsEffectSdkContext.getInstance().createVideoEffect(TRANSFORM, rate);
            // A Scale X of -1 mirrors the frame left to right; the effect is created once and
            // reused until destroy.
            mFlipTrans.setFloatVal("Scale X", -1);
        }
        return mFlipTrans;
    }

    /**
     * 旋转180度
     */
    public NvsVideoEffect getRotateTrans() {
        if (mRotateTrans == null) {
            NvsRational rate = new NvsRational(9, 16);
            mRotateTrans = NvsEffectSdkContext.getInstance().createVideoEffect(TRANSFORM, rate);
            mRotateTrans.setFloatVal("Rotation", 180);
        }
        return mRotateTrans;
    }

    /**
     * Each slot holds null when its getter has not been called since creation or destroy; flip
     * always comes first and rotate second.
     */
    public  List<NvsVideoEffect> releaseRenderTrans() {
        if (mReleaseFx == null) {
            mReleaseFx = new ArrayList<>();
        }
        mReleaseFx.clear();
        mReleaseFx.add(mFlipTrans);
        mReleaseFx.add(mRotateTrans);
        return mReleaseFx;
    }

}
