package com.veltatix.nveffectkit.utils;

import android.opengl.GLES20;

public class EGLHelper {
    private static final String TAG = "EGLHelper";

    /**
     * Reads every pending GL error and logs each one with the operation that preceded it.
     */
    public static void checkGlError(String op) {
        int error;
        // GL can hold several error flags, and each glGetError call clears one. The loop therefore
        // ends only at GL_NO_ERROR.
        while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
            NveLog.e(TAG, op + ": glError 0x" + Integer.toHexString(error));
        }
    }
}
