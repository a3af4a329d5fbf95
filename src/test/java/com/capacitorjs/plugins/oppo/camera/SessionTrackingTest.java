/*
 * Drives one user session through the camera plug-in and checks the tracking events the page
 * receives: the camera is opened and a picture captured, a gallery pick is cancelled, a second
 * pick opens the beautify screen, where cancel, save and exit are pressed. Every tracking script
 * must carry the process-wide SessionIds.sessionId, and each one is reduced to "event value" so
 * that the whole funnel is compared in order as a single list.
 */
package com.capacitorjs.plugins.oppo.camera;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.capacitorjs.plugins.oppo.R;
import com.capacitorjs.plugins.oppo.SessionIds;
import com.getcapacitor.JSObject;
import com.quatetec.merchant.MainActivity;
import com.quatetec.merchant.WebPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SessionTrackingTest {

    @Test
    public void funnelEventsReachThePageTaggedWithTheSessionId() throws Exception {
        MainActivity main = Flows.start(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
        Intent cameraIntent = Flows.call(main, "openCamera", "camera", new JSObject());
        Robolectric.buildActivity(CameraActivity.class, cameraIntent).setup().get().findViewById(R.id.captureBtn).performClick();
        // The from_page option is what gives the cancelled pick its value, seen below as
        // "no_image_picked home".
        Intent pick = Flows.call(main, "pickImages", "none", new JSObject().put("from_page", "home"));
        shadowOf(main).receiveResult(pick, Activity.RESULT_CANCELED, null);
        BeautifyPictureActivity screen = Flows.openBeautify(Flows.pickPicture(main));
        screen.findViewById(R.id.beautify_cancel_btn).performClick();
        screen.findViewById(R.id.save_btn).performClick();
        Flows.exit(screen);
        // Settling runs the plug-in thread and the main looper, so events sent after the exit
        // confirm are recorded before the scripts are read.
        WebPage.settle(main);

        List<String> events = new ArrayList<>();
        for (String js : WebPage.scripts(main)) {
            if (js.startsWith("window.Capacitor.triggerEvent(\"beautifyCameraTracking\", \"window\", ")) {
                assertTrue(js, js.contains("\"session_id\":\"" + SessionIds.sessionId + "\""));
                // Keeps the event name and the value, whether quoted or not:
                // {"event":"save","value":false} becomes "save false", and {"event":"exit"}
                // becomes "exit " with an empty third group, which trim() cuts back to "exit".
                events.add(js.replaceAll(".*\"event\":\"(\\w+)\"(,\"value\":\"?(\\w+)\"?)?.*", "$1 $3").trim());
            }
        }
        assertEquals(asList("camera_opened", "capture", "pick_finished", "no_image_picked home", "pick_finished",
                "beautify_opened", "open", "click Cancel", "save false", "exit"), events);
    }
}
