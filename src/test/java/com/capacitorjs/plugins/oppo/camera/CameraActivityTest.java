/*
 * Runs the camera screen against a camera registered with the shadow camera manager and follows a
 * capture all the way back to the page, then checks how a preview size is chosen. One shadow posts
 * capture-session callbacks to the caller's looper when no handler is given. The other returns YUV
 * planes backed by new buffers of the frame's size. addCamera builds a camera's characteristics
 * from PRIVATE output sizes for the preview and YUV_420_888 sizes for the image reader.
 */
package com.capacitorjs.plugins.oppo.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.capacitorjs.plugins.oppo.R;
import com.getcapacitor.JSObject;
import com.quatetec.merchant.MainActivity;
import com.quatetec.merchant.WebPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraDeviceImpl;
import org.robolectric.shadows.ShadowCameraManager;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.shadows.StreamConfigurationMapBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {CameraActivityTest.ShadowYuvImage.class, CameraActivityTest.ShadowCameraDevice.class})
public class CameraActivityTest {
    // Used as both the preview size and the YUV size, so the saved picture's size can be checked
    // against it.
    private static final Size FRAME = new Size(64, 48);

    /** As on Android, a null handler runs the session callbacks on the calling thread's looper. */
    @Implements(className = "android.hardware.camera2.impl.CameraDeviceImpl", isInAndroidSdk = false)
    public static class ShadowCameraDevice extends ShadowCameraDeviceImpl {
        @Implementation
        @Override
        protected void createCaptureSession(List<Surface> outputs, CameraCaptureSession.StateCallback callback, Handler handler)
                throws CameraAccessException {
            super.createCaptureSession(outputs, callback, handler != null ? handler : new Handler(Looper.myLooper()));
        }
    }

    /** The reader's frames as a camera gives them: a 64x48 YUV_420_888 image, U and V at pixel stride 2. */
    @Implements(className = "android.media.ImageReader$SurfaceImage", isInAndroidSdk = false)
    public static class ShadowYuvImage extends ShadowImageReader.ShadowSurfaceImage {
        @Implementation
        protected Image.Plane[] getPlanes() {
            // The Y plane holds one byte per pixel. U and V each cover half the rows at row stride
            // 64, so 64x24 bytes. A reader that takes U and V once per 2x2 block reaches at most
            // index 23*64 + 31*2 = 1534, which lies inside the 1536 bytes.
            return new Image.Plane[] {plane(1, 64 * 48), plane(2, 64 * 24), plane(2, 64 * 24)};
        }

        private static Image.Plane plane(int pixelStride, int size) {
            ByteBuffer buffer = ByteBuffer.allocate(size);
            return new Image.Plane() {
                @Override
                public int getRowStride() {
                    // Every plane has row stride 64. For U and V that is 32 samples at pixel
                    // stride 2.
                    return 64;
                }

                @Override
                public int getPixelStride() {
                    return pixelStride;
                }

                @Override
                public ByteBuffer getBuffer() {
                    return buffer;
                }
            };
        }
    }

    @Test
    public void openCameraResolvesThePictureTakenAndSavedOnTheBeautifyScreen() throws Exception {
        MainActivity main = Flows.start(Manifest.permission.CAMERA);
        addCamera("0", CameraCharacteristics.LENS_FACING_BACK, new Size[] {FRAME}, new Size[] {FRAME});
        Intent cameraIntent = Flows.call(main, "openCamera", "camera", new JSObject());
        // The intent the plug-in started is used to build CameraActivity, as the system would
        // launch it.
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, cameraIntent).setup().get();
        TextureView texture = camera.findViewById(R.id.texture);
        SurfaceTexture surfaceTexture = new SurfaceTexture(0);
        texture.setSurfaceTexture(surfaceTexture);
        // The texture listener is called by hand, because no surface becomes available on its own
        // here.
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(surfaceTexture, 48, 96);
        // Lets the camera open and the session get configured; a capture session exists
        // afterwards.
        Flows.idle();
        assertNotNull(Flows.field(camera, "captureSession"));
        RecyclerView guides = camera.findViewById(R.id.listView);
        View overlay = camera.findViewById(R.id.guide_line_view);
        // Guide entry 1 shows the overlay and entry 0 hides it again.
        guides.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(View.VISIBLE, overlay.getVisibility());
        guides.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(View.GONE, overlay.getVisibility());
        // After five seconds on the main looper the guide tips are hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.GONE, camera.findViewById(R.id.guide_tips).getVisibility());

        camera.findViewById(R.id.captureBtn).performClick();
        Surface readerSurface = Flows.<ImageReader>field(camera, "imageReader").getSurface();
        // Posting one frame to the reader's surface makes the reader deliver an image. The screen
        // saves that image and passes it on to the beautify screen.
        readerSurface.unlockCanvasAndPost(readerSurface.lockCanvas(null));
        Flows.idle();
        Intent beautifyIntent = shadowOf(camera).getNextStartedActivityForResult().intent;
        Bitmap picture = BitmapFactory.decodeFile(beautifyIntent.getStringExtra("image"));
        // The saved picture keeps the frame's 64x48 size.
        assertEquals(FRAME, new Size(picture.getWidth(), picture.getHeight()));

        BeautifyPictureActivity beautify = Flows.openBeautify(beautifyIntent);
        beautify.findViewById(R.id.save_btn).performClick();
        // Hands the beautify screen's result back to the camera screen, which then finishes.
        Flows.returnResult(beautify, camera, beautifyIntent);
        assertTrue(camera.isFinishing());
        File saved = new File(shadowOf(camera).getResultIntent().getStringExtra("OUT_FILE_STRING"));
        // Read before the result reaches the page, because afterwards the file no longer exists.
        String base64 = Base64.encodeToString(Files.readAllBytes(saved.toPath()), Base64.NO_WRAP);
        Flows.returnResult(camera, main, cameraIntent);
        WebPage.settle(main);
        String result = Flows.result(main, "camera");
        // The page receives the file's bytes as base64 with format webp, and the file is deleted
        // afterwards.
        assertTrue(result.contains("\"format\":\"webp\"") && result.contains("\"base64String\":\"" + base64 + "\""));
        assertFalse(saved.exists());
    }

    @Test
    public void chooseOptimalSizeKeepsSharedTallEnoughSizesOfTheLargestRatioElseFallsBack() {
        // The activity is only created, not started, so no camera opens, and viewWidth is set by
        // hand.
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).create().get();
        ReflectionHelpers.setField(camera, "viewWidth", 48);
        // 40x80 is steeper than 5:3, 40x44 lower than the view is wide, 60x60 has no YUV output:
        // of the rest, 96x72 and 64x48 share the largest ratio and 64x48 is the smaller.
        Size[] yuv = {new Size(40, 80), new Size(40, 44), new Size(160, 96), new Size(96, 72), FRAME};
        Size[] preview = {new Size(60, 60), new Size(40, 80), new Size(40, 44), new Size(160, 96), new Size(96, 72), FRAME};
        addCamera("0", CameraCharacteristics.LENS_FACING_BACK, preview, yuv);
        assertEquals(FRAME, chooseOptimalSize(camera));

        cameras().removeCamera("0");
        addCamera("0", CameraCharacteristics.LENS_FACING_BACK, new Size[] {new Size(40, 44)}, new Size[] {new Size(40, 44)});
        // When no size passes the rules, the result falls back to 640x640.
        assertEquals(new Size(640, 640), chooseOptimalSize(camera));

        cameras().removeCamera("0");
        addCamera("1", CameraCharacteristics.LENS_FACING_FRONT, new Size[] {FRAME}, new Size[] {FRAME});
        // With only a front-facing camera registered, the result is 0x0.
        assertEquals(new Size(0, 0), chooseOptimalSize(camera));
    }

    private static Size chooseOptimalSize(CameraActivity camera) {
        // chooseOptimalSize is private, so it is called by reflection.
        return ReflectionHelpers.callInstanceMethod(camera, "chooseOptimalSize");
    }

    private static ShadowCameraManager cameras() {
        return shadowOf((CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE));
    }

    private static void addCamera(String id, int facing, Size[] preview, Size[] yuv) {
        StreamConfigurationMapBuilder map = StreamConfigurationMapBuilder.newBuilder();
        for (Size size : preview) {
            map.addOutputSize(ImageFormat.PRIVATE, size);
        }
        for (Size size : yuv) {
            map.addOutputSize(ImageFormat.YUV_420_888, size);
        }
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = Shadow.extract(characteristics);
        shadow.set(CameraCharacteristics.LENS_FACING, facing);
        shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, map.build());
        // Registered under the given id. The test removes id "0" before adding a different camera
        // under it.
        cameras().addCamera(id, characteristics);
    }
}
