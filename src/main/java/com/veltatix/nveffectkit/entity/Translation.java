package com.veltatix.nveffectkit.entity;

import java.io.Serializable;

/**
 * Des: translated text of a makeup package; the kit reads none of it
 */
public class Translation implements Serializable {
}
