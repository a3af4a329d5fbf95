/*
 * Stands in for the proprietary effects SDK (com.meicam), which no registry serves: a plain
 * stand-in written from the kit's calls, not the real renderer.
 */
package com.meicam.effect.sdk;

import com.meicam.sdk.NvsARSceneManipulate;

/**
 * A video effect knows the name it was created with, a built-in name or a package id, and gives
 * it back from both name getters.
 */
public class NvsVideoEffect extends NvsEffect {
    private final String mName;

    NvsVideoEffect(String name) {
        mName = name == null ? "" : name;
    }

    public String getBuiltinVideoFxName() {
        return mName;
    }

    public String getVideoFxPackageId() {
        return mName;
    }

    public NvsARSceneManipulate getARSceneManipulate() {
        return new NvsARSceneManipulate();
    }
}
