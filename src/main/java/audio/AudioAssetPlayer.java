package audio;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Plays the web app's sound assets once each; plays asked for the same ids while one is running
 * wait and follow it.
 */
public class AudioAssetPlayer {
    // assetId -> path of the sound as the web app sees it, i.e. relative to assets/public.
    public static final Map<String, String> assetPaths = new HashMap<>();
    private static final AudioAssetPlayer instance = new AudioAssetPlayer();
    private final Map<String, MediaPlayer> players = new HashMap<>();
    // Plays left for each running pair of ids, the running one included.
    private final Map<String, Integer> playsLeft = new HashMap<>();

    public static AudioAssetPlayer getInstance() {
        return instance;
    }

    /**
     * The key is the pair of ids. A repeat call for the same pair while it plays adds one more
     * run; a different stopId plays alongside.
     */
    public void play(Context context, String assetId, String stopId) {
        String path = assetPaths.get(assetId);
        // Ids missing from assetPaths are ignored.
        if (path == null) {
            return;
        }
        String key = assetId + "/" + stopId;
        if (players.containsKey(key)) {
            playsLeft.put(key, playsLeft.get(key) + 1);
            return;
        }
        MediaPlayer player = new MediaPlayer();
        // For example, path "sounds/a.mp3" opens "public/sounds/a.mp3".
        try (AssetFileDescriptor fd = context.getAssets().openFd("public/" + path)) {
            player.setDataSource(fd);
            player.prepare();
        } catch (IOException e) {
            // On a failed open or prepare, the player is released and nothing is recorded for the
            // key.
            player.release();
            return;
        }
        players.put(key, player);
        playsLeft.put(key, 1);
        player.setOnCompletionListener(mp -> {
            int left = playsLeft.get(key) - 1;
            if (left > 0) {
                // Starting a completed player plays it again from the beginning.
                playsLeft.put(key, left);
                mp.start();
            } else {
                stop(assetId, stopId);
            }
        });
        player.start();
    }

    /**
     * Also drops any repeats still pending. A pair that isn't playing is a no-op.
     */
    public void stop(String assetId, String stopId) {
        String key = assetId + "/" + stopId;
        playsLeft.remove(key);
        MediaPlayer player = players.remove(key);
        if (player != null) {
            player.stop();
            player.release();
        }
    }
}
