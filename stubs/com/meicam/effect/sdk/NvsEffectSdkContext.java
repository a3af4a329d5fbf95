/*
 * Stands in for the proprietary effects SDK (com.meicam), which no registry serves: a plain
 * stand-in written from the kit's calls, not the real renderer.
 */
package com.meicam.effect.sdk;

import android.content.Context;

import com.meicam.sdk.NvsRational;

import java.io.File;

/**
 * The SDK context. It never authorises anything, yet init still answers a context, so the kit
 * can render unauthorised.
 */
public class NvsEffectSdkContext {
    private static NvsEffectSdkContext sInstance;

    private NvsEffectSdkContext() {
    }

    /**
     * Answers the open context, making one if none is open; the licence is not read.
     */
    public static NvsEffectSdkContext init(Context context, String licensePath, int flags) {
        if (sInstance == null) {
            sInstance = new NvsEffectSdkContext();
        }
        return sInstance;
    }

    /**
     * Null until init and again after close.
     */
    public static NvsEffectSdkContext getInstance() {
        return sInstance;
    }

    public static void close() {
        sInstance = null;
    }

    public boolean isSdkAuthorised() {
        return false;
    }

    public static boolean functionalityAuthorised(String functionality) {
        return false;
    }

    /**
     * The AR scene effect is offered, so this answers 1.
     */
    public static int hasARModule() {
        return 1;
    }

    /**
     * Model loading answers whether the model file can be read; nothing is detected with it.
     */
    public static boolean initHumanDetection(Context context, String modelPath, String licensePath, int features) {
        return new File(modelPath).canRead();
    }

    public static boolean initHumanDetectionExt(Context context, String modelPath, String licensePath, int features) {
        return new File(modelPath).canRead();
    }

    public static boolean setupHumanDetectionData(int dataType, String dataPath) {
        return new File(dataPath).canRead();
    }

    public static void closeHumanDetection() {
    }

    /**
     * The name may be a built-in effect name or a package id; the effect keeps it.
     */
    public NvsVideoEffect createVideoEffect(String name, NvsRational aspectRatio) {
        return new NvsVideoEffect(name);
    }

    public NvsEffectRenderCore createEffectRenderCore() {
        return new NvsEffectRenderCore();
    }
}
