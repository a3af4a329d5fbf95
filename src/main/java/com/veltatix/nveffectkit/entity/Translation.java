package com.veltatix.nveffectkit.entity;

/**
 * Des: translated text of a makeup package; the kit reads none of it
 */
public class Translation {
}
