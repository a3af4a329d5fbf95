/*
 * Stands in for the proprietary effects SDK (com.meicam), which no registry serves: a plain
 * stand-in written from the kit's calls, not the real renderer.
 */
package com.meicam.sdk;

/**
 * Describes an input frame buffer.
 */
public class NvsVideoFrameInfo {
    public int frameWidth;
    public int frameHeight;
    public int pixelFormat;
    public int rowPitchY;
    public int rowPitchUV;
    public int displayRotation;
    public boolean flipHorizontally;
    public boolean isRec601;
    public boolean isFullRangeYuv;
}
