package com.veltatix.nveffectkit.entity;

import java.io.Serializable;

/**
 * Des: one effect parameter; type says how value is written ("path", "float", "double", "int",
 * "boolean" or "string")
 */
public class Params implements Serializable {
    private String type;
    private String key;
    private Object value;

    public String getKey() {
        return key;
    }

    public String getType() {
        return type;
    }

    /**
     * The value's class follows type, so cast it only after checking type.
     */
    public Object getValue() {
        return value;
    }
}
