/*
 * attach() must run first: it adds the video view to the web view's parent, wires the player
 * callbacks to the shared playback state and sets the raw resource, which starts playing once
 * prepared. pause() and hide() act only while a view is held. hide() clears the field before
 * stopping, so a second hide() or a later pause() does nothing.
 */
package splash

import android.app.Activity
import android.net.Uri
import android.view.ViewGroup
import android.widget.VideoView
import com.capacitorjs.plugins.oppo.PlaybackStateLiveData
import com.getcapacitor.Bridge
import com.quatetec.merchant.R

/**
 * Shows the start-up video full screen over the bridge's web view and reports its playback to
 * PlaybackStateLiveData, whose observer in MainActivity decides when the splash goes.
 */
class SplashScreenManager {
    private var videoView: VideoView? = null

    fun attach(activity: Activity, bridge: Bridge) {
        val view = VideoView(activity)
        videoView = view
        (bridge.webView.parent as ViewGroup).addView(
            view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        )
        view.setOnPreparedListener {
            view.start()
            PlaybackStateLiveData.instance.setPlayingClearingCompleted(true)
        }
        view.setOnCompletionListener {
            PlaybackStateLiveData.instance.setCompleted(true)
            PlaybackStateLiveData.instance.setPlaying(false)
        }
        view.setOnErrorListener { _, _, _ ->
            PlaybackStateLiveData.instance.setPlaying(false)
            // Returning true marks the error as handled, so VideoView shows no error dialog of its
            // own and does not call the completion listener.
            true
        }
        view.setVideoURI(Uri.parse("android.resource://${activity.packageName}/${R.raw.splash}"))
    }

    fun pause() {
        val view = videoView ?: return
        view.pause()
        PlaybackStateLiveData.instance.setPlaying(false)
    }

    fun hide() {
        val view = videoView ?: return
        videoView = null
        view.stopPlayback()
        (view.parent as? ViewGroup)?.removeView(view)
    }
}
