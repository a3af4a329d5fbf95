/*
 * Stands in for the proprietary effects SDK (com.meicam), which no registry serves: a plain
 * stand-in written from the kit's calls, not the real renderer.
 */
package com.meicam.sdk;

/**
 * Controls of the AR scene effect. No function is available, as nothing is authorised.
 */
public class NvsARSceneManipulate {

    public void setDetectionMode(int mode) {
    }

    public boolean isFunctionAvailable(int function) {
        return false;
    }
}
