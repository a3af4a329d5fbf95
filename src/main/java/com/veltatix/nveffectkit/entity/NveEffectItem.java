/*
 * Base item with an enable flag and a map of extra key-value parameters that controllers read
 * through getHashMap.
 */
package com.veltatix.nveffectkit.entity;

import java.util.HashMap;

public class NveEffectItem {
    private HashMap<String, Object> mHashMap = new HashMap<>();
    private boolean enable;
    public HashMap<String, Object> getHashMap() {
        return mHashMap;
    }

    public boolean isEnable() {
        return enable;
    }

    /**
     * release must be the last call on an item: afterwards the map is null, getHashMap returns
     * null and setKeyValue must not be called.
     */
    public void release() {
        if (mHashMap != null) {
            mHashMap.clear();
            mHashMap = null;
        }
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setKeyValue(String key, Object value) {
        mHashMap.put(key, value);
    }
}
