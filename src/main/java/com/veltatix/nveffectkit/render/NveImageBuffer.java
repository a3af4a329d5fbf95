/*
 * Carries one frame's pixel bytes together with their size, display rotation, mirror flag and row
 * pitches. The renderer reads them as input and fills data for buffer output.
 */
package com.veltatix.nveffectkit.render;

public class NveImageBuffer {
    private byte[] data = null;

    // 显示方向可取值（0,90,180,270）
    private int displayRotation;

    private boolean mirror;

    private NveSize size = new NveSize(0, 0);

    private int rowPitchUV;

    private int rowPitchY;

    public byte[] getData() {
        return data;
    }

    public int getDisplayRotation() {
        return displayRotation;
    }

    /**
     * A zero pitch means unset. The UV pitch then becomes the width rounded up to an even number:
     * 641 gives 642, and 640 stays 640.
     */
    public int getRowPitchUV() {
        if (size != null && rowPitchUV == 0) {
            return (size.getWidth() + 1) / 2 * 2;
        }
        return rowPitchUV;
    }

    /**
     * A zero Y pitch falls back to the width. A null size returns the stored value as is.
     */
    public int getRowPitchY() {
        if (size != null && rowPitchY == 0) {
            return size.getWidth();
        }
        return rowPitchY;
    }

    public NveSize getSize() {
        return size;
    }

    public boolean isMirror() {
        return mirror;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public void setDisplayRotation(int displayRotation) {
        this.displayRotation = displayRotation;
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    public void setRowPitchUV(int rowPitchUV) {
        this.rowPitchUV = rowPitchUV;
    }

    public void setRowPitchY(int rowPitchY) {
        this.rowPitchY = rowPitchY;
    }

    public void setSize(NveSize size) {
        this.size = size;
    }

}
