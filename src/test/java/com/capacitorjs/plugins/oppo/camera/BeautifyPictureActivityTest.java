/*
 * Runs the beautify screen on a picked picture and checks what its buttons show and return.
 * Rendering goes through a GLSurfaceView whose thread never runs here. drawFrame therefore calls
 * the renderer's onDrawFrame directly with a GL10 proxy that does nothing and returns null, then
 * runs the main looper to deliver what the frame posts. shown() reads the bitmap the image view
 * currently displays, for identity checks against the screen's fields.
 */
package com.capacitorjs.plugins.oppo.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.opengl.GLSurfaceView;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.capacitorjs.plugins.oppo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

@RunWith(RobolectricTestRunner.class)
public class BeautifyPictureActivityTest {

    @Test
    public void beautifyRendersThroughTheKitCancelSwitchesBackSaveReturnsTheShownFileBackExits() throws Exception {
        Intent intent = Flows.pickPicture(Flows.start(Manifest.permission.READ_MEDIA_IMAGES));
        BeautifyPictureActivity screen = Flows.openBeautify(intent);
        ImageView image = screen.findViewById(R.id.image);
        View beautify = screen.findViewById(R.id.beautify_btn);
        View cancel = screen.findViewById(R.id.beautify_cancel_btn);
        Bitmap original = Flows.field(screen, "originalBitmap");
        // At first the screen shows the very bitmap it decoded.
        assertSame(original, shown(image));

        beautify.performClick();
        Flows.idle();
        DialogFragment loading = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("LoadingFragment");
        // The loading dialog is up and its spinner animation has started before any frame is
        // drawn.
        assertTrue(loading.requireView().findViewById(R.id.loading_progress).getAnimation().hasStarted());
        drawFrame(screen);
        Bitmap beautified = shown(image);
        assertSame(Flows.field(screen, "beautifiedBitmap"), beautified);
        // Beautifying keeps the picture's width and height.
        assertEquals(original.getWidth() + "x" + original.getHeight(), beautified.getWidth() + "x" + beautified.getHeight());
        assertNull(screen.getSupportFragmentManager().findFragmentByTag("LoadingFragment"));
        assertEquals(View.GONE, beautify.getVisibility());

        // Cancel switches back to the original but keeps the beautified bitmap: the next beautify
        // tap shows it again without another render.
        cancel.performClick();
        assertSame(original, shown(image));
        assertEquals(View.GONE, cancel.getVisibility());

        beautify.performClick();
        assertSame(beautified, shown(image));
        screen.findViewById(R.id.save_btn).performClick();
        // Save returns the cache file's path under OUT_FILE_STRING and finishes the screen.
        assertEquals(new File(screen.getCacheDir(), "beautify_file_name.jpg").getPath(),
                shadowOf(screen).getResultIntent().getStringExtra("OUT_FILE_STRING"));
        assertTrue(screen.isFinishing());

        // A second screen opened on the same intent and left through the exit flow also finishes.
        BeautifyPictureActivity second = Flows.openBeautify(intent);
        Flows.exit(second);
        assertTrue(second.isFinishing());
    }

    @Test
    public void aBeautifyThatCannotBeWrittenClosesTheLoadingDialogAndSaveWaitsForAFile() throws Exception {
        BeautifyPictureActivity screen = Flows.openBeautify(Flows.pickPicture(Flows.start(Manifest.permission.READ_MEDIA_IMAGES)));
        FragmentManager fragments = screen.getSupportFragmentManager();
        // A folder where the beautified file goes, so writing it fails.
        assertTrue(new File(screen.getCacheDir(), "beautify_file_name.jpg").mkdir());
        screen.findViewById(R.id.beautify_btn).performClick();
        drawFrame(screen);
        // Even when the write fails, the loading dialog is dismissed and the original stays shown.
        assertNull(fragments.findFragmentByTag("LoadingFragment"));
        assertSame(Flows.field(screen, "originalBitmap"), shown(screen.findViewById(R.id.image)));

        // A show followed at once by a dismiss leaves no dialog behind once the looper has run.
        LoadingDialogFragment.Companion.show(fragments);
        LoadingDialogFragment.Companion.dismiss(fragments);
        Flows.idle();
        assertNull(fragments.findFragmentByTag("LoadingFragment"));

        // Save tapped while the original is still being saved in the background.
        ReflectionHelpers.setField(screen, "outputPath", null);
        // With no output path, save does nothing and the screen stays open.
        screen.findViewById(R.id.save_btn).performClick();
        assertFalse(screen.isFinishing());
    }

    /** No GL thread draws under Robolectric: the frame it would draw after requestRender(). */
    private static void drawFrame(BeautifyPictureActivity screen) {
        GLSurfaceView.Renderer renderer = Flows.field(screen.findViewById(R.id.GLView), "mRenderer");
        renderer.onDrawFrame((GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class}, (p, m, a) -> null));
        Flows.idle();
    }

    private static Bitmap shown(ImageView image) {
        return ((BitmapDrawable) image.getDrawable()).getBitmap();
    }
}
