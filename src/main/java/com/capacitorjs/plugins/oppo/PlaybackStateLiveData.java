package com.capacitorjs.plugins.oppo;

import androidx.lifecycle.LiveData;

/**
 * Process-wide holder for a pair of flags; each setter rebuilds the pair and publishes it.
 */
public final class PlaybackStateLiveData extends LiveData<PlaybackState> {
    public static final PlaybackStateLiveData instance = new PlaybackStateLiveData();
    private static PlaybackState state = new PlaybackState(null, null);

    private PlaybackStateLiveData() {
        super();
    }

    public final void setFirstFlag(boolean value) {
        // Only the first flag changes; the second keeps its previous value.
        PlaybackStateLiveData.state = PlaybackStateLiveData.state.copy(value, PlaybackStateLiveData.state.getPlaying());
        setValue(PlaybackStateLiveData.state);
    }

    public final void setSecondFlag(boolean value) {
        PlaybackStateLiveData.state = PlaybackStateLiveData.state.copy(PlaybackStateLiveData.state.getCompleted(), value);
        setValue(PlaybackStateLiveData.state);
    }

    public final void setSecondFlagClearingFirst(boolean value) {
        // Both flags are written at once, so observers never see the first flag still set
        // alongside the new second value.
        PlaybackStateLiveData.state = PlaybackStateLiveData.state.copy(Boolean.FALSE, value);
        setValue(PlaybackStateLiveData.state);
    }
}
