/*
 * Applies a face prop to the AR scene face effect obtained from ArSceneController, through one
 * shared instance.
 */
package com.veltatix.nveffectkit.controller.prop;

import com.meicam.effect.sdk.NvsEffect;
import com.veltatix.nveffectkit.controller.EffectController;
import com.veltatix.nveffectkit.controller.arScene.ArSceneController;
import com.veltatix.nveffectkit.prop.NveFaceProp;
import com.veltatix.nveffectkit.utils.NveLog;

public class PropController {
    private static final String TAG = "PropController";
    private PropController() {
    }

    public static PropController getInstance() {
        return PropControllerInstance.INSTANCE;
    }

    private static class PropControllerInstance {
        private static final PropController INSTANCE = new PropController();

    }

    public void applyFaceProp(NveFaceProp faceProp) {
        NvsEffect arSceneFaceEffect = ArSceneController.getInstance().getArSceneFaceEffect();
        // The effect is checked before the prop, so a null prop with no AR scene logs only the
        // scene error.
        if (arSceneFaceEffect == null) {
            NveLog.e(TAG, "applyProp: arscene is null!");
            return;
        }
        if (faceProp == null) {
            NveLog.e(TAG, "applyProp: face prop is null!");
            return;
        }
        // A disabled prop clears the scene by writing an empty id rather than returning early, so
        // its extra key-value map is still passed to EffectController afterwards.
        String id = "";
        if (faceProp.isEnable()) {
            id = faceProp.getPropId();
        }
        arSceneFaceEffect.setStringVal("Scene Id", id);
        EffectController.getInstance().useKeyValue(arSceneFaceEffect, faceProp.getHashMap());
    }

}
