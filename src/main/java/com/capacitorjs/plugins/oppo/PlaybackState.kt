package com.capacitorjs.plugins.oppo

/**
 * The splash video's playback: whether it has completed and whether it is playing; null until the
 * splash reports it.
 */
data class PlaybackState(val completed: Boolean?, val playing: Boolean?)
