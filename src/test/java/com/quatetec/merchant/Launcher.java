/*
 * Prints rather than asserts what a started MainActivity holds: its lifecycle state, the URL its
 * WebView loaded, whether both plug-ins are registered, and whether a VideoView is showing.
 */
package com.quatetec.merchant;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.getcapacitor.Bridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start here, where Robolectric stands in for Android (README: `mvn -q test -Dtest=Launcher`):
 * starts MainActivity as Android does and prints what the screen holds.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    @Test
    public void start() {
        MainActivity activity = WebPage.start().get();
        Bridge bridge = activity.getBridge();
        System.out.println("MainActivity started: " + activity.getLifecycle().getCurrentState());
        System.out.println("web view loaded: " + shadowOf(bridge.getWebView()).getLastLoadedUrl());
        for (String plugin : new String[]{"BeautifyCamera", "AudioPlayer"}) {
            System.out.println("plug-in " + plugin + " registered: " + (bridge.getPlugin(plugin) != null));
        }
        System.out.println("splash showing: " + showsVideo(activity.getWindow().getDecorView()));
    }

    /**
     * A depth-first search of the view tree that stops at the first VideoView that is shown;
     * isShown() is also false when any ancestor is hidden.
     */
    private static boolean showsVideo(View view) {
        if (view instanceof VideoView) {
            // A VideoView has no children worth searching, so its own answer is returned; a hidden
            // one gives false here, and the parent's loop then moves on to its siblings.
            return view.isShown();
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (showsVideo(group.getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }
}
