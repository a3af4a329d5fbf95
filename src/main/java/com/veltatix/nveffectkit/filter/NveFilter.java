/*
 * Filter item bound to one package ID. It forwards intensity reads and writes and key-value
 * changes to the FilterController singleton, keyed by that ID, and holds no intensity of its own.
 */
package com.veltatix.nveffectkit.filter;

import com.veltatix.nveffectkit.controller.filter.FilterController;
import com.veltatix.nveffectkit.entity.NveEffectItem;

public class NveFilter extends NveEffectItem {
    private String packageID;

    public NveFilter(String packageID) {
        this.packageID = packageID;
    }

    public float getFilterIntensity() {
        return FilterController.getInstance().getFilterIntensity(packageID);
    }

    public String getPackageID() {
        return packageID;
    }


    public void setFilterIntensity(float filterIntensity) {
        FilterController.getInstance().setFilterIntensity(filterIntensity,packageID);
    }

    @Override
    public void setKeyValue(String key, Object value) {
        // The pair is kept in the inherited map as well as sent to the controller, so getHashMap
        // still lists every key set through this item.
        super.setKeyValue(key, value);
        FilterController.getInstance().setKeyValue(packageID,key, value);
    }

    /**
     * A new ID only redirects later calls; values already sent under the old ID stay where they
     * were.
     */
    public void setPackageID(String packageID) {
        this.packageID = packageID;
    }
}
