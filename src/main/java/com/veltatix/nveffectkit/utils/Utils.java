package com.veltatix.nveffectkit.utils;

import android.content.Context;
import android.view.OrientationEventListener;

public class Utils {

    /**
     * Quantises a raw OrientationEventListener angle to 0, 90, 180 or 270, e.g. 44 gives 0 and 46
     * gives 90; ORIENTATION_UNKNOWN (the device lies flat) counts as 0.
     */
    public static int calcDeviceOrientation(Context context, int orientation) {
        if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
            return 0;
        }
        // The % 360 folds 315..359 back to 0. For example, 350 gives 395 / 90 = 4, then 360, then
        // 0.
        return (orientation + 45) / 90 * 90 % 360;
    }

    /**
     * The rotation that turns the camera buffer upright for the current device orientation. A
     * mirrored (front camera) buffer turns against the device, a back camera buffer with it.
     */
    public static int calcPreviewBufferPhysicalOrientation(Context context, int cameraOrientation, int deviceOrientation, boolean mirror) {
        int orientation = calcDeviceOrientation(context, deviceOrientation);
        if (mirror) {
            // Adding 360 keeps the result non-negative. For example, camera 90 with device 270
            // gives 180 rather than -180.
            return (cameraOrientation - orientation + 360) % 360;
        }
        // For example, camera 90 with device 90 gives 180. The sum never reaches 720, so one % 360
        // is enough.
        return (cameraOrientation + orientation) % 360;
    }
}
