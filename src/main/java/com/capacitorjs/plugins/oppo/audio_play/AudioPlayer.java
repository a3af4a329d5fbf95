/*
 * Capacitor plugin that plays, registers and stops audio assets through the shared
 * AudioAssetPlayer instance. preload only records an asset's path in AudioAssetPlayer.assetPaths,
 * keyed by assetId. play and stop pass an assetId and a stopId to that player. Every method does
 * its work on the UI thread and then resolves the call.
 */
package com.capacitorjs.plugins.oppo.audio_play;

import android.content.Context;
import android.media.AudioManager;

import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;
import com.getcapacitor.annotation.Permission;

import audio.AudioAssetPlayer;

@CapacitorPlugin(
        permissions = {
                @Permission(strings = {"android.permission.MODIFY_AUDIO_SETTINGS"}),
                @Permission(strings = {"android.permission.WRITE_EXTERNAL_STORAGE"}),
                @Permission(strings = {"android.permission.READ_PHONE_STATE"}),
        }
)
public class AudioPlayer extends Plugin {
    private AudioManager audioManager;

    @Override
    public void load() {
        super.load();
        // load runs before any plugin method is called, so play can rely on audioManager being
        // set.
        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);

    }

    @PluginMethod
    public void play(PluginCall call) {
        // Volume changes and playback are done on the UI thread; the call is resolved once playback
        // has started.
        getActivity().runOnUiThread(() -> {
            int streamMax = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // Each play call first raises the music stream to its maximum volume, with the
            // FLAG_PLAY_SOUND flag.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, streamMax, AudioManager.FLAG_PLAY_SOUND);
            var assetId = call.getString("assetId");
            var stopId = call.getString("stopId");
            var times = call.getInt("times", 1);
            // A missing or negative times falls back to 1. Zero is kept, so nothing plays but the
            // call still resolves.
            if (times == null || times < 0) {
                times = 1;
            }
            // play is called once per repeat, so times 3 makes three calls with the same assetId
            // and stopId.
            for (var i = 0; i<times ; i++){
                AudioAssetPlayer.getInstance().play(getContext(), assetId, stopId);
            }
            call.resolve();
        });
    }

    @PluginMethod
    public void preload(PluginCall call) {
        getActivity().runOnUiThread(() -> {
            var assetId = call.getString("assetId");
            var assetPath = call.getString("assetPath");
            // Nothing is loaded here. Only the assetId to path entry is stored for the player to
            // use later.
            AudioAssetPlayer.assetPaths.put(assetId, assetPath);
            call.resolve();
        });
    }


    @PluginMethod
    public void stop(PluginCall call) {
        getActivity().runOnUiThread(() -> {
            var assetId = call.getString("assetId");
            var stopId = call.getString("stopId");
            AudioAssetPlayer.getInstance().stop(assetId, stopId);
            call.resolve();
        });
    }
}
