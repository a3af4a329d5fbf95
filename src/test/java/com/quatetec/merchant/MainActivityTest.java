/*
 * Covers MainActivity under Robolectric: page load and plug-in registration, the video splash and
 * when it is removed, saving long-pressed images and the answers sent to the page, the Play Store
 * in-app update flows driven through a fake manager, and the isTaskRoot override. WebPage starts
 * or builds the activity and reads back the scripts the bridge evaluated. The playback state is
 * shared across the process, so it is reset before every test.
 */
package com.quatetec.merchant;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.VideoView;

import com.capacitorjs.plugins.oppo.PlaybackStateLiveData;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateOptions;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppTask;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The picture the long-press tests save; the file written to Pictures must match it byte for
     * byte.
     */
    private static final byte[] PNG = Base64.decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGNgYGAAAAAEAAH2FzhVAAAAAElFTkSuQmCC", Base64.DEFAULT);

    @Before
    public void playingSplash() {
        // The playback state is process-wide: each test starts from a splash that is playing.
        PlaybackStateLiveData.instance.setPlayingClearingCompleted(true);
    }

    /**
     * Only the WebView's siblings are searched, so null means the splash was removed from that
     * parent, which the tests treat as hidden.
     */
    private static VideoView splash(MainActivity activity) {
        ViewGroup parent = (ViewGroup) activity.getBridge().getWebView().getParent();
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (parent.getChildAt(i) instanceof VideoView) {
                return (VideoView) parent.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void startLoadsThePageWithThePlugInsAndHidesTheSplashWhenItsPlaybackCompletes() {
        MainActivity activity = WebPage.start().get();
        assertEquals("https://localhost", shadowOf(activity.getBridge().getWebView()).getLastLoadedUrl());
        assertNotNull(activity.getBridge().getPlugin("BeautifyCamera"));
        assertNotNull(activity.getBridge().getPlugin("AudioPlayer"));
        VideoView video = splash(activity);
        assertTrue(video.isShown());
        // The shadow keeps the URI it was given, and a URI ending in the raw resource id shows the
        // activity plays its own splash resource.
        assertTrue(shadowOf(video).getVideoURIString().endsWith("/" + R.raw.splash));

        boolean[] coldStartup = {false};
        // The activity is the lifecycle owner, so the listener is delivered while the activity is
        // started; it must be registered before the completion fires.
        activity.getSupportFragmentManager().setFragmentResultListener("NOTIFY_COLD_STARTUP", activity, (key, result) -> coldStartup[0] = true);
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        // Removing the splash and sending the fragment result are posted, so nothing changes until
        // the looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(splash(activity));
        assertTrue(coldStartup[0]);
    }

    @Test
    public void aSplashStoppedBeforeItsEndIsHiddenFiveSecondsLater() {
        ActivityController<MainActivity> controller = WebPage.start();
        boolean[] coldStartup = {false};
        controller.get().getSupportFragmentManager().setFragmentResultListener("NOTIFY_COLD_STARTUP", controller.get(), (key, result) -> coldStartup[0] = true);
        // Pausing before playback ends leaves no completion callback; the splash must still be
        // present at 4900 ms and gone at 5000 ms, and no cold-startup result is sent on this path.
        controller.pause();
        ShadowLooper.idleMainLooper(4900, TimeUnit.MILLISECONDS);
        assertNotNull(splash(controller.get()));
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertNull(splash(controller.get()));
        assertFalse(coldStartup[0]);
    }

    /** Long-presses an image hit with that URL and waits for the save's answer to the page, if any. */
    private static String longPressImage(MainActivity activity, String url) throws InterruptedException {
        WebView webView = activity.getBridge().getWebView();
        shadowOf(webView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, url));
        // Counting the scripts first means only this press's answer is matched, not one left by an
        // earlier press in the same test.
        int before = WebPage.scripts(activity).size();
        shadowOf(webView).getOnLongClickListener().onLongClick(webView);
        // The save answers from another thread, so this polls up to 100 times with 20 ms sleeps,
        // about two seconds, and null means no answer came in that time.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            List<String> scripts = WebPage.scripts(activity);
            for (String script : scripts.subList(before, scripts.size())) {
                if (script.contains("saveImageToGallery")) {
                    return script;
                }
            }
            Thread.sleep(20);
        }
        return null;
    }

    private static File[] pictures() {
        // listFiles() returns null when the directory does not exist yet, and an empty array keeps
        // the count assertions at 0.
        File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        return files == null ? new File[0] : files;
    }

    @Test
    public void longPressOnAnImageSavesItAsAPictureAndTellsThePage() throws Exception {
        MainActivity activity = WebPage.start().get();
        String script = longPressImage(activity, "data:image/png;base64," + Base64.encodeToString(PNG, Base64.NO_WRAP));
        // result_code "0" is the answer for a completed save.
        assertTrue(script, script.contains("\"result_code\":\"0\""));
        File[] saved = pictures();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".png"));
        assertArrayEquals(PNG, Files.readAllBytes(saved[0].toPath()));
    }

    @Test
    public void longPressSaveAnswersWhenNothingIsSavedAndIgnoresEmptyAndLocalUrls() throws Exception {
        MainActivity activity = WebPage.start().get();
        int port;
        // Binding to port 0 takes a free port; closing the socket leaves nothing listening, so the
        // download fails and the page gets result_code "3".
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        String script = longPressImage(activity, "http://127.0.0.1:" + port + "/a.png");
        assertTrue(script, script.contains("\"result_code\":\"3\""));
        assertNull(longPressImage(activity, ""));
        assertNull(longPressImage(activity, "https://localhost/logo.png"));
        assertEquals(0, pictures().length);

        // The storage permission's answer (asked below API 29): 4 denied or interrupted, 5 granted.
        String[] permission = {"android.permission.WRITE_EXTERNAL_STORAGE"};
        // Request code 100 with an empty grant array (an interrupted request) answers 4, and a
        // grant answers 5; after settling they are the last two scripts, in that order.
        activity.onRequestPermissionsResult(100, permission, new int[0]);
        activity.onRequestPermissionsResult(100, permission, new int[]{PackageManager.PERMISSION_GRANTED});
        WebPage.settle(activity);
        List<String> scripts = WebPage.scripts(activity);
        assertTrue(scripts.get(scripts.size() - 2).contains("\"result_code\":\"4\""));
        assertTrue(scripts.get(scripts.size() - 1).contains("\"result_code\":\"5\""));
    }

    /** The app-update library's fake Play Store, keeping the type of each update flow started. */
    static class Store extends FakeAppUpdateManager {
        /**
         * Records options.appUpdateType() on each call before the fake runs, so tests can check
         * how many flows started and in what order.
         */
        final List<Integer> started = new ArrayList<>();
        /** What the Play Store tells of an update in progress; the fake itself offers no flow then. */
        AppUpdateInfo running;

        Store(Context context) {
            super(context);
        }

        @Override
        public boolean startUpdateFlowForResult(AppUpdateInfo info, ActivityResultLauncher<IntentSenderRequest> launcher, AppUpdateOptions options) {
            started.add(options.appUpdateType());
            return super.startUpdateFlowForResult(info, launcher, options);
        }

        @Override
        public Task<AppUpdateInfo> getAppUpdateInfo() {
            // While running is set every query answers with it, since the fake alone cannot report
            // an update already in progress.
            return running != null ? Tasks.forResult(running) : super.getAppUpdateInfo();
        }
    }

    /** MainActivity with the fake Play Store, its splash completed. */
    private static Store updateAfterSplash(ActivityController<MainActivity> controller, Integer priority) throws Exception {
        // Only created, so the mGoogleUpdate field exists but start and resume have not run; the
        // fake store has to be handed over before they do.
        MainActivity activity = controller.create().get();
        Field field = MainActivity.class.getDeclaredField("mGoogleUpdate");
        field.setAccessible(true);
        Store store = new Store(activity);
        if (priority != null) {
            // An available update with version code 2 and the given priority; with a null priority
            // the fake reports no update.
            store.setUpdateAvailable(2);
            store.setUpdatePriority(priority);
        }
        ((GoogleUpdate) field.get(activity)).onCreate(activity, store);
        controller.start().postCreate(null).resume().visible();
        shadowOf(Looper.getMainLooper()).idle();
        // The update checks are only expected once the splash completes, so the tests finish it by
        // hand and idle.
        shadowOf(splash(activity)).getOnCompletionListener().onCompletion(null);
        shadowOf(Looper.getMainLooper()).idle();
        return store;
    }

    @Test
    public void highPriorityUpdateRunsImmediatelyAndRestartsOnResume() throws Exception {
        ActivityController<MainActivity> controller = WebPage.build();
        // Priority 4 must start one IMMEDIATE flow, and the fake then shows its immediate-update
        // screen.
        Store store = updateAfterSplash(controller, 4);
        assertTrue(store.isImmediateFlowVisible());
        assertEquals(List.of(AppUpdateType.IMMEDIATE), store.started);

        PendingIntent flow = PendingIntent.getActivity(controller.get(), 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
        // Makes the store report a developer-triggered update that is still downloading, as if the
        // app had been left in the middle of an immediate update.
        store.running = AppUpdateInfo.zzb(controller.get().getPackageName(), 2, UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS,
                InstallStatus.DOWNLOADING, null, 4, 0, 0, 0, 0, flow, null, flow, null, new HashMap<>());
        // Pausing then resuming with that update in progress must start a second IMMEDIATE flow,
        // giving the list [IMMEDIATE, IMMEDIATE].
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(AppUpdateType.IMMEDIATE, AppUpdateType.IMMEDIATE), store.started);
    }

    @Test
    public void lowerPriorityUpdateDownloadsFlexiblyAndItsSnackbarCompletesIt() throws Exception {
        ActivityController<MainActivity> controller = WebPage.build();
        // Priority 3 starts a FLEXIBLE flow instead, which shows the fake's confirmation dialog.
        Store store = updateAfterSplash(controller, 3);
        assertEquals(List.of(AppUpdateType.FLEXIBLE), store.started);
        assertTrue(store.isConfirmationDialogVisible());

        // Drives the fake through acceptance, download start and download completion; idling lets
        // the install-status listener show its snackbar.
        store.userAcceptsUpdate();
        store.downloadStarts();
        store.downloadCompletes();
        shadowOf(Looper.getMainLooper()).idle();
        MainActivity activity = controller.get();
        View action = activity.findViewById(com.google.android.material.R.id.snackbar_action);
        assertTrue(action.isShown());
        // The install must not begin on its own; only the snackbar action starts it.
        assertFalse(store.isInstallSplashScreenVisible());
        action.performClick();
        assertTrue(store.isInstallSplashScreenVisible());
    }

    @Test
    public void noUpdateAvailableStartsNoFlow() throws Exception {
        // With a null priority no update is offered, so startUpdateFlowForResult is never called.
        Store store = updateAfterSplash(WebPage.build(), null);
        assertTrue(store.started.isEmpty());
    }

    @Test
    public void isTaskRootRemovesTheFirstAppTask() {
        MainActivity activity = WebPage.start().get();
        // With no app tasks the override answers false; with one task it finishes and removes that
        // task, then answers true.
        assertFalse(activity.isTaskRoot());
        ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.AppTask task = ShadowAppTask.newInstance();
        shadowOf(manager).setAppTasks(List.of(task));
        try {
            assertTrue(activity.isTaskRoot());
            assertTrue(shadowOf(task).isFinishedAndRemoved());
        } finally {
            // Destroying the activity with a task left would end this JVM (onDestroy kills the process).
            shadowOf(manager).setAppTasks(Collections.emptyList());
        }
    }
}
