package com.capacitorjs.plugins.oppo;

import androidx.lifecycle.LiveData;

/**
 * Process-wide holder for the splash's playback state; each setter rebuilds the state and
 * publishes it.
 */
public final class PlaybackStateLiveData extends LiveData<PlaybackState> {
    public static final PlaybackStateLiveData instance = new PlaybackStateLiveData();
    private static PlaybackState state = new PlaybackState(null, null);

    private PlaybackStateLiveData() {
        super();
    }

    public final void setCompleted(boolean value) {
        // Only completed changes; playing keeps its previous value.
        state = state.copy(value, state.getPlaying());
        setValue(state);
    }

    public final void setPlaying(boolean value) {
        state = state.copy(state.getCompleted(), value);
        setValue(state);
    }

    public final void setPlayingClearingCompleted(boolean value) {
        // Both flags are written at once, so observers never see completed still set alongside
        // the new playing value.
        state = state.copy(Boolean.FALSE, value);
        setValue(state);
    }
}
