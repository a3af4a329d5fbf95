package com.capacitorjs.plugins.oppo.camera;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.READ_MEDIA_IMAGES;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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
        assertEquals(BeautifyPictureActivity.class.getName(), beautify.getComponent().getClassName());
        assertEquals("content://media/external/images/media/7", beautify.getStringExtra("image"));
    }

    @Test
    public void noPickRejectsAndWithFromPageRecordsTheNoPickEvent() {
        MainActivity main = Flows.start(READ_MEDIA_IMAGES);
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
        assertEquals(1, noPick.size());
        assertTrue(noPick.get(0).contains("\"value\":\"profile\""));
    }

    @Test
    public void permissionsAreAskedPerSdkLevelAndTheAnswerResumesTheMethodCalled() {
        MainActivity main = WebPage.start().get();
        assertEquals(asList(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE), pickPermissionsAt(main, 29));
        assertEquals(asList(READ_EXTERNAL_STORAGE), pickPermissionsAt(main, 32));
        assertEquals(asList(READ_MEDIA_IMAGES), pickPermissionsAt(main, 33));

        WebPage.call(main, "BeautifyCamera", "openCamera", "camera", new JSObject());
        assertEquals(asList(CAMERA), asList(shadowOf(main).getLastRequestedPermission().requestedPermissions));
        assertEquals(CameraActivity.class.getName(), grantLastAsked(main).getComponent().getClassName());
    }

    @Test
    public void cameraResultWithoutDataOrFileRejectsAndWithEmptyExtrasStaysUnsettled() {
        MainActivity main = Flows.start(CAMERA);
        assertTrue(cameraResult(main, "noData", null).contains("No image picked"));
        assertNull(cameraResult(main, "emptyExtras", new Intent().putExtra("format", "")));
        Intent missing = new Intent().putExtra("format", "webp").putExtra("OUT_FILE_STRING", "/missing.webp");
        assertTrue(cameraResult(main, "missingFile", missing).contains("No image picked"));
    }

    private static List<String> noPickEvents(MainActivity main) {
        return WebPage.scripts(main).stream().filter(js -> js.contains("\"event\":\"no_image_picked\"")).collect(Collectors.toList());
    }

    /** pickImages as if on the given SDK level: the permissions it asks; granting them resumes it to the picker. */
    private static List<String> pickPermissionsAt(MainActivity main, int sdk) {
        int real = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        try {
            WebPage.call(main, "BeautifyCamera", "pickImages", "sdk" + sdk, new JSObject());
            String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
            assertEquals(Intent.ACTION_PICK, grantLastAsked(main).getAction());
            shadowOf(main.getApplication()).denyPermissions(asked);
            Arrays.sort(asked);
            return asList(asked);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", real);
        }
    }

    /** The user grants what was asked last; returns the activity the resumed call started. */
    private static Intent grantLastAsked(MainActivity main) {
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        shadowOf(main.getApplication()).grantPermissions(request.requestedPermissions);
        int[] granted = new int[request.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        // As Android hands the answer back (it also ends the pending request).
        Intent answer = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, granted);
        ReflectionHelpers.callInstanceMethod(main, "dispatchRequestPermissionsResult",
                ClassParameter.from(int.class, request.requestCode), ClassParameter.from(Intent.class, answer));
        WebPage.settle(main);
        return shadowOf(main).getNextStartedActivityForResult().intent;
    }

    private static String cameraResult(MainActivity main, String callbackId, Intent data) {
        Intent camera = Flows.call(main, "openCamera", callbackId, new JSObject());
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, data);
        WebPage.settle(main);
        return Flows.result(main, callbackId);
    }
}
