package com.veltatix.nveffectkit.entity;

/**
 * Des: beauty entry of a compose makeup package; a "ColorCorrect" type is also applied as a filter
 */
public class Beauty extends BaseParam {
    private String type;
    /**
     * Neither field has a setter here. value stays 0 unless assigned elsewhere.
     */
    private float value;

    public String getType() {
        return type;
    }

    public float getValue() {
        return value;
    }
}
