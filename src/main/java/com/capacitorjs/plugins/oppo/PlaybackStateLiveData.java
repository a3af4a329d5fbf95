package com.capacitorjs.plugins.oppo;

import androidx.lifecycle.LiveData;

/**
 * Process-wide holder for a pair of flags; each setter rebuilds the pair and publishes it.
 */
public final class PlaybackStateLiveData extends LiveData {
    public static final PlaybackStateLiveData instance = new PlaybackStateLiveData();
    private static FlagPair state = new FlagPair(null, null, 3, null);

    private PlaybackStateLiveData() {
        super();
    }

    public final void setFirstFlag(boolean value) {
        // Only the first flag changes; the second keeps its previous value.
        PlaybackStateLiveData.state = FlagPair.copyDefault(PlaybackStateLiveData.state, value, null, 2, null);
        i(PlaybackStateLiveData.state);
    }

    public final void setSecondFlag(boolean value) {
        PlaybackStateLiveData.state = FlagPair.copyDefault(PlaybackStateLiveData.state, null, value, 1, null);
        i(PlaybackStateLiveData.state);
    }

    public final void setSecondFlagClearingFirst(boolean value) {
        // Both flags are written at once, so observers never see the first flag still set
        // alongside the new second value.
        PlaybackStateLiveData.state = PlaybackStateLiveData.state.copy(Boolean.FALSE, value);
        i(PlaybackStateLiveData.state);
    }
}
