/*
 * Shows the picture named by the "image" intent extra, applies a fixed beautify effect on request,
 * lets the user switch between the original and the result, and returns the chosen file's path.
 * onCreate decodes a bitmap scaled to the screen width and saves it on a background thread, which
 * later fills originalPath. It then binds the views and registers the effects. A beautify click
 * sets beautifyPending and requests a GL frame, and onDrawFrame on the GL thread runs runBeautify.
 * runBeautify renders the saved original, stores the result and posts the display switch back to
 * the UI thread. outputPath names the file that save returns and stays null until a file exists.
 */
package com.capacitorjs.plugins.oppo.camera

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.opengl.GLSurfaceView
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout

import com.capacitorjs.plugins.oppo.R
import com.meicam.effect.sdk.NvsEffectSdkContext
import com.meicam.sdk.NvsRational
import com.veltatix.nveffectkit.NveEffectKit
import com.veltatix.nveffectkit.render.NveImageBuffer
import com.veltatix.nveffectkit.render.NveRenderConfig
import com.veltatix.nveffectkit.render.NveRenderInput
import com.veltatix.nveffectkit.render.NveSize
import com.veltatix.nveffectkit.render.enumeration.NveFormatType
import com.veltatix.nveffectkit.render.enumeration.NveRenderError

import util.ActivityTracker
import util.BitmapHelper
import util.DimensionUtils
import util.ExitDialogFragment
import util.SessionTracker

import java.nio.ByteBuffer

import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10

class BeautifyPictureActivity : androidx.appcompat.app.AppCompatActivity() {
    private var imageView: ImageView? = null
    private var glView: GLSurfaceView? = null
    private var beautifyButton: View? = null
    private var cancelButton: View? = null

    /**
     * Set on the UI thread by the beautify click and read on the GL thread in onDrawFrame, so a
     * redrawn frame renders only while a request is open.
     */
    private var beautifyPending = false
    /**
     * Caches the rendered result. Once it is non-null, runBeautify returns at once and the
     * beautify button only swaps the displayed image.
     */
    private var beautifiedBitmap: Bitmap? = null

    private var originalPath: String? = null
    private var beautifiedPath: String? = null
    private var outputPath: String? = null
    private var originalBitmap: Bitmap? = null
    private var screenWidth = 0
    private var screenHeight = 0

    /**
     * Reads 4 bytes per pixel in row-major order and uses the first three as R, G and B, ignoring
     * the fourth; bs must hold at least width*height*4 bytes. For example, pixel (j=2, i=1) in a
     * 10-pixel-wide image starts at (1*10+2)*4 = 48. RGB_565 keeps 5, 6 and 5 bits of the colour
     * channels.
     */
    private fun buildBitmapFromRgba(bs: ByteArray, width: Int, height: Int): Bitmap {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565)
        for (i in 0 until height) {
            for (j in 0 until width) {
                val next = (i * width + j) * 4
                val r = bs[next].toInt() and 0xFF
                val g = bs[next + 1].toInt() and 0xFF
                val b = bs[next + 2].toInt() and 0xFF
                bitmap.setPixel(j, i, Color.rgb(r, g, b))
            }
        }
        return bitmap
    }

    private fun runBeautify() {
        if (originalBitmap == null) return
        if (beautifiedBitmap != null) return
        val path = originalPath ?: return
        // The input is decoded again from the saved original file rather than taken from
        // originalBitmap, so the render works on the saved image's size.
        val src = BitmapHelper.decodeBitmap(path, contentResolver) ?: return
        val renderInput = NveRenderInput()
        renderInput.pixelFormat = NveFormatType.VIDEO_FRAME_PIXEL_FROMAT_RGBA.type
        renderInput.config = NveRenderConfig()
            .setRenderMode(NveRenderConfig.NveRenderMode.BUFFER_BUFFER)
            .build()
        val inputBuffer = NveImageBuffer()
        // Sized at 4 bytes per pixel; a 1080x1440 source needs 6,220,800 bytes.
        val byteBuffer = ByteBuffer.allocate(src.width * src.height * 4)
        src.copyPixelsToBuffer(byteBuffer)
        val width = src.width
        val height = src.height
        src.recycle()
        inputBuffer.setData(byteBuffer.array())
        inputBuffer.setSize(NveSize(width, height))
        renderInput.imageBuffer = inputBuffer
        // The render runs synchronously on the calling thread, which is the GL thread when called
        // from onDrawFrame.
        val output = NveEffectKit.getInstance().renderEffect(renderInput)
        Log.d(TAG, "output code:" + output.errorCode)
        if (NveRenderError.NO_ERROR == output.errorCode) {
            val imageBuffer = output.imageBuffer
            if (imageBuffer != null) {
                val rgba = imageBuffer.data
                if (rgba != null) {
                    // The output is read with the input's width and height, so the rendered buffer
                    // is expected to keep the source dimensions.
                    val bitmap = buildBitmapFromRgba(rgba, width, height)
                    try {
                        val file = BitmapHelper.saveBitmapToFile(bitmap, this, "beautify_file_name.jpg")
                        // If no file comes back, beautifiedPath stays null, the result is still
                        // shown, and save then has nothing to return.
                        if (file != null) beautifiedPath = file.absolutePath
                        beautifiedBitmap = bitmap
                        // runBeautify runs on the GL thread, so the view changes are posted to the
                        // UI thread.
                        beautifyButton?.post { showBeautifiedImage(this) }
                    } catch (t: Throwable) {
                    }
                }
            }
        }
        // Releases the kit's output on every path once the result has been read or skipped.
        NveEffectKit.getInstance().recycleOutput(output)
        // Cleared after the render, even when it fails, so later frames do not render again; on
        // failure the loading dialog is closed and the original stays shown.
        beautifyPending = false
        if (beautifiedBitmap == null) beautifyButton?.post { LoadingDialogFragment.dismiss(supportFragmentManager) }
    }

    /**
     * Registers two effects in order, a basic adjustment and then a sharpen, with a 4:3 aspect
     * ratio. This must run before any render, and onDestroy tears the kit down.
     */
    private fun initEffectKit() {
        NveEffectKit.getInstance().init(this, "assets:/LICENSE_FILE_PLACEHOLDER.lic")
        NveEffectKit.getInstance().initialize()
        val aspectRatio = NvsRational(4, 3)
        var nvsEffect = NvsEffectSdkContext.getInstance().createVideoEffect("BasicImageAdjust", aspectRatio)
        nvsEffect.setFloatVal("Saturation", 0.3)
        nvsEffect.setFloatVal("Brightness", 0.3)
        nvsEffect.setFloatVal("Contrast", 0.1)
        NveEffectKit.getInstance().addEffect(nvsEffect)
        nvsEffect = NvsEffectSdkContext.getInstance().createVideoEffect("Sharpen", aspectRatio)
        nvsEffect.setFloatVal("Amount", 0.5)
        NveEffectKit.getInstance().addEffect(nvsEffect)
    }

    private fun setupGlView() {
        // Requests an OpenGL ES 3 context; this has to be set before setRenderer.
        glView?.setEGLContextClientVersion(3)
        glView?.setRenderer(object : GLSurfaceView.Renderer {
            override fun onSurfaceCreated(gl10: GL10, eGLConfig: EGLConfig) {
            }

            override fun onSurfaceChanged(gl10: GL10, width: Int, height: Int) {
            }

            // The effect is rendered on the GL thread after requestRender()
            override fun onDrawFrame(gl10: GL10) {
                if (beautifyPending) {
                    runBeautify()
                }
            }
        })
        // Frames are drawn only on requestRender or surface events, and beautifyPending makes any
        // frame without an open request do nothing.
        glView?.renderMode = GLSurfaceView.RENDERMODE_WHEN_DIRTY
    }

    /**
     * Back does not close the screen directly; the confirm result registered in bindViews finishes
     * it.
     */
    override fun onBackPressed() {
        ExitDialogFragment().show(supportFragmentManager, "AlertDialogFragment")
    }

    override fun onCreate(bundle: Bundle?) {
        ActivityTracker.register(this)
        super.onCreate(bundle)
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
        setContentView(R.layout.activity_beautify_picture)
        val windowManager = application.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val metrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metrics)
        screenHeight = metrics.heightPixels
        screenWidth = metrics.widthPixels
        val extra = intent.getStringExtra("image")
        if (extra != null) {
            // The bitmap is decoded scaled to the screen width, so it fits the display.
            val bitmap = BitmapHelper.decodeScaled(extra, contentResolver, screenWidth)
            if (bitmap != null) {
                // Saving happens off the UI thread; until it completes originalPath is null and
                // the beautify and save clicks do nothing.
                Thread { saveOriginalFile(this, bitmap) }.start()
            }
            originalBitmap = bitmap
        }
        val originBitmap = originalBitmap
        // Without a decodable picture there is nothing to edit, so the activity closes before any
        // view or effect setup.
        if (originBitmap == null) {
            finish()
            return
        }
        bindViews()
        initEffectKit()
        val bitmapW = originBitmap.width
        val bitmapH = originBitmap.height
        // Places both buttons below the displayed image. A wide bitmap is shown at screen width,
        // so its displayed height is scaled. For example, a 1080x2340 screen and a 1440x1920
        // bitmap give a height of 1080*1920/1440 = 1440. If 144dp is 432px, the margin is
        // (2340-(1440+432))/2 = 234, which is kept because it is above the 180 floor.
        if (bitmapW > screenWidth) {
            val bitmapHeight = screenWidth * bitmapH / bitmapW
            val marginBottom = ((this.screenHeight - (bitmapHeight + DimensionUtils.dpToPx(144, application))) / 2).coerceAtLeast(180)
            (beautifyButton?.getLayoutParams() as? ConstraintLayout.LayoutParams)?.apply {
                this.bottomMargin = marginBottom
                beautifyButton?.setLayoutParams(this)
            }
            (cancelButton?.getLayoutParams() as? ConstraintLayout.LayoutParams)?.apply {
                this.bottomMargin = marginBottom
                cancelButton?.setLayoutParams(this)
            }
        } else {
            // A bitmap no wider than the screen is shown at its own height, so bitmapH is used
            // unscaled.
            val marginBottom = ((this.screenHeight - (bitmapH + DimensionUtils.dpToPx(144, application))) / 2).coerceAtLeast(180)
            (beautifyButton?.getLayoutParams() as? ConstraintLayout.LayoutParams)?.apply {
                this.bottomMargin = marginBottom
                beautifyButton?.setLayoutParams(this)
            }
            (cancelButton?.getLayoutParams() as? ConstraintLayout.LayoutParams)?.apply {
                this.bottomMargin = marginBottom
                cancelButton?.setLayoutParams(this)
            }
        }
        SessionTracker.reportOpen()
    }

    override fun onDestroy() {
        // Failures while tearing down the kit are ignored so that the bitmaps are still recycled
        // and super.onDestroy still runs.
        try {
            NveEffectKit.getInstance().destroy()
        } catch (t: Throwable) {
        }
        originalBitmap?.recycle()
        beautifiedBitmap?.recycle()
        this.originalBitmap = null
        this.beautifiedBitmap = null
        super.onDestroy()
    }

    private fun bindViews() {
        imageView = findViewById(R.id.image)
        glView = findViewById(R.id.GLView)
        beautifyButton = findViewById(R.id.beautify_btn)
        cancelButton = findViewById(R.id.beautify_cancel_btn)
        val backButton = findViewById<View>(R.id.back_btn)
        backButton.setOnClickListener {
            ExitDialogFragment().show(supportFragmentManager, "AlertDialogFragment")
        }
        // Fired by the exit confirmation dialog; it records the exit and closes without setting a
        // result.
        supportFragmentManager.setFragmentResultListener("KEY_CLICK_CONFIRM", this) { _, _ ->
            SessionTracker.reportExit()
            finish()
        }
        imageView?.setImageBitmap(originalBitmap)
        beautifyButton?.setVisibility(View.VISIBLE)
        cancelButton?.setVisibility(View.GONE)
        beautifyButton?.setOnClickListener {
            // Ignored until the background save has set originalPath, which runBeautify also needs
            // as its source.
            if (originalPath != null) {
                if (beautifiedBitmap != null) {
                    imageView?.setImageBitmap(beautifiedBitmap)
                    beautifyButton?.setVisibility(View.GONE)
                    cancelButton?.setVisibility(View.VISIBLE)
                    outputPath = beautifiedPath
                } else {
                    beautifyPending = true
                    glView?.requestRender()
                    // The loading dialog is dismissed either by showBeautifiedImage or, on
                    // failure, at the end of runBeautify.
                    LoadingDialogFragment.show(supportFragmentManager)
                }
                SessionTracker.reportClick(resources.getString(R.string.oppo_plugin_beautify_set))
            }
        }
        cancelButton?.setOnClickListener {
            imageView?.setImageBitmap(originalBitmap)
            beautifyButton?.setVisibility(View.VISIBLE)
            cancelButton?.setVisibility(View.GONE)
            // Switches the returned file back to the original, so save returns the unbeautified
            // picture.
            outputPath = originalPath
            SessionTracker.reportClick(resources.getString(R.string.oppo_plugin_beautify_cancel))
        }
        val saveButton = findViewById<View>(R.id.save_btn)
        saveButton.setOnClickListener { view ->
            // Nothing happens while there is no file to return: the original is still being saved,
            // or the beautified file could not be written.
            if (outputPath == null) return@setOnClickListener
            val intent = Intent()
            intent.putExtra("format", "webp")
            intent.putExtra("OUT_FILE_STRING", outputPath)
            setResult(RESULT_OK, intent)
            // Reports true only when the file being returned is the beautified one.
            SessionTracker.reportSave(outputPath == beautifiedPath)
            finish()
        }
        setupGlView()
    }

    companion object {
        private const val TAG = "BeautifyPictureActivity"

        /**
         * Runs on the UI thread through the post in runBeautify. It performs the same switch as a
         * beautify click on a cached result and then closes the loading dialog.
         */
        private fun showBeautifiedImage(activity: BeautifyPictureActivity) {
            activity.imageView?.setImageBitmap(activity.beautifiedBitmap)
            activity.beautifyButton?.setVisibility(View.GONE)
            activity.cancelButton?.setVisibility(View.VISIBLE)
            activity.outputPath = activity.beautifiedPath
            LoadingDialogFragment.dismiss(activity.supportFragmentManager)
        }

        /**
         * Runs on a background thread. If saving fails or returns no file, originalPath stays null
         * and the activity is closed on the UI thread. On success, outputPath defaults to the
         * original so that save can return it.
         */
        private fun saveOriginalFile(activity: BeautifyPictureActivity, bitmap: Bitmap) {
            var path: String? = null
            try {
                val file = BitmapHelper.saveBitmapToFile(bitmap, activity, "origin_file_name.jpg")
                if (file != null) {
                    path = file.absolutePath
                }
            } catch (t: Throwable) {
            }
            activity.originalPath = path
            if (activity.originalPath == null) {
                activity.runOnUiThread { closeActivity(activity) }
            } else {
                activity.outputPath = activity.originalPath
            }
        }

        private fun closeActivity(activity: BeautifyPictureActivity) {
            activity.finish()
        }
    }
}
