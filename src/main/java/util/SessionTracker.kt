package util

import com.capacitorjs.plugins.oppo.SessionIds
import com.getcapacitor.Bridge
import com.getcapacitor.JSObject

/**
 * Reports the camera/beautify funnel to the web page. Every event is the same window event,
 * carrying the event's name, its value where it has one, and the session id.
 */
object SessionTracker {
    private const val EVENT_NAME = "beautifyCameraTracking"

    /**
     * Until attach() is called, report() builds each event and then drops it.
     */
    private var bridge: Bridge? = null

    fun attach(bridge: Bridge) {
        this.bridge = bridge
    }

    fun onCameraOpened() = report("camera_opened")

    fun onCaptureClicked() = report("capture")

    fun markPickFinished() = report("pick_finished")

    fun markBeautifyOpened() = report("beautify_opened")

    fun markNoImagePicked(fromPage: String) = report("no_image_picked", fromPage)

    fun reportOpen() = report("open")

    fun reportClick(label: String) = report("click", label)

    fun reportSave(beautified: Boolean) = report("save", beautified)

    fun reportExit() = report("exit")

    private fun report(event: String, value: Any? = null) {
        val data = JSObject()
        data.put("event", event)
        // A missing value leaves the key out entirely rather than sending null.
        if (value != null) {
            data.put("value", value)
        }
        // The session id is read at every report, so each event carries its current value.
        data.put("session_id", SessionIds.sessionId)
        bridge?.triggerWindowJSEvent(EVENT_NAME, data.toString())
    }
}
