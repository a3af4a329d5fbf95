package com.veltatix.nveffectkit.render.enumeration;

/**
 * Row order of a texture's image; UP_SIDE_DOWN inputs get the flip and rotate transforms.
 */
public enum NveTextureLayout {
    UP_SIDE_DOWN,
    DOWN_SIDE_UP
}
