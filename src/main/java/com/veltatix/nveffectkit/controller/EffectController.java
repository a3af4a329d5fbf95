/*
 * Pushes key/value pairs onto an SDK effect, choosing the typed setter from the runtime class of
 * each value. The map overloads loop over entries and the single-pair overload passes one pair
 * through; both end in setValue. The map form can also write neutral values in place of the given
 * ones. One lazily built instance is shared through the holder idiom.
 */
package com.veltatix.nveffectkit.controller;

import com.meicam.effect.sdk.NvsEffect;
import com.veltatix.nveffectkit.utils.NveLog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class EffectController {
    private static final String TAG = "EffectController";

    public static EffectController getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * HashMap iteration order is unspecified, so keys are applied in no fixed order, and userData
     * must not be null. With isUseDefault, strings are cleared and numbers become 0, but Booleans
     * keep their given value.
     */
    public void useKeyValue(NvsEffect effect, HashMap<String, Object> userData, boolean isUseDefault) {
        for (Map.Entry<String, Object> stringObjectEntry : userData.entrySet()) {
            setValue(effect, stringObjectEntry.getKey(), stringObjectEntry.getValue(), isUseDefault);
        }
    }

    public void useKeyValue(NvsEffect effect, HashMap<String, Object> userData) {
        useKeyValue(effect, userData, false);
    }

    public void useKeyValue(NvsEffect effect, String key, Object value) {
        setValue(effect, key, value, false);
    }


    private void setValue(NvsEffect effect, String key, Object value, boolean isUseDefault) {
        // The null check runs per call, so with a map and no effect every entry logs once and
        // nothing is set.
        if (effect == null) {
            NveLog.e(TAG, "setValue: arSceneFx is NULL!");
            return;
        }
        // A null value, or any type other than String, Float, Double, Integer or Boolean, matches
        // no branch and is skipped without a log.
        if (value instanceof String) {
            NveLog.d("applyParam ", "key = " + key + " value =" + File.separator + value);
            effect.setStringVal(key, isUseDefault ? "" : (String) value);
        } else if (value instanceof Float) {
            float valueFloat = (Float) value;
            NveLog.d("applyParam ", "key = " + key + " value =" + value);
            effect.setFloatVal(key, isUseDefault ? 0 : valueFloat);
        } else if (value instanceof Double) {
            Double valueDouble = (Double) value;
            NveLog.d("applyParam ", "key = " + key + " value =" + valueDouble);
            effect.setFloatVal(key, isUseDefault ? 0 : valueDouble);
        } else if (value instanceof Integer) {
            int valueInt = (Integer) value;
            NveLog.d("applyParam ", "key = " + key + " value =" + valueInt);
            effect.setIntVal(key, isUseDefault ? 0 : valueInt);
        } else if (value instanceof Boolean) {
            NveLog.d("applyParam ", "key = " + key + " value =" + value);
            effect.setBooleanVal(key, (Boolean) value);
        }
    }

    private EffectController() {
    }


    private static class InstanceHolder {
        private static final EffectController INSTANCE = new EffectController();
    }
}
