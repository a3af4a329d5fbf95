/*
 * Lets JavaScript take a photo in CameraActivity or pick an image from the gallery and return it
 * as base64. Each entry point first checks a permission alias. If the alias is not granted, it
 * requests it and stops, and cameraPermissionsCallback re-enters the same method. A gallery pick
 * goes on to BeautifyPictureActivity, so both flows finish in processBeautifyImage. That method
 * reads the returned file, deletes it, and resolves with the format and the encoded bytes.
 * SessionTracker is attached to the bridge in load and is told when a pick finishes, when the
 * beautify screen opens, or when no image was picked.
 */
package com.capacitorjs.plugins.oppo.camera;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import androidx.activity.result.ActivityResult;

import com.getcapacitor.JSObject;
import com.getcapacitor.PermissionState;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.ActivityCallback;
import com.getcapacitor.annotation.CapacitorPlugin;
import com.getcapacitor.annotation.Permission;
import com.getcapacitor.annotation.PermissionCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import util.SessionTracker;

@CapacitorPlugin(
        name = "BeautifyCamera",
        permissions = {
                @Permission(alias = "camera", strings = {Manifest.permission.CAMERA}),
                @Permission(
                        alias = "photos",
                        strings = {
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                        }
                ),
                @Permission(alias = "readExternalStorage", strings = {Manifest.permission.READ_EXTERNAL_STORAGE}),
                @Permission(alias = "media", strings = {Manifest.permission.READ_MEDIA_IMAGES})
        }
)
public class BeautifyCameraPlugin extends Plugin {
    // Key of the base64 image in the resolved result, next to "format".
    private static final String JSON_BASE64_STRING = "base64String";

    // Shared by both permission requests; the original method name decides which flow resumes
    // after the user answers. A denial rejects the call, since resuming would only ask again.
    @PermissionCallback
    private void cameraPermissionsCallback(PluginCall call) {
        if (call.getMethodName().equals("openCamera")) {
            if (getPermissionState("camera") != PermissionState.GRANTED) {
                call.reject("User denied camera permission");
            } else {
                openCamera(call);
            }
        } else if (getPermissionState(Build.VERSION.SDK_INT < Build.VERSION_CODES.R ? "photos"
                : Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ? "readExternalStorage" : "media") != PermissionState.GRANTED) {
            // The alias checked here follows the same SDK rule as checkPhotosPermissions. For
            // example, API 31 checks "readExternalStorage".
            call.reject("User denied photos permission");
        } else {
            pickImages(call);
        }
    }

    // Returns false after starting a permission request, so the caller must do nothing more. The
    // callback re-enters openCamera once the user answers.
    private boolean checkCameraPermissions(PluginCall call) {
        if (getPermissionState("camera") != PermissionState.GRANTED) {
            requestPermissionForAlias("camera", call, "cameraPermissionsCallback");
            return false;
        } else {
            return true;
        }
    }

    // Below API 30 the check uses "photos" (read and write storage). From 30 up to 32 it uses
    // "readExternalStorage", and from 33 it uses "media" (READ_MEDIA_IMAGES). API 29, for example,
    // requests "photos".
    private boolean checkPhotosPermissions(PluginCall call) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            if (getPermissionState("photos") != PermissionState.GRANTED) {
                requestPermissionForAlias("photos", call, "cameraPermissionsCallback");
                return false;
            }
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            if (getPermissionState("readExternalStorage") != PermissionState.GRANTED) {
                requestPermissionForAlias("readExternalStorage", call, "cameraPermissionsCallback");
                return false;
            }
        } else if (getPermissionState("media") != PermissionState.GRANTED) {
            requestPermissionForAlias("media", call, "cameraPermissionsCallback");
            return false;
        }

        return true;
    }

    @Override
    public void load() {
        super.load();
        // Attaching here means the tracker is linked to the bridge before processPickedImage
        // reports pick milestones.
        SessionTracker.INSTANCE.attach(bridge);
    }

    @PluginMethod
    public void openCamera(PluginCall call) {
        if (checkCameraPermissions(call)) {
            Intent intent = new Intent(getActivity(), CameraActivity.class);
            try {
                // The camera result is delivered by name to processBeautifyImage.
                startActivityForResult(call, intent, "processBeautifyImage");
            } catch (ActivityNotFoundException e) {
                call.reject("Unable to resolve photo activity");
            }
        }
    }

    @PluginMethod
    public void pickImages(PluginCall call) {
        if (this.checkPhotosPermissions(call)) {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");

            try {
                // The pick result goes to processPickedImage, which passes the image on to
                // beautification rather than returning it.
                startActivityForResult(call, intent, "processPickedImage");
            } catch (ActivityNotFoundException e) {
                call.reject("Unable to resolve photo activity");
            }
        }
    }

    @ActivityCallback
    public void processBeautifyImage(PluginCall call, ActivityResult result) {
        Intent data = result.getData();
        if (data == null) {
            call.reject("No image picked");
        } else {
            // When either extra is empty, no image came back.
            if (!TextUtils.isEmpty(data.getStringExtra("format")) && !TextUtils.isEmpty(data.getStringExtra("OUT_FILE_STRING"))) {
                // The path can come from CameraActivity or from BeautifyPictureActivity, since
                // both flows end here.
                String filePath = data.getStringExtra("OUT_FILE_STRING");
                File file = new File(filePath);
                // A missing path or a directory is treated the same as no image.
                if (file.isFile()) {
                    // readAll deletes the file in every case, so the output file is used up even
                    // when reading fails and the call is rejected.
                    byte[] bytes = readAll(file);
                    if (bytes != null) {
                        // NO_WRAP keeps the base64 text on one line, with no inserted newlines.
                        String encoded = Base64.encodeToString(bytes, Base64.NO_WRAP);
                        JSObject res = new JSObject();
                        res.put("format", data.getStringExtra("format"));
                        res.put(JSON_BASE64_STRING, encoded);
                        call.resolve(res);
                    } else {
                        call.reject("No image picked");
                    }
                } else {
                    call.reject("No image picked");
                }

            } else {
                call.reject("No image picked");
            }
        }
    }

    @ActivityCallback
    public void processPickedImage(PluginCall call, ActivityResult result) {
        SessionTracker tracker = SessionTracker.INSTANCE;
        // This is marked before the result is checked, so cancelled picks are reported too.
        tracker.markPickFinished();
        Intent data = result.getData();
        if (data != null && data.getData() != null) {
            Intent beautifyIntent = new Intent(getActivity(), BeautifyPictureActivity.class);
            try {
                // The picked content URI is passed as a string extra, and the beautify screen's
                // result is handled by the same callback as the camera.
                beautifyIntent.putExtra("image", data.getData().toString());
                startActivityForResult(call, beautifyIntent, "processBeautifyImage");
                // This is marked only if launching did not throw.
                tracker.markBeautifyOpened();
            } catch (Exception e) {
                call.reject("Unable to resolve photo activity");
            }
        } else {
            call.reject("No image picked");
            // from_page is optional. The tracker hears about an empty pick only when from_page is
            // present and non-empty.
            String fromPage = call.getString("from_page");
            if (!TextUtils.isEmpty(fromPage)) {
                tracker.markNoImagePicked(fromPage);
            }

        }
    }

    private byte[] readAll(File file) {
        byte[] bytes = null;
        // An IOException leaves the bytes read so far unset and returns null.
        try (var fis = new FileInputStream(file);
             var bos = new ByteArrayOutputStream()) {
            // The file is read in 1024-byte chunks. A 2500-byte file reads 1024, 1024 and 452
            // bytes, then -1 ends the loop.
            var buf = new byte[1024];
            int n;
            while ((n = fis.read(buf)) != -1) {
                bos.write(buf, 0, n);
            }
            bytes = bos.toByteArray();
        } catch (IOException ignored) {
        } finally {
            // 用完就删掉
            try {
                file.delete();
            } catch (Exception ignored) {
            }
        }
        // A null result means the read failed, and processBeautifyImage rejects with "No image
        // picked".
        return bytes;
    }
}
