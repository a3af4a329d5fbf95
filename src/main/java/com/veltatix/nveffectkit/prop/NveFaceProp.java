/*
 * Stores a face prop's id and key/value settings and pushes them to the effect controllers: each
 * setting is kept by the base class and also applied to the AR scene face effect.
 */
package com.veltatix.nveffectkit.prop;

import android.text.TextUtils;

import com.veltatix.nveffectkit.controller.EffectController;
import com.veltatix.nveffectkit.controller.arScene.ArSceneController;
import com.veltatix.nveffectkit.controller.prop.PropController;
import com.veltatix.nveffectkit.entity.NveEffectItem;

public class NveFaceProp extends NveEffectItem {
    
    private String propId;

    public String getPropId() {
        return propId;
    }

    @Override
    public void setKeyValue(String key, Object value) {
        super.setKeyValue(key, value);
        EffectController.getInstance().useKeyValue(ArSceneController.getInstance().getArSceneFaceEffect(), key, value);
    }

    public void setPropId(String propId) {
        // Setting the same id again, including null twice, returns early, so the prop is not
        // applied a second time.
        if (TextUtils.equals(this.propId, propId)) {
            return;
        }
        this.propId = propId;
        PropController.getInstance().applyFaceProp(this);
    }

}
