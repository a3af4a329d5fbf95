/*
 * Stands in for the proprietary effects SDK (com.meicam), which no registry serves: a plain
 * stand-in written from the kit's calls, not the real renderer.
 */
package com.meicam.effect.sdk;

import com.meicam.sdk.NvsVideoFrameInfo;
import com.meicam.sdk.NvsVideoResolution;

import java.nio.ByteBuffer;

/**
 * The render core. Texture renders and uploads answer success (0) and draw nothing; the buffer
 * render answers a new RGBA buffer of the input's size made from the input's pixels.
 */
public class NvsEffectRenderCore {
    // RGBA as the kit's NveFormatType numbers it; the other formats there are YUV with a full
    // luma plane first
    private static final int PIXEL_FORMAT_RGBA = 3;

    NvsEffectRenderCore() {
    }

    public boolean initialize(int flags) {
        return true;
    }

    public void cleanUp() {
    }

    public void clearCacheResources() {
    }

    public void clearEffectResources(NvsEffect effect) {
    }

    public int renderEffects(NvsEffect[] effects, int inputTexId, ByteBuffer inputBuffer, NvsVideoFrameInfo frameInfo,
                             int physicalOrientation, NvsVideoResolution resolution, int outputTexId, long timestamp, int flags) {
        return 0;
    }

    public int uploadVideoFrameToTexture(byte[] data, NvsVideoFrameInfo frameInfo, int texId) {
        return 0;
    }

    /**
     * An RGBA input is copied; a YUV input becomes grey RGBA from its luma plane. The effects,
     * orientation and the pixel format and flag arguments are not applied.
     */
    public ByteBuffer renderEffects(NvsEffect[] effects, byte[] data, NvsVideoFrameInfo frameInfo, int physicalOrientation,
                                    int pixelFormat, boolean flag, long timestamp, int flags) {
        int width = frameInfo.frameWidth;
        int height = frameInfo.frameHeight;
        byte[] rgba = new byte[width * height * 4];
        if (frameInfo.pixelFormat == PIXEL_FORMAT_RGBA) {
            System.arraycopy(data, 0, rgba, 0, rgba.length);
        } else {
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    int i = (y * width + x) * 4;
                    byte luma = data[y * frameInfo.rowPitchY + x];
                    rgba[i] = luma;
                    rgba[i + 1] = luma;
                    rgba[i + 2] = luma;
                    rgba[i + 3] = (byte) 0xFF;
                }
            }
        }
        return ByteBuffer.wrap(rgba);
    }

    /**
     * Nothing is read from GL: an empty RGBA buffer of the resolution's size.
     */
    public ByteBuffer downloadFromTexture(int texId, NvsVideoResolution resolution, int pixelFormat, int flags) {
        return ByteBuffer.allocate(resolution.imageWidth * resolution.imageHeight * 4);
    }
}
