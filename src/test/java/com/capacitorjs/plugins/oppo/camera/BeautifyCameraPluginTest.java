/*
 * Exercises the picture-picking and camera methods of the BeautifyCamera plug-in from the page
 * side. The Flows and WebPage helpers start MainActivity, call a method and read the result sent
 * back to the page. Permission prompts are answered by hand through answerLastAsked, which grants
 * or denies what was asked last, feeds the answer back as Android would and returns the activity
 * the plug-in started next. pickPermissionsAt fakes the SDK level for one call and restores the
 * real level in a finally block.
 */
package com.capacitorjs.plugins.oppo.camera;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.READ_MEDIA_IMAGES;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import com.getcapacitor.JSObject;
import com.quatetec.merchant.MainActivity;
import com.quatetec.merchant.WebPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class BeautifyCameraPluginTest {

    @Test
    public void pickImagesOpensTheBeautifyScreenWithThePickedPicture() {
        MainActivity main = Flows.start(READ_MEDIA_IMAGES);
        Intent beautify = Flows.pickPicture(main);
        // The beautify screen receives the picked picture's content URI unchanged as the "image"
        // extra.
        assertEquals(BeautifyPictureActivity.class.getName(), beautify.getComponent().getClassName());
        assertEquals("content://media/external/images/media/7", beautify.getStringExtra("image"));
    }

    @Test
    public void noPickRejectsAndWithFromPageRecordsTheNoPickEvent() {
        MainActivity main = Flows.start(READ_MEDIA_IMAGES);
        // The call returns the picker intent it started. A cancelled result with no data, as a
        // user backing out sends, rejects the call.
        Intent pick = Flows.call(main, "pickImages", "plain", new JSObject());
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());
        shadowOf(main).receiveResult(pick, Activity.RESULT_CANCELED, null);
        pick = Flows.call(main, "pickImages", "fromPage", new JSObject().put("from_page", "profile"));
        shadowOf(main).receiveResult(pick, Activity.RESULT_CANCELED, null);
        WebPage.settle(main);

        assertTrue(Flows.result(main, "plain").contains("No image picked"));
        assertTrue(Flows.result(main, "fromPage").contains("No image picked"));
        List<String> noPick = noPickEvents(main);
        // Only the call given from_page sends a no_image_picked event, and it carries that page as
        // its value. The plain call sends none, although both reject.
        assertEquals(1, noPick.size());
        assertTrue(noPick.get(0).contains("\"value\":\"profile\""));
    }

    @Test
    public void permissionsAreAskedPerSdkLevelTheAnswerResumesTheMethodCalledAndADenialRejects() {
        MainActivity main = WebPage.start().get();
        // At level 29 both legacy storage permissions are asked, at 32 only read, and at 33 only
        // READ_MEDIA_IMAGES. In each case granting them goes on to the picker.
        assertEquals(asList(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE), pickPermissionsAt(main, 29));
        assertEquals(asList(READ_EXTERNAL_STORAGE), pickPermissionsAt(main, 32));
        assertEquals(asList(READ_MEDIA_IMAGES), pickPermissionsAt(main, 33));

        WebPage.call(main, "BeautifyCamera", "openCamera", "camera", new JSObject());
        assertEquals(asList(CAMERA), asList(shadowOf(main).getLastRequestedPermission().requestedPermissions));
        // Granting camera resumes openCamera, which then starts CameraActivity.
        assertEquals(CameraActivity.class.getName(), answerLastAsked(main, PackageManager.PERMISSION_GRANTED).getComponent().getClassName());

        // From here camera stays denied, and each method's prompt is answered with a denial.
        shadowOf(main.getApplication()).denyPermissions(CAMERA);
        for (String method : new String[] {"openCamera", "pickImages"}) {
            WebPage.call(main, "BeautifyCamera", method, "denied" + method, new JSObject());
            ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
            answerLastAsked(main, PackageManager.PERMISSION_DENIED);
            // A denial starts no further request: the last request is still the same object.
            assertSame(asked, shadowOf(main).getLastRequestedPermission());
            assertTrue(Flows.result(main, "denied" + method).contains("User denied"));
        }
    }

    @Test
    public void cameraResultWithoutDataExtrasOrFileRejects() {
        MainActivity main = Flows.start(CAMERA);
        // Three results carry no usable picture: no intent, an empty format, and a path to a file
        // that does not exist. Each one rejects.
        assertTrue(cameraResult(main, "noData", null).contains("No image picked"));
        assertTrue(cameraResult(main, "emptyExtras", new Intent().putExtra("format", "")).contains("No image picked"));
        Intent missing = new Intent().putExtra("format", "webp").putExtra("OUT_FILE_STRING", "/missing.webp");
        assertTrue(cameraResult(main, "missingFile", missing).contains("No image picked"));
    }

    private static List<String> noPickEvents(MainActivity main) {
        return WebPage.scripts(main).stream().filter(js -> js.contains("\"event\":\"no_image_picked\"")).collect(Collectors.toList());
    }

    /** pickImages as if on the given SDK level: the permissions it asks; granting them resumes it to the picker. */
    private static List<String> pickPermissionsAt(MainActivity main, int sdk) {
        // Saved so the finally block can restore the real level even if an assertion fails.
        int real = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        try {
            WebPage.call(main, "BeautifyCamera", "pickImages", "sdk" + sdk, new JSObject());
            String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
            assertEquals(Intent.ACTION_PICK, answerLastAsked(main, PackageManager.PERMISSION_GRANTED).getAction());
            // Revoked again so the call at the next level asks afresh instead of finding them
            // already granted.
            shadowOf(main.getApplication()).denyPermissions(asked);
            // Sorting makes the comparison independent of the order in which permissions were
            // asked.
            Arrays.sort(asked);
            return asList(asked);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", real);
        }
    }

    /** The user answers what was asked last; returns the activity started last. */
    private static Intent answerLastAsked(MainActivity main, int answer) {
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        if (answer == PackageManager.PERMISSION_GRANTED) {
            // Also granted in the shadow application, so the plug-in's later permission checks see
            // them as held.
            shadowOf(main.getApplication()).grantPermissions(request.requestedPermissions);
        }
        int[] granted = new int[request.requestedPermissions.length];
        Arrays.fill(granted, answer);
        // As Android hands the answer back (it also ends the pending request).
        Intent result = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, granted);
        // Calls the Activity method by reflection with the prompt's own request code, so the
        // callback registered for that code receives the answer.
        ReflectionHelpers.callInstanceMethod(main, "dispatchRequestPermissionsResult",
                ClassParameter.from(int.class, request.requestCode), ClassParameter.from(Intent.class, result));
        // Lets the plug-in's resumed method, and any reply to the page, run before the started
        // activity is read.
        WebPage.settle(main);
        return shadowOf(main).getNextStartedActivityForResult().intent;
    }

    private static String cameraResult(MainActivity main, String callbackId, Intent data) {
        // Each call uses its own callback id, so the results of several camera calls can be read
        // apart.
        Intent camera = Flows.call(main, "openCamera", callbackId, new JSObject());
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, data);
        WebPage.settle(main);
        return Flows.result(main, callbackId);
    }
}
