/*
 * Holds a pixel width and height that the setters can change after construction; no value is
 * checked, so zero or negative sizes are kept as given.
 */
package com.veltatix.nveffectkit.render;

/**
 * A width and height in pixels; mutable.
 */
public class NveSize {

    private int width;

    private int height;

    public NveSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
