package com.quatetec.merchant;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.getcapacitor.JSObject;
import com.getcapacitor.MessageHandler;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Drives MainActivity as Android and the web page do under Robolectric, which runs no JavaScript:
 * the page's plug-in calls go in as JSON through Capacitor's MessageHandler, and what the bridge
 * sends back is read from the scripts it evaluates on its WebView.
 */
public final class WebPage {
    private WebPage() {
    }

    /** The WebView shadow for every test (robolectric.properties): it keeps every evaluated script. */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        /**
         * One list per WebView, kept for the activity's lifetime. Callers use indexes into it, so
         * it only ever grows.
         */
        final List<String> scripts = new ArrayList<>();

        @Implementation
        @Override
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            // Recorded before delegating, so the list keeps the order of evaluation.
            scripts.add(script);
            super.evaluateJavascript(script, callback);
        }
    }

    /** Starts MainActivity (created, started, resumed) as Android does. */
    public static ActivityController<MainActivity> start() {
        return build().setup();
    }

    /** MainActivity not yet created, with the WebView package set that Capacitor checks. */
    public static ActivityController<MainActivity> build() {
        // Capacitor reads the current WebView package at startup, and Robolectric provides none
        // unless one is set.
        PackageInfo webView = new PackageInfo();
        webView.packageName = "com.google.android.webview";
        webView.versionName = "120.0.6099.0";
        ShadowWebView.setCurrentWebViewPackage(webView);
        return Robolectric.buildActivity(MainActivity.class);
    }

    /** Makes a plug-in call as the page does, then settles. */
    public static void call(MainActivity activity, String pluginId, String methodName, String callbackId, JSObject options) {
        JSObject message = new JSObject();
        message.put("callbackId", callbackId);
        message.put("pluginId", pluginId);
        message.put("methodName", methodName);
        message.put("options", options);
        // The handler Capacitor registered on its WebView under "androidBridge", the same object
        // the page posts to.
        MessageHandler handler = (MessageHandler) shadowOf(activity.getBridge().getWebView()).getJavascriptInterface("androidBridge");
        handler.postMessage(message.toString());
        settle(activity);
    }

    /** Runs Capacitor's plug-in thread and the main looper until both are idle. */
    public static void settle(MainActivity activity) {
        // Several rounds, because work on the plug-in thread can post to the main looper and the
        // reverse. Each latch task runs after the work queued ahead of it. After 5 s without it,
        // the round moves on.
        for (int round = 0; round < 3; round++) {
            CountDownLatch latch = new CountDownLatch(1);
            activity.getBridge().execute(latch::countDown);
            try {
                latch.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Every script the bridge evaluated on its WebView so far, oldest first. */
    public static List<String> scripts(MainActivity activity) {
        // Works only while RecordingWebView is the shadow configured for WebView; otherwise the
        // cast fails.
        RecordingWebView webView = Shadow.extract(activity.getBridge().getWebView());
        // The live list, not a copy: scripts evaluated later show up in it.
        return webView.scripts;
    }
}
