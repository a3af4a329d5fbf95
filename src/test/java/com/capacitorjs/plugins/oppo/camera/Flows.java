package com.capacitorjs.plugins.oppo.camera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.capacitorjs.plugins.oppo.R;
import com.getcapacitor.JSObject;
import com.quatetec.merchant.MainActivity;
import com.quatetec.merchant.WebPage;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/** The steps the page, Android and the user take around the BeautifyCamera plug-in. */
final class Flows {
    private Flows() {
    }

    /**
     * The permissions are granted after MainActivity has started, so checks made during its
     * startup still see them missing.
     */
    static MainActivity start(String... granted) {
        MainActivity main = WebPage.start().get();
        shadowOf(main.getApplication()).grantPermissions(granted);
        return main;
    }

    /** The page's call; returns the intent the call started for a result, if any. */
    static Intent call(MainActivity main, String method, String callbackId, JSObject options) {
        WebPage.call(main, "BeautifyCamera", method, callbackId, options);
        // This takes the next start not yet read from the shadow's record. A call that starts
        // nothing gives null here.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        return started == null ? null : started.intent;
    }

    /** Hands a finished activity's result back to the activity that started it. */
    static void returnResult(Activity from, Activity to, Intent request) {
        shadowOf(to).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        idle();
    }

    /** The plug-in result the page got for callbackId, or null while the call is unsettled. */
    static String result(MainActivity main, String callbackId) {
        for (String js : WebPage.scripts(main)) {
            // The closing quote is part of the match, so callbackId "a" does not also match "ab".
            // The first matching script wins.
            if (js.contains("\"callbackId\":\"" + callbackId + "\"")) {
                // The bridge may escape "/" as "\/" in its JSON; unescaping it lets callers
                // compare paths as plain text.
                return js.replace("\\/", "/");
            }
        }
        return null;
    }

    /** The page picks a 64x48 picture from the gallery; returns the beautify screen's intent. */
    static Intent pickPicture(MainActivity main) {
        Uri uri = Uri.parse("content://media/external/images/media/7");
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        // The supplier makes a new stream on each open, so the picture can be read more than once.
        shadowOf(main.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(png.toByteArray()));
        Intent pick = call(main, "pickImages", "pick", new JSObject());
        // Answers the gallery request with the registered URI; the plug-in then starts the
        // beautify screen, read on the next line.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        return shadowOf(main).getNextStartedActivityForResult().intent;
    }

    /** Opens the beautify screen and waits for its background save of the original. */
    static BeautifyPictureActivity openBeautify(Intent intent) throws InterruptedException {
        BeautifyPictureActivity screen = Robolectric.buildActivity(BeautifyPictureActivity.class, intent).setup().get();
        // Polls for up to 500 x 10 ms = 5 s. The screen is returned whether or not outputPath has
        // been set by then.
        for (int i = 0; i < 500 && field(screen, "outputPath") == null; i++) {
            Thread.sleep(10);
        }
        return screen;
    }

    /** Back, then the exit dialog's confirm. */
    static void exit(BeautifyPictureActivity screen) {
        screen.findViewById(R.id.back_btn).performClick();
        // The exit dialog's fragment is only added once the main looper has run the back click's
        // work.
        idle();
        DialogFragment dialog = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("AlertDialogFragment");
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Reads a private field by name; T is not checked here, so a wrong type fails at the caller's
     * assignment.
     */
    static <T> T field(Object object, String name) {
        return ReflectionHelpers.getField(object, name);
    }

    /**
     * Runs only what is posted to the main looper; it does not wait for other threads.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
