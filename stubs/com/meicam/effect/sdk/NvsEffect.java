/*
 * Stands in for the proprietary effects SDK (com.meicam), which no registry serves: a plain
 * stand-in written from the kit's calls, not the real renderer.
 */
package com.meicam.effect.sdk;

import com.meicam.sdk.NvsColor;

import java.util.HashMap;
import java.util.Map;

/**
 * An effect keeps every value set on it, by parameter name, and gives it back.
 */
public class NvsEffect {
    private final Map<String, Object> mValues = new HashMap<>();

    // Full strength until set
    private float mFilterIntensity = 1f;

    public void setBooleanVal(String key, boolean value) {
        mValues.put(key, value);
    }

    public void setColorVal(String key, NvsColor value) {
        mValues.put(key, value);
    }

    public void setFloatVal(String key, double value) {
        mValues.put(key, value);
    }

    public void setIntVal(String key, int value) {
        mValues.put(key, value);
    }

    public void setMenuVal(String key, String value) {
        mValues.put(key, value);
    }

    public void setStringVal(String key, String value) {
        mValues.put(key, value);
    }

    public void setFilterIntensity(float intensity) {
        mFilterIntensity = intensity;
    }

    /**
     * False when unset.
     */
    public boolean getBooleanVal(String key) {
        Object value = mValues.get(key);
        return value instanceof Boolean && (Boolean) value;
    }

    /**
     * Transparent black when unset (or set to null), never null.
     */
    public NvsColor getColorVal(String key) {
        Object value = mValues.get(key);
        return value instanceof NvsColor ? (NvsColor) value : new NvsColor(0, 0, 0, 0);
    }

    /**
     * 0 when unset; an int value is given back as a double too.
     */
    public double getFloatVal(String key) {
        Object value = mValues.get(key);
        return value instanceof Number ? ((Number) value).doubleValue() : 0;
    }

    public float getFilterIntensity() {
        return mFilterIntensity;
    }

    /**
     * There is nothing native to free; the values stay.
     */
    public void release() {
    }
}
