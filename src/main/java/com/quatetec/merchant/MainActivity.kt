/*
 * Hosts the web app in a Capacitor bridge activity and lets a long press on an image in the
 * WebView save that image to the device. The save path runs from handleLongClick, through a
 * permission request on older Android, to saveImageToGallery and downloadImage. Each outcome
 * reaches the page as a window event named saveImageToGallery whose result_code is 0, 2, 3, 4 or
 * 5. Splash hiding is driven by PlaybackStateLiveData.
 */
package com.quatetec.merchant

import android.Manifest
import android.app.ActivityManager
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Process
import android.util.Base64
import android.view.View
import android.webkit.WebView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.capacitorjs.plugins.oppo.ImageSaver
import com.capacitorjs.plugins.oppo.PlaybackState
import com.capacitorjs.plugins.oppo.PlaybackStateLiveData
import com.capacitorjs.plugins.oppo.audio_play.AudioPlayer
import com.capacitorjs.plugins.oppo.camera.BeautifyCameraPlugin
import com.getcapacitor.BridgeActivity
import com.getcapacitor.BridgeWebChromeClient
import com.getcapacitor.JSObject
import splash.SplashScreenManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.ByteArrayInputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import kotlin.system.exitProcess

class MainActivity : BridgeActivity(), View.OnLongClickListener {

    private val mGoogleUpdate = GoogleUpdate()
    private val mSplashScreenManager = SplashScreenManager()
    /**
     * Kept as one field so removeCallbacks can match the same instance later, which leaves at most
     * one hide pending.
     */
    private val splashHideRunnable = Runnable { mSplashScreenManager.hide() }

    /**
     * Accepts two URL forms: for data:image URLs, the text after the first comma is Base64-decoded
     * into memory; for any URL starting with "http", a stream is opened over HttpURLConnection.
     * Any other scheme, or any exception, yields null, and the caller must close the returned
     * stream.
     */
    private suspend fun downloadImage(imageUrl: String): InputStream? {
        return withContext(Dispatchers.IO) {
            try {
                if (imageUrl.startsWith("data:image")) {
                    val splitIndex = imageUrl.indexOf(',')
                    val dataString = imageUrl.substring(splitIndex + 1)
                    val imageData = Base64.decode(dataString, Base64.DEFAULT)
                    ByteArrayInputStream(imageData)
                } else if (imageUrl.startsWith("http")) {
                    val url = URL(imageUrl)
                    val connection = url.openConnection() as HttpURLConnection
                    connection.doInput = true
                    connection.connect()
                    connection.inputStream
                } else {
                    null
                }
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
    }


    /**
     * Despite its name, this finishes and removes the first app task. It returns true only if that
     * call did not throw, and false when there are no tasks. Every read of isTaskRoot, including
     * the property syntax in onDestroy, performs this.
     */
    override fun isTaskRoot(): Boolean {
        val am = getSystemService(ACTIVITY_SERVICE) as ActivityManager
        val appTasks = am.appTasks
        if (appTasks.size > 0) {
            val task = appTasks[0]
            try {
                task.finishAndRemoveTask()
                return true
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return false
    }

    override fun onDestroy() {
        super.onDestroy()
        // Reading isTaskRoot here closes the task as a side effect, so the process is killed
        // whenever an app task exists.
        if (isTaskRoot) {
            // reset environment
            Process.killProcess(Process.myPid())

            // exit process
            exitProcess(0)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Capacitor loads the registered plug-ins when the bridge starts in super.onCreate.
        registerPlugin(BeautifyCameraPlugin::class.java)
        registerPlugin(AudioPlayer::class.java)
        super.onCreate(savedInstanceState)
        // The bridge and its WebView exist only after super.onCreate, so the listener, update and
        // splash setup must come after it.
        bridge.webView.setOnLongClickListener(this)
        mGoogleUpdate.onCreate(this)
        initSplashScreen()
        initWebChromeClient()
    }

    override fun onResume() {
        super.onResume()
        mGoogleUpdate.onResume()
    }

    /**
     * Returning false leaves the event unconsumed, so the WebView's own long-press handling still
     * runs.
     */
    override fun onLongClick(v: View): Boolean {
        handleLongClick(v)
        return false
    }

    private fun handleLongClick(v: View) {
        // 判断是 WebView 还是其他浏览器
        if (v is WebView) {
            val result: WebView.HitTestResult = v.hitTestResult

            // 判断是否图片
            if (result.type == WebView.HitTestResult.IMAGE_TYPE) {
                // For IMAGE_TYPE, extra holds the image URL. orEmpty turns null into "", which the
                // next check rejects.
                val imageUrl: String = result.extra.orEmpty()
                if (imageUrl.isNullOrEmpty()) {
                    return
                }
                if (imageUrl.contains("localhost")) {
                    return
                }
                // Only below Android 10 is the write permission required. When it is missing, the
                // request is made and this press ends without saving; onRequestPermissionsResult
                // only reports code 4 or 5.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && ContextCompat.checkSelfPermission(
                        this, Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    ActivityCompat.requestPermissions(
                        this,
                        arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                        REQUEST_CODE_SAVE_IMAGE
                    )
                    return
                }
                this.saveImageToGallery(imageUrl)
            }
        }
    }

    private fun initSplashScreen() {
        mSplashScreenManager.attach(this, bridge)
        // The observer follows the activity lifecycle. The explicit == true and == false checks
        // mean that null fields match neither branch.
        PlaybackStateLiveData.instance.observe(this, Observer<PlaybackState> {
            if (it.completed == true && it.playing == false) {
                mSplashScreenManager.hide()
                mGoogleUpdate.checkAndUpdate()
                supportFragmentManager.setFragmentResult(NOTIFY_COLD_STARTUP, Bundle.EMPTY)
            } else if (it.playing == false) {
                // Removing before posting restarts the 5000 ms timer on each stopped state, so the
                // hide runs 5 s after the last one.
                bridge.webView.removeCallbacks(splashHideRunnable)
                bridge.webView.postDelayed(splashHideRunnable, 5000)
            }
        })
    }

    private fun initWebChromeClient() {
        bridge.webView.webChromeClient = BridgeWebChromeClient(bridge)
    }

    override fun onPause() {
        super.onPause()
        mSplashScreenManager.pause()
    }

    /**
     * The directory check runs on the calling thread and sends code 2 if the directory cannot be
     * created. The download and save run on GlobalScope, which is not tied to this activity's
     * lifecycle. Only IOException is caught there.
     */
    private fun saveImageToGallery(imageUrl: String) {

        val picturesDir =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        if (!picturesDir.exists()) {
            if (!picturesDir.mkdirs()) {
                bridge.triggerWindowJSEvent(
                    SAVE_IMAGE_TO_GALLERY, JSObject().put(KEY_RESULT_CODE, "2").toString()
                )
                return
            }
        }

        // A millisecond timestamp is used as the name, so two saves in the same millisecond get
        // the same name.
        val imageName = "${System.currentTimeMillis()}.png"
        GlobalScope.launch {
            try {
                val inputStream: InputStream? = downloadImage(imageUrl)
                // Code 3 means no stream could be obtained, whether from an unsupported scheme, a
                // decode error or a connection error.
                if (inputStream == null) {
                    bridge.triggerWindowJSEvent(
                        SAVE_IMAGE_TO_GALLERY, JSObject().put(KEY_RESULT_CODE, "3").toString()
                    )
                    return@launch
                }
                // use closes the stream even if saveStream throws.
                val file = inputStream.use {
                    ImageSaver.saveStream(it, this@MainActivity, imageName, null)
                }
                // When saveStream returns null the page is told of an I/O failure ("2").
                if (file != null) {
                    bridge.triggerWindowJSEvent(
                        SAVE_IMAGE_TO_GALLERY, JSObject().put(KEY_RESULT_CODE, "0").toString()
                    )
                } else {
                    bridge.triggerWindowJSEvent(SAVE_IMAGE_TO_GALLERY, JSObject().put(KEY_RESULT_CODE, "2").toString())
                }
            } catch (e: IOException) {
                bridge.triggerWindowJSEvent(SAVE_IMAGE_TO_GALLERY, JSObject().put(KEY_RESULT_CODE, "2").toString())
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the save-image request is handled; other request codes fall through with no event.
        when (requestCode) {
            REQUEST_CODE_SAVE_IMAGE -> {
                val value: JSObject
                // An empty grantResults array counts as denied (code 4); a granted permission
                // sends code 5.
                if (grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    value = JSObject().put(KEY_RESULT_CODE, "4")
                } else {
                    value = JSObject().put(KEY_RESULT_CODE, "5")
                }
                bridge.triggerWindowJSEvent(SAVE_IMAGE_TO_GALLERY, value.toString())
            }
        }
    }

    companion object {
        /**
         * Result key posted on supportFragmentManager once playback has completed and stopped.
         */
        private const val NOTIFY_COLD_STARTUP = "NOTIFY_COLD_STARTUP"
        /**
         * Request code that ties the permission result back to the long-press save.
         */
        private const val REQUEST_CODE_SAVE_IMAGE = 100

        private const val KEY_RESULT_CODE = "result_code"
        private const val SAVE_IMAGE_TO_GALLERY = "saveImageToGallery"
    }
}
