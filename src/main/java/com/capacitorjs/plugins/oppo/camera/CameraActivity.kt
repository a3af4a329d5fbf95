/*
 * Runs a full-screen Camera2 capture screen. Once the TextureView surface is ready, the camera
 * matching cameraFacing is opened. Its callback builds a capture session aimed at both the preview
 * surface and a YUV ImageReader, and the session callback starts a repeating preview. Tapping the
 * capture button stops the preview and sends one still request to the reader; the reader's
 * listener writes the frame to a cache file and launches BeautifyPictureActivity with its path. A
 * RESULT_OK from that screen is forwarded as this activity's result. The camera is released in
 * onPause and reopened in onResume.
 */
package com.capacitorjs.plugins.oppo.camera

import android.content.Intent
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.graphics.RectF
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CaptureRequest
import android.media.ImageReader
import android.os.Bundle
import android.util.Log
import android.util.Size
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.ImageView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.capacitorjs.plugins.oppo.R
import util.ActivityTracker
import util.BitmapHelper
import util.GuideAdapter
import util.SessionTracker
import java.io.File
import kotlin.math.max

class CameraActivity : AppCompatActivity() {
    private var textureView: TextureView? = null
    private var cameraManager: CameraManager? = null
    private var resultLauncher: ActivityResultLauncher<Intent>? = null
    private var cameraDevice: CameraDevice? = null
    /**
     * Last size reported by the surface texture listener, read by chooseOptimalSize,
     * configureTransform and the layout change in createCaptureSession; both stay 0 until the
     * first callback.
     */
    private var viewWidth: Int = 0
    private var viewHeight: Int = 0
    private var imageReader: ImageReader? = null
    private var captureSession: CameraCaptureSession? = null
    private var previewRequestBuilder: CaptureRequest.Builder? = null
    /**
     * Set in createCaptureSession to the chosen size; until then configureTransform returns early
     * and the image listener skips saving.
     */
    private var previewSize: Size? = null
    private var outputFile: File? = null
    /**
     * Only compared against LENS_FACING values and never reassigned in this class, so the back
     * camera is the one opened.
     */
    private var cameraFacing =
        CameraCharacteristics.LENS_FACING_BACK

    /**
     * Receives the result of createCaptureSession; the session is stored even when no preview
     * request exists, so captureStillPicture can still use it.
     */
    private inner class CaptureSessionCallback : CameraCaptureSession.StateCallback() {

        override fun onConfigured(session: CameraCaptureSession) {
            Log.d("CameraActivity", "onConfigured")
            captureSession = session
            // previewRequestBuilder is built in createCaptureSession before the session is
            // requested, so it is normally set here; if it is null the session runs without a
            // preview.
            val builder = previewRequestBuilder ?: return
            try {
                // Issue repeat request.
                session.setRepeatingRequest(builder.build(), null, null)
            } catch (e: CameraAccessException) {
                Log.e(
                    "CameraActivity",
                    "Failed to start camera preview because it couldn't access camera",
                    e
                )
            } catch (e: IllegalStateException) {
                Log.e("CameraActivity", "Failed to start camera preview.", e)
            }
        }

        override fun onConfigureFailed(session: CameraCaptureSession) {
            Log.e("CameraActivity", "Failed to configure capture session.")
        }
    }

    /**
     * Opening a camera is asynchronous, so createCaptureSession is started only from onOpened,
     * after cameraDevice is set, because it builds its requests and session from that field.
     */
    private inner class CameraStateCallback : CameraDevice.StateCallback() {
        override fun onOpened(camera: CameraDevice) {
            cameraDevice = camera
            Log.d("CameraActivity", "onOpened")
            createCaptureSession()
        }

        override fun onDisconnected(camera: CameraDevice) {
            camera.close()
            Log.d("CameraActivity", "onDisconnected")
            cameraDevice = null
        }

        /**
         * Any device error ends the activity without setting a result.
         */
        override fun onError(camera: CameraDevice, error: Int) {
            camera.close()
            Log.d("CameraActivity", "onError")
            cameraDevice = null
            finish()
        }
    }


    /**
     * Without an open device and reader the activity finishes instead of capturing; exceptions
     * during capture are only logged.
     */
    private fun captureStillPicture() {
        SessionTracker.onCaptureClicked()
        Log.d("CameraActivity", "captureStillPicture" + getCameraOrientation())
        if (null != cameraDevice && null != imageReader) {
            try {
                val captureBuilder =
                    cameraDevice!!.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE).apply {
                        // The still request targets only the reader surface, so the frame reaches
                        // the image listener and not the preview; its JPEG orientation is fixed at
                        // 0 while getCameraOrientation is only logged.
                        addTarget(imageReader!!.surface)

                        // Use the same AF mode as the preview.
                        set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE)
                        set(CaptureRequest.JPEG_ORIENTATION, 0)
                    }
                // Stopping the repeating preview and dropping in-flight requests first lets the
                // still request run next; the preview is not restarted here because the screen
                // moves on once the image is saved.
                captureSession?.stopRepeating()
                captureSession?.abortCaptures()
                captureSession?.capture(captureBuilder.build(), null, null)
            } catch (e: Exception) {
                Log.e("CameraActivity", "catch", e)
            }
        } else {
            finish()
        }
    }

    /**
     * Installed by onResume only when the texture is not yet available.
     */
    private val surfaceTextureListener = object : TextureView.SurfaceTextureListener {
        override fun onSurfaceTextureAvailable(surfaceTexture: SurfaceTexture, width: Int, height: Int) {
            Log.d("CameraActivity", "onSurfaceTextureAvailable,${width},${height}")
            // The size must be stored before openCamera, because chooseOptimalSize and the layout
            // step read viewWidth once the device opens.
            viewWidth = width
            viewHeight = height
            openCamera()
        }

        override fun onSurfaceTextureSizeChanged(surfaceTexture: SurfaceTexture, width: Int, height: Int) {
            Log.d("CameraActivity", "onSurfaceTextureSizeChanged,${width},${height}")
            viewWidth = width
            viewHeight = height
            // Only the transform is redone; the chosen preview size and the open camera stay as
            // they are.
            configureTransform()
        }

        // Returning true lets the TextureView release the SurfaceTexture; the camera is already
        // closed in onPause.
        override fun onSurfaceTextureDestroyed(surfaceTexture: SurfaceTexture) = true

        override fun onSurfaceTextureUpdated(surfaceTexture: SurfaceTexture) = Unit
    }


    /**
     * Picks a preview size supported both by the preview surface and the YUV reader, at least as
     * tall as the view is wide and no wider than 5:3. Among those, the sizes with the largest
     * height/width ratio are kept and the smallest of them is returned.
     *
     * @return The preview size, or 640x640 when nothing fits
     */
    private fun chooseOptimalSize(): Size {
        // Without a matching camera the result is 0x0, unlike the 640x640 returned on the other
        // early exits.
        val cameraId = getCameraId(this.cameraFacing)
        if (cameraId == null) {
            return Size(0, 0)
        }
        val manager =
            this.cameraManager ?: return Size(640, 640)

        val characteristics = manager.getCameraCharacteristics(cameraId)
                ?: return Size(640, 640)

        val streamConfigurationMap =
            characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)
                ?: return Size(640, 640)

        val choices =
            streamConfigurationMap.getOutputSizes(SurfaceTexture::class.java)
                ?: return Size(640, 640)


        val yuvChoices =
            streamConfigurationMap.getOutputSizes(ImageFormat.YUV_420_888) ?: return Size(640, 640)

        // Sizes are in sensor orientation, so a size's height is compared with the view's width.
        // With viewWidth 1080, 1920x1080 (ratio 0.5625) and 1440x1080 (0.75) pass, 1280x720 fails
        // the height test, and 1440x1080 is returned as the one with the largest ratio.
        val bigEnough = choices.filter{
            yuvChoices.contains(it)
                    && it.height >= this.viewWidth && it.height.toFloat() / it.width.toFloat() <= 5.0 / 3.0
        }
        if(bigEnough.isEmpty()){
            return Size(640, 640)
        }
        val aspectRatio: Float? = bigEnough.maxByOrNull {
            it.height.toFloat() / it.width.toFloat()
        }?.let {
            it.height.toFloat() / it.width.toFloat()
        }

        val sameAspect = bigEnough.filter {
            // Exact float equality holds here because aspectRatio came from the same expression on
            // one of these sizes.
            it.height.toFloat() / it.width.toFloat() == aspectRatio
        }
        return sameAspect.minByOrNull {
                it.width * it.height
        }?:Size(640, 640)
    }

    /**
     * Releases session, device and reader in that order and nulls each field, so
     * captureStillPicture and onResume see a closed state; called from onPause before super.
     */
    private fun closeCamera() {
        try {
            captureSession?.close()
            captureSession = null

            cameraDevice?.close()
            cameraDevice = null

            imageReader?.close()
            imageReader = null
        } catch (e: InterruptedException) {
            Log.e("CameraActivity", "catch", e)
        }
    }


    /**
     * Maps the buffer onto the TextureView for the current display rotation; at ROTATION_0 the
     * matrix stays identity.
     */
    private fun configureTransform() {
        val size = previewSize ?: return
        val rotation = windowManager.defaultDisplay.rotation
        val matrix = Matrix()
        val viewRect = RectF(0f, 0f, viewWidth.toFloat(), viewHeight.toFloat())
        // Width and height are swapped because the buffer size is given in sensor orientation.
        val bufferRect = RectF(0f, 0f, size.height.toFloat(), size.width.toFloat())
        val centerX = viewRect.centerX()
        val centerY = viewRect.centerY()
        Log.d("CameraActivity", "rotation:${rotation}")
        // The landscape display rotations.
        if (Surface.ROTATION_90 == rotation || Surface.ROTATION_270 == rotation) {
            bufferRect.offset(centerX - bufferRect.centerX(), centerY - bufferRect.centerY())
            matrix.setRectToRect(viewRect, bufferRect, Matrix.ScaleToFit.FILL)
            // Taking the larger ratio makes the buffer cover the whole view, cropping what
            // overflows.
            val scale = max(
                    viewHeight.toFloat() / size.height,
                    viewWidth.toFloat() / size.width
            )
            matrix.postScale(scale, scale, centerX, centerY)
            // ROTATION_90 is 1 and ROTATION_270 is 3, so this rotates by -90 or 90 degrees.
            matrix.postRotate(((rotation - 2) * 90).toFloat(), centerX, centerY)
        }
        if (Surface.ROTATION_180 == rotation) {
            matrix.postRotate(180f, centerX, centerY)
        }
        textureView?.setTransform(matrix)
    }

    /**
     * Returns the first camera ID whose LENS_FACING equals cameraFacing, or null when none
     * matches, the facing is absent or the manager is missing.
     */
    private fun getCameraId(cameraFacing: Int): String? {
        val cameraManager = cameraManager ?: return null
        var cameraId: String? = null
        for (id in cameraManager.cameraIdList) {
            val cameraCharacteristics = cameraManager.getCameraCharacteristics(id)
            val facing = cameraCharacteristics.get(CameraCharacteristics.LENS_FACING)?.toInt()
            if (facing == cameraFacing) {
                cameraId = id
                break
            }
        }
        return cameraId
    }

    /**
     * Display degrees are added to the sensor orientation for the front camera and subtracted for
     * the back one. Kotlin's % keeps the left operand's sign, so a back sensor at 90 with the
     * display at 270 gives -180, and with the display at 0 gives 90. Returns 0 when the camera or
     * its orientation is unknown.
     */
    private fun getCameraOrientation(): Int {
        val rotation = windowManager.defaultDisplay.rotation
        var degrees = 0
        when (rotation) {
            Surface.ROTATION_0 -> {
                degrees = 0
            }
            Surface.ROTATION_90 -> {
                degrees = 90
            }
            Surface.ROTATION_180 -> {
                degrees = 180
            }
            Surface.ROTATION_270 -> {
                degrees = 270
            }
        }
        val cameraId = getCameraId(this.cameraFacing) ?: return 0
        val cameraInfo = cameraManager?.getCameraCharacteristics(cameraId)
        val sensorOrientation = cameraInfo?.get(CameraCharacteristics.SENSOR_ORIENTATION)

        var result: Int
        if (sensorOrientation != null) {
            if (this.cameraFacing == CameraCharacteristics.LENS_FACING_FRONT) {
                result = (sensorOrientation + degrees) % 360
            } else { // back-facing
                result = (sensorOrientation - degrees) % 360
            }
        } else {
            result = 0
        }
        return result
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        ActivityTracker.register(this)
        super.onCreate(savedInstanceState)
        SessionTracker.onCameraOpened()
        // Must be set before anything calls getCameraId, which returns null without a manager.
        this.cameraManager = (this.application.getSystemService(android.content.Context.CAMERA_SERVICE)
                as CameraManager)

        this.window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)

        setContentView(R.layout.activity_camera)
        val captureBtn = findViewById<ImageButton>(R.id.captureBtn)
        textureView = findViewById(R.id.texture)
        captureBtn?.setOnClickListener { captureStillPicture() }
        // Registered during onCreate, since the activity result API requires registration before
        // the activity starts; results other than RESULT_OK are ignored and this activity stays
        // open.
        this.resultLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                if (result.resultCode == android.app.Activity.RESULT_OK) {
                    val returnedIntent = Intent()
                    val data = result.data
                    if (data != null) {
                        Log.d("CameraActivity", "${data.getStringExtra("OUT_FILE_STRING")}")
                        returnedIntent.putExtras(data)
                    }
                    // The extras returned by the next screen are passed through unchanged to this
                    // activity's caller.
                    setResult(RESULT_OK, returnedIntent)
                    finish()
                }
            }
        setupGuideList()
        hideTipsDelayed()
    }

    /**
     * The adapter receives the guide ImageView, and the list scrolls horizontally.
     */
    private fun setupGuideList() {
        val guideImageView = findViewById<ImageView>(R.id.guide_line_view)!!
        val adapter = GuideAdapter(this, guideImageView)
        val recyclerView = findViewById<RecyclerView>(R.id.listView)
        recyclerView?.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        recyclerView?.adapter = adapter
    }

    /**
     * After 4000 ms the tips view fades out with tips_fade_out and becomes GONE when the animation
     * ends, so it no longer takes layout space.
     */
    private fun hideTipsDelayed() {
        val tipsView = findViewById<View>(R.id.guide_tips) ?: return
        tipsView.postDelayed({
            val anim = android.view.animation.AnimationUtils.loadAnimation(this, R.anim.tips_fade_out)
            anim.setAnimationListener(object : android.view.animation.Animation.AnimationListener {
                override fun onAnimationStart(animation: android.view.animation.Animation?) {}
                override fun onAnimationEnd(animation: android.view.animation.Animation?) {
                    tipsView.visibility = View.GONE
                }
                override fun onAnimationRepeat(animation: android.view.animation.Animation?) {}
            })
            tipsView.startAnimation(anim)
        }, 4000)
    }
    /**
     * Releasing here frees the camera whenever the activity leaves the foreground; onResume
     * reopens it.
     */
    override fun onPause() {
        closeCamera()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        Log.d("CameraActivity", "onResume")
        val view = textureView ?: return
        // A surface that survived a pause is ready at once, so the camera opens with the stored
        // view size; otherwise the listener opens it when the surface arrives.
        if (view.isAvailable) {
            openCamera()
        } else {
            textureView?.surfaceTextureListener = surfaceTextureListener
        }
    }

    /**
     * Returns false only when no camera matches; true means the open was requested, and
     * CameraStateCallback reports the outcome.
     */
    private fun openCamera(): Boolean {
        val id = getCameraId(this.cameraFacing) ?: return false
        cameraManager?.openCamera(id, CameraStateCallback(), null)
        return true
    }

    /**
     * Creates the YUV reader at the chosen size with room for 2 images, sizes and transforms the
     * preview, builds the preview request, then asks the device for a session with both surfaces;
     * CaptureSessionCallback starts the preview.
     */
    private fun createCaptureSession() {
        val size = chooseOptimalSize()
        imageReader = ImageReader.newInstance(size.width, size.height, ImageFormat.YUV_420_888, 2)
        imageReader?.setOnImageAvailableListener({ reader ->
            Log.d("CameraActivity", "acquireNextImage")
            val image = reader?.acquireNextImage() ?: return@setOnImageAvailableListener
            // The same cache file name is used for every capture, so each new photo replaces the
            // previous one.
            outputFile = File(cacheDir, "camera_file_name.webp")
            val previewSize = this.previewSize
            if(previewSize != null){
                BitmapHelper.saveImage(image, previewSize.width, previewSize.height, outputFile!!)
                image.close()

                // The next screen is launched from the UI thread.
                runOnUiThread {
                    if (this.outputFile != null) {
                        if (resultLauncher != null) {
                            val intent = Intent(this, BeautifyPictureActivity::class.java)
                            intent.putExtra("image", outputFile?.absolutePath)
                            resultLauncher!!.launch(intent)
                        }
                    } else {
                        finish()
                    }
                }
            }
        }, null)
        try {
            // Nothing is set up while the TextureView has no surface texture.
            textureView?.surfaceTexture?.let { texture ->
                Log.d("CameraActivity", "setDefaultBufferSize:${size.width}," + "${size.height}")
                run {
                    val params = textureView?.getLayoutParams()
                    if (params is ConstraintLayout.LayoutParams) {
                        params.width = viewWidth
                        // Height follows the buffer's ratio at full view width in integer math:
                        // for viewWidth 1080 and a 1920x1080 size it is 1080*1920/1080 = 1920.
                        params.height = viewWidth * size.width / size.height
                        textureView?.layoutParams = params
                    }
                }
                // The buffer takes a size the camera outputs for SurfaceTexture, which
                // chooseOptimalSize picks from getOutputSizes.
                texture.setDefaultBufferSize(size.width, size.height)
                this.previewSize = size
                configureTransform()
                val previewSurface = Surface(texture)
                // Stored for CaptureSessionCallback, which builds and repeats it once the session
                // is configured, so it has to exist before the session is requested below.
                previewRequestBuilder =
                    cameraDevice?.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW)?.apply {
                        set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE)
                        addTarget(previewSurface)
                    }

                cameraDevice?.createCaptureSession(
                    listOfNotNull(previewSurface, imageReader?.surface),
                    CaptureSessionCallback(), null
                )
            }
        } catch (e: CameraAccessException) {
            Log.e("CameraActivity", "Failed to start camera session")
        }
    }
}
