/*
 * Drives the page's AudioPlayer methods through WebPage.call on a started MainActivity. Each
 * shadow media player is recorded as it is created, so a test can inspect the newest one and count
 * how many the plug-in made. Before every test the asset is registered and preloaded under id
 * "tone", and play() always adds stopId "s". Time moves only when idle() advances the main looper,
 * so player states are checked at chosen moments.
 */
package com.capacitorjs.plugins.oppo.audio_play;

import static android.media.AudioManager.STREAM_MUSIC;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.os.Looper;

import com.getcapacitor.JSObject;
import com.quatetec.merchant.MainActivity;
import com.quatetec.merchant.WebPage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

// The page's AudioPlayer calls, with the shadow player playing the 300 ms placeholder tone.
@RunWith(RobolectricTestRunner.class)
public class AudioPlayerTest {
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    private MainActivity activity;
    private DataSource tone;

    @Before
    public void preloadTone() throws Exception {
        activity = WebPage.start().get();
        try (AssetFileDescriptor fd = activity.getAssets().openFd("public/tone.wav")) {
            tone = DataSource.toDataSource(fd);
        }
        // MediaInfo takes a duration and a preparation delay; a zero delay lets the player prepare
        // at once.
        ShadowMediaPlayer.addMediaInfo(tone, new MediaInfo(300, 0));
        // Collects each shadow as its player is created, so players.size() is the number of
        // players the plug-in made.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        call("preload", new JSObject().put("assetId", "tone").put("assetPath", "tone.wav"));
    }

    private void call(String method, JSObject options) {
        WebPage.call(activity, "AudioPlayer", method, method, options);
    }

    private ShadowMediaPlayer play(JSObject options) {
        call("play", options.put("assetId", "tone").put("stopId", "s"));
        // The newest player is the one this play started, provided it created one.
        return players.get(players.size() - 1);
    }

    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void timesTwoPlaysTheToneTwiceBackToBackAtFullMusicVolume() {
        AudioManager audio = activity.getSystemService(AudioManager.class);
        // Setting the volume to zero first means the next assertion proves that play raised the
        // music stream to its maximum.
        audio.setStreamVolume(STREAM_MUSIC, 0, 0);
        ShadowMediaPlayer player = play(new JSObject().put("times", 2));
        assertEquals(audio.getStreamMaxVolume(STREAM_MUSIC), audio.getStreamVolume(STREAM_MUSIC));
        assertEquals(tone, player.getDataSource());
        assertEquals(State.STARTED, player.getState());
        // Two 300 ms runs on one player: after 450 ms the second run is 150 ms in, and at 600 ms
        // it has ended. There is still only one player, so the repeat reuses it.
        idle(450);
        assertEquals(State.STARTED, player.getState());
        assertEquals(150, player.getCurrentPositionRaw());
        idle(150);
        assertEquals(State.END, player.getState());
        assertEquals(1, players.size());
    }

    @Test
    public void stopEndsThePlayAndDropsTheQueue() {
        ShadowMediaPlayer player = play(new JSObject().put("times", 3));
        idle(100);
        call("stop", new JSObject().put("assetId", "tone").put("stopId", "s"));
        assertEquals(State.END, player.getState());
        // This is past the 900 ms that three runs would take. There is still one player, so no
        // queued run starts after stop.
        idle(1000);
        assertEquals(1, players.size());
        for (String method : new String[] {"preload", "play", "stop"}) {
            // Each call answered the page with success true under its own callback id.
            assertTrue(method, WebPage.scripts(activity).stream()
                    .anyMatch(js -> js.contains("\"callbackId\":\"" + method + "\"") && js.contains("\"success\":true")));
        }
    }

    @Test
    public void timesZeroOrAnUnknownIdPlaysNothing() {
        call("play", new JSObject().put("assetId", "tone").put("stopId", "s").put("times", 0));
        call("play", new JSObject().put("assetId", "unknown").put("stopId", "s"));
        idle(1000);
        // Neither call creates a player.
        assertEquals(0, players.size());
    }

    @Test
    public void missingOrNegativeTimesPlaysOnce() {
        for (JSObject options : new JSObject[] {new JSObject(), new JSObject().put("times", -1)}) {
            ShadowMediaPlayer player = play(options);
            assertEquals(State.STARTED, player.getState());
            idle(300);
            assertEquals(State.END, player.getState());
        }
        // Each pass makes its own player, which ends after a single 300 ms run.
        assertEquals(2, players.size());
    }
}
