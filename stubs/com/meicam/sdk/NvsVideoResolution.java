/*
 * Stands in for the proprietary effects SDK (com.meicam), which no registry serves: a plain
 * stand-in written from the kit's calls, not the real renderer.
 */
package com.meicam.sdk;

public class NvsVideoResolution {
    public int imageWidth;
    public int imageHeight;
    public NvsRational imagePAR;
}
