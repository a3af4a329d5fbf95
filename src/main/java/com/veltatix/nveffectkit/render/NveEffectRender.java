/*
 * Runs camera preview frames through a list of effects with an effect render core, taking a GL
 * texture or a pixel buffer as input and returning a texture or a buffer in an NveRenderOutput.
 * setupRenderWithContext must run first: it creates the render core and the shared resolution
 * object, and it starts listening for device orientation, which every rendered frame uses for its
 * physical orientation. The first renderEffects call initializes the core once and starts the
 * timestamp clock. A call that passes validation reuses a recycled output and renders for the
 * chosen mode between saving and rebinding the current framebuffer. cleanUp releases the core, the
 * helper textures and the pooled outputs.
 */
package com.veltatix.nveffectkit.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.SensorManager;
import android.opengl.GLES20;
import android.view.OrientationEventListener;

import com.meicam.effect.sdk.NvsEffect;
import com.meicam.effect.sdk.NvsEffectRenderCore;
import com.meicam.effect.sdk.NvsEffectSdkContext;
import com.meicam.sdk.NvsRational;
import com.meicam.sdk.NvsVideoFrameInfo;
import com.meicam.sdk.NvsVideoResolution;
import com.veltatix.nveffectkit.render.enumeration.NveCoreFlags;
import com.veltatix.nveffectkit.render.enumeration.NveFormatType;
import com.veltatix.nveffectkit.render.enumeration.NveRenderError;
import com.veltatix.nveffectkit.render.enumeration.NveTextureLayout;
import com.veltatix.nveffectkit.render.enumeration.NveTextureType;
import com.veltatix.nveffectkit.utils.EGLHelper;
import com.veltatix.nveffectkit.utils.NveBufferHelper;
import com.veltatix.nveffectkit.utils.NveLog;
import com.veltatix.nveffectkit.utils.NveTextureHelper;
import com.veltatix.nveffectkit.utils.Utils;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class NveEffectRender {

    private static final String TAG = NveEffectRender.class.getSimpleName();

    /**
     * Shared resolution handed to the core. renderEffects overwrites its width and height with
     * each frame's size, and setup fixes its pixel aspect ratio at 1:1.
     */
    private NvsVideoResolution mVideoResolution;

    private OrientationEventListener mOrientationListener;

    // 当前设备的方向，用于计算渲染时的物理方向
    private int mDeviceOrientation = 0;

    private Context mContext;

    private NvsEffectRenderCore mEffectRenderCore;

    /**
     * Flags passed to the core's initialize. A value of -1 means none were set, and initRenderCore
     * then uses the 4K support flag.
     */
    private int mRenderCoreFlags = -1;

    // 渲染起始时间
    private long renderStartTime = 0;

    // 是否初始化 RenderCore，只执行一次
    private boolean hasInitRenderCore = false;

    /**
     * Pool of outputs handed back through recycleOutput. createRenderOutput reuses one entry and
     * cleans up the rest.
     */
    private final List<NveRenderOutput> mOutputContainer = new ArrayList<>();


    /**
     * After this the core is null, so setupRenderWithContext must be called again before
     * renderEffects. Clearing hasInitRenderCore makes the next frame run initialize again and
     * restart the timestamp clock.
     */
    public void cleanUp() {
        if (mOrientationListener != null) {
            mOrientationListener.disable();
        }
        NveTextureHelper.getInstance().releaseTexture();
        if (mEffectRenderCore != null) {
            mEffectRenderCore.clearCacheResources();
            mEffectRenderCore.cleanUp();
            mEffectRenderCore = null;
        }

        for (NveRenderOutput output : mOutputContainer) {
            if (output == null) {
                continue;
            }
            // A pooled output that borrowed the input texture and buffer frees nothing here; they
            // belong to the caller.
            output.cleanup();
        }
        mOutputContainer.clear();
        hasInitRenderCore = false;
    }

    public NvsEffectRenderCore getEffectRenderCore() {
        return mEffectRenderCore;
    }

    /**
     * Entries go to the front, while createRenderOutput takes from the back. After recycling A and
     * then B the list is [B, A], so the next frame gets A and B is cleaned up. A null output is
     * ignored.
     */
    public void recycleOutput(NveRenderOutput renderOutput) {
        if (renderOutput == null) {
            return;
        }
        mOutputContainer.add(0, renderOutput);
    }

    /**
     * 渲染特效
     *
     * @param renderInput 预览视频帧纹理、预览视频帧buffer、预览视频帧相关信息
     * @param effects     预览视频帧需要渲染的 渲染特效列表
     * @return 返回渲染后的纹理和buffer，出现错误时通过错误码标识
     */
    public NveRenderOutput renderEffects(NveRenderInput renderInput, List<NvsEffect> effects) {
        // The output is taken from the pool before validation, so even an error result is a reused
        // or new output that the caller can recycle.
        NveRenderOutput renderOutput = createRenderOutput();
        if (renderInput == null) {
            NveLog.e(TAG, "renderEffects: NvRenderInput is null!");
            renderOutput.setErrorCode(NveRenderError.INVALID_INPUT_PARAM);
            return renderOutput;
        }
        NveRenderConfig renderConfig = renderInput.getConfig();
        if (renderConfig == null) {
            NveLog.e(TAG, "renderEffects: NvRenderConfig is null!");
            renderOutput.setErrorCode(NveRenderError.INVALID_INPUT_PARAM);
            return renderOutput;
        }
        NveRenderConfig.NveRenderMode renderMode = renderConfig.getRenderMode();
        // Only TEXTURE_TEXTURE needs a texture. An id below zero, such as the default -1, counts
        // as no texture.
        if (renderMode == NveRenderConfig.NveRenderMode.TEXTURE_TEXTURE
                && (renderInput.getTexture() == null || renderInput.getTexture().getTextureId() < 0)) {
            NveLog.e(TAG, "renderEffects: input texture error");
            renderOutput.setErrorCode(NveRenderError.INVALID_INPUT_PARAM);
            return renderOutput;
        }
        // Both modes with buffer input read pixel bytes, so a missing buffer or null data is
        // rejected before the core is touched.
        if (renderMode == NveRenderConfig.NveRenderMode.BUFFER_TEXTURE
                || renderMode == NveRenderConfig.NveRenderMode.BUFFER_BUFFER) {
            if (renderInput.getImageBuffer() == null || renderInput.getImageBuffer().getData() == null) {
                NveLog.e(TAG, "renderEffects: input image buffer is null!");
                renderOutput.setErrorCode(NveRenderError.INVALID_INPUT_PARAM);
                return renderOutput;
            }
        }
        // With no effects, TEXTURE_TEXTURE and BUFFER_BUFFER skip the core entirely.
        // BUFFER_TEXTURE goes on, because its buffer must be uploaded into a texture either way.
        if (renderMode == NveRenderConfig.NveRenderMode.TEXTURE_TEXTURE
                || renderMode == NveRenderConfig.NveRenderMode.BUFFER_BUFFER) {
            if (effects == null || effects.isEmpty()) {
                // 没有特效时直接把输入透传为输出
                renderOutput.cleanup();
                NveTexture outputTexture = renderOutput.getTexture();
                // A BUFFER_BUFFER input may carry no texture; then only its buffer is passed on.
                if (renderInput.getTexture() != null) {
                    outputTexture.setMirror(renderInput.getTexture().isMirror());
                    outputTexture.setTextureId(renderInput.getTexture().getTextureId());
                    outputTexture.setTextureType(renderInput.getTexture().getTextureType());
                    outputTexture.setTextureLayout(renderInput.getTexture().getTextureLayout());
                    outputTexture.setSize(renderInput.getTexture().getSize());
                }
                renderOutput.setImageBuffer(renderInput.getImageBuffer());
                // Marked as not owned, so a later cleanup leaves the caller's texture id and
                // buffer alone. The size object is the input's own NveSize, passed by reference.
                renderOutput.updateReleaseState(false);
                renderOutput.setErrorCode(NveRenderError.NO_ERROR);
                return renderOutput;
            }
        }
        // Runs initialize only on the first frame after setup or cleanUp. If it returns false the
        // flag stays false, and the next frame calls it again.
        initRenderCore();

        // Mirror comes from the texture in TEXTURE_TEXTURE and from the image buffer otherwise. It
        // feeds both the frame info and the orientation calculation.
        boolean mirror = this.getMirror(renderMode, renderInput);

        // A null buffer means no display rotation. A default NveRenderInput carries a buffer whose
        // rotation is 0.
        int displayRotation = renderInput.getImageBuffer() == null ? 0 : renderInput.getImageBuffer().getDisplayRotation();
        int orientation = getPhysicalOrientation(renderInput, mDeviceOrientation, mirror);
        // Milliseconds since initialization times 1000 gives microseconds: 40 ms after init gives
        // 40000.
        long timestamp = (System.currentTimeMillis() - renderStartTime) * 1000;

        NvsVideoFrameInfo videoFrameInfo = new NvsVideoFrameInfo();
        videoFrameInfo.displayRotation = displayRotation;
        videoFrameInfo.flipHorizontally = mirror;
        // Frame info always describes the pixels as Rec. 601 full-range YUV, whatever the input
        // is.
        videoFrameInfo.isRec601 = true;
        videoFrameInfo.isFullRangeYuv = true;
        videoFrameInfo.pixelFormat = renderInput.getPixelFormat();
        NveImageBuffer imageBuffer = renderInput.getImageBuffer();
        if (imageBuffer != null) {
            videoFrameInfo.frameWidth = imageBuffer.getSize().getWidth();
            videoFrameInfo.frameHeight = imageBuffer.getSize().getHeight();
            int pixelFormat = renderInput.getPixelFormat();
            // Row pitches are set only for the three YUV formats. NveImageBuffer supplies
            // width-based defaults when none were given.
            if (pixelFormat == NveFormatType.VIDEO_FRAME_PIXEL_FROMAT_NV21.getType()
                    || pixelFormat == NveFormatType.VIDEO_FRAME_PIXEL_FROMAT_YUV420.getType()
                    || pixelFormat == NveFormatType.VIDEO_FRAME_PIXEL_FROMAT_NV12.getType()) {
                videoFrameInfo.rowPitchY = imageBuffer.getRowPitchY();
                videoFrameInfo.rowPitchUV = imageBuffer.getRowPitchUV();
            }
        } else {
            // Texture-only input still gets an object here, so the calls below can read getData()
            // without a null check.
            imageBuffer = new NveImageBuffer();
        }

        // Holds the framebuffer bound before rendering, so restoreFboBuffer can rebind it after
        // the core has drawn.
        int[] backupFboBuffer = new int[1];
        switch (renderConfig.getRenderMode()) {
            case TEXTURE_TEXTURE:
                NveTexture inputTexture = renderInput.getTexture();
                NveSize videoSize = inputTexture.getSize();
                // The shared resolution takes the input texture's size, e.g. 720x1280, which is
                // also the size of any output texture allocated next.
                mVideoResolution.imageWidth = videoSize.getWidth();
                mVideoResolution.imageHeight = videoSize.getHeight();
                // A new target texture is needed when the output has none or still holds the
                // input's id, as a pooled output from a pass-through frame does. This keeps the
                // core from drawing into the texture it reads. The created texture is marked as
                // owned.
                if (renderOutput.getTexture().getTextureId() <= 0
                        || inputTexture.getTextureId() == renderOutput.getTexture().getTextureId()) {
                    int texture = NveTextureHelper.getInstance().createGlTexture(videoSize.getWidth(), videoSize.getHeight());
                    renderOutput.getTexture().setTextureId(texture);
                    renderOutput.updateReleaseState(true);
                }
                // OES input is first drawn into a 2D texture, with the camera orientation and
                // mirror passed along. The new id is written back into the caller's input texture
                // object, so the render call below reads the converted id.
                if (inputTexture.getTextureType() == NveTextureType.NV_OES_TEXTURE) {
                    int texture = NveTextureHelper.getInstance().convertOesToTexture2D(inputTexture.getTextureId(),
                            videoSize.getWidth(), videoSize.getHeight(), renderConfig.getCameraOrientation(), mirror);
                    inputTexture.setTextureId(texture);
                }

                saveFboBuffer(backupFboBuffer);
                // Core flag 0 for DOWN_SIDE_UP layout and 1 for any other layout.
                int flags = renderInput.getTexture().getTextureLayout() == NveTextureLayout.DOWN_SIDE_UP ? 0 : 1;
                int error = mEffectRenderCore.renderEffects(effects.toArray(new NvsEffect[0]), renderInput.getTexture().getTextureId(),
                        NveBufferHelper.byteToByteBuffer(imageBuffer.getData()), videoFrameInfo, orientation,
                        mVideoResolution, renderOutput.getTexture().getTextureId(), timestamp, flags);
                if (error != 0) {
                    NveLog.e(TAG, "renderEffects: renderEffects texture error:" + error);
                }
                // Core codes map 0 to NO_ERROR, -2 to INVALID_TEXTURE and anything else to
                // ERROR_UNKNOWN. The output then takes the input's size and layout.
                renderOutput.setErrorCode(convertErrorCode(error));
                renderOutput.getTexture().setSize(renderInput.getTexture().getSize());
                renderOutput.getTexture().setTextureLayout(renderInput.getTexture().getTextureLayout());
                break;
            case BUFFER_TEXTURE:
                NveSize size = new NveSize(renderInput.getImageBuffer().getSize().getWidth(),
                        renderInput.getImageBuffer().getSize().getHeight());
                // For 90 or 270 rotation width and height are swapped in this copy, so the caller's
                // NveSize stays as given, e.g. 1280x720 is rendered as 720x1280.
                if (displayRotation == 90 || displayRotation == 270) {
                    int width = size.getWidth();
                    size.setWidth(size.getHeight());
                    size.setHeight(width);
                }
                // The resolution and any new output texture use the size after the rotation swap.
                mVideoResolution.imageWidth = size.getWidth();
                mVideoResolution.imageHeight = size.getHeight();
                // Unlike TEXTURE_TEXTURE there is no id comparison here, because the input is a
                // buffer, not a texture.
                if (renderOutput.getTexture().getTextureId() <= 0) {
                    int texture = NveTextureHelper.getInstance().createGlTexture(size.getWidth(), size.getHeight());
                    renderOutput.getTexture().setTextureId(texture);
                    renderOutput.updateReleaseState(true);
                }
                saveFboBuffer(backupFboBuffer);
                // The buffer is first uploaded into the output texture.
                error = mEffectRenderCore.uploadVideoFrameToTexture(imageBuffer.getData(), videoFrameInfo,
                        renderOutput.getTexture().getTextureId());
                if (error != 0) {
                    NveLog.e(TAG, "renderEffects: uploadVideoFrameToTexture texture error:" + error);
                }
                // With effects, the uploaded texture becomes the core's input and a second texture
                // its target. The upload texture is then destroyed and the output takes the
                // rendered id, so the output still holds one texture. With no effects, the upload
                // itself is the result.
                if (effects != null && !effects.isEmpty()) {
                    int videoTexture = NveTextureHelper.getInstance().createGlTexture(size.getWidth(), size.getHeight());
                    error = mEffectRenderCore.renderEffects(effects.toArray(new NvsEffect[0]),
                            renderOutput.getTexture().getTextureId(),
                            NveBufferHelper.byteToByteBuffer(imageBuffer.getData()),
                            videoFrameInfo, orientation, mVideoResolution, videoTexture, timestamp, 0);
                    NveTextureHelper.getInstance().destroyGlTexture(renderOutput.getTexture().getTextureId());
                    renderOutput.getTexture().setTextureId(videoTexture);
                }
                if (error != 0) {
                    NveLog.e(TAG, "renderEffects: renderEffects texture error:" + error);
                }
                // The error reported comes from the last core call that ran.
                renderOutput.setErrorCode(convertErrorCode(error));
                break;
            case BUFFER_BUFFER:
                // Frees anything a pooled output still owned, because this mode returns only a
                // buffer.
                renderOutput.cleanup();
                if (imageBuffer.getData() == null) {
                    NveLog.e(TAG, "renderEffects: input buffer is null!");
                    return null;
                }
                saveFboBuffer(backupFboBuffer);
                // Renders straight from the byte array, using the input's pixel format.
                ByteBuffer outBuffer = mEffectRenderCore.renderEffects(effects.toArray(new NvsEffect[0]), imageBuffer.getData(),
                        videoFrameInfo, orientation, renderInput.getPixelFormat(), true, timestamp, 0);
                if (outBuffer == null) {
                    NveLog.e(TAG, "renderEffects: renderEffects out buffer is null!");
                    renderOutput.setErrorCode(NveRenderError.ERROR_UNKNOWN);
                    // Marking a failed output as owned lets its next cleanup clear it before
                    // reuse.
                    renderOutput.updateReleaseState(true);
                    return renderOutput;
                }
                renderOutput.setErrorCode(NveRenderError.NO_ERROR);
                // The result is turned into a byte array in a new NveImageBuffer. Only the data is
                // set, so rotation, size and mirror keep their defaults.
                NveImageBuffer outputImageBuffer = new NveImageBuffer();
                outputImageBuffer.setData(NveBufferHelper.bufferToByte(outBuffer));
                renderOutput.setImageBuffer(outputImageBuffer);
                break;
            default:
                renderOutput.setErrorCode(NveRenderError.INVALID_INPUT_PARAM);
                renderOutput.updateReleaseState(true);
                break;
        }

        // Rebinds the framebuffer saved before the core call, so the caller's GL target is what it
        // was.
        restoreFboBuffer(backupFboBuffer);
        return renderOutput;
    }

    /**
     * A null texture or buffer counts as not mirrored.
     */
    private boolean getMirror(NveRenderConfig.NveRenderMode renderMode, NveRenderInput renderInput) {
        if (renderMode == NveRenderConfig.NveRenderMode.TEXTURE_TEXTURE) {
            return renderInput.getTexture() != null && renderInput.getTexture().isMirror();
        } else {
            return renderInput.getImageBuffer() != null && renderInput.getImageBuffer().isMirror();
        }
    }

    /**
     * OES input with no buffer data gets only the device orientation, because the camera
     * orientation and mirror were already passed to the OES conversion. Any other input combines
     * camera orientation, device orientation and mirror.
     */
    private int getPhysicalOrientation(NveRenderInput renderInput, int deviceOrientation, boolean mirror) {
        NveRenderConfig renderConfig = renderInput.getConfig();
        if (renderConfig.getRenderMode() == NveRenderConfig.NveRenderMode.TEXTURE_TEXTURE
                && (renderInput.getImageBuffer() == null || renderInput.getImageBuffer().getData() == null)) {
            NveTexture texture = renderInput.getTexture();
            if (texture != null && texture.getTextureType() == NveTextureType.NV_OES_TEXTURE) {
                return Utils.calcDeviceOrientation(mContext, deviceOrientation);
            }
        }
        return Utils.calcPreviewBufferPhysicalOrientation(mContext, renderConfig.getCameraOrientation(), deviceOrientation, mirror);
    }

    /**
     * Must be set before the first rendered frame, because initialization reads it only once. A
     * negative value means the 4K default.
     */
    public void setRenderCoreFlags(int renderCoreFlags) {
        mRenderCoreFlags = renderCoreFlags;
    }

    /**
     * Creates the core and the resolution that renderEffects relies on, so it has to run first.
     * With a context it also starts an orientation listener. If the device cannot detect
     * orientation, the listener stays disabled and the orientation stays 0.
     */
    public void setupRenderWithContext(Context context, NvsEffectSdkContext sdkContext) {
        mContext = context;
        mEffectRenderCore = sdkContext.createEffectRenderCore();
        mVideoResolution = new NvsVideoResolution();
        mVideoResolution.imagePAR = new NvsRational(1, 1);
        if (mContext != null) {
            mOrientationListener = new OrientationEventListener(context, SensorManager.SENSOR_DELAY_NORMAL) {
                @Override
                public void onOrientationChanged(int orientation) {
                    // OrientationEventListener reports degrees from 0 to 359, or
                    // ORIENTATION_UNKNOWN (-1) when the device lies flat. The value is stored as
                    // reported.
                    mDeviceOrientation = orientation;
                }
            };
            if (mOrientationListener.canDetectOrientation()) {
                mOrientationListener.enable();
            }
        }
    }

    private NveRenderError convertErrorCode(int error) {
        switch (error) {
            case 0:
                return NveRenderError.NO_ERROR;
            case -2:
                return NveRenderError.INVALID_TEXTURE;
            default:
                return NveRenderError.ERROR_UNKNOWN;
        }
    }

    /**
     * Falls back to 4K support flags when none were set, initializes once, and starts the
     * timestamp clock only if initialization succeeds.
     */
    private void initRenderCore() {
        if (!hasInitRenderCore) {
            if (mRenderCoreFlags < 0) {
                mRenderCoreFlags = NveCoreFlags.NVE_CORE_FLAGS_SUPPORT_4K.getFlags();
            }
            boolean result = mEffectRenderCore.initialize(mRenderCoreFlags);
            if (!result) {
                NveLog.e(TAG, "initRenderCore: initialize is failed!");
                return;
            }
            hasInitRenderCore = true;
            renderStartTime = System.currentTimeMillis();
        }
    }

    /**
     * Takes the last pooled entry, then cleans up and drops every other one, so at most one output
     * is kept across frames. A null entry falls back to a new output.
     */
    private NveRenderOutput createRenderOutput() {
        if (!mOutputContainer.isEmpty()) {
            int index = mOutputContainer.size() - 1;
            NveRenderOutput renderOutput = mOutputContainer.get(index);
            mOutputContainer.remove(index);
            for (NveRenderOutput output : mOutputContainer) {
                if (output == null)
                    continue;
                output.cleanup();
            }
            mOutputContainer.clear();
            if (renderOutput != null) {
                return renderOutput;
            }
        }
        return new NveRenderOutput();
    }

    // 保存当前绑定的 FBO，渲染结束后由 restoreFboBuffer 恢复
    private void saveFboBuffer(int[] backupFboBuffer) {
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, backupFboBuffer, 0);
        EGLHelper.checkGlError("glGetIntegerv");
    }

    private void restoreFboBuffer(int[] backupFboBuffer) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, backupFboBuffer[0]);
    }

    private void texture2bitmap(int inputTextureId, int width, int height) {
        NvsVideoResolution videoResolution = new NvsVideoResolution();
        videoResolution.imageWidth = width;
        videoResolution.imageHeight = height;
        videoResolution.imagePAR = new NvsRational(1, 1);
        int[] backupFboBuffer = new int[1];
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, backupFboBuffer, 0);
        ByteBuffer buffer = mEffectRenderCore.downloadFromTexture(inputTextureId, videoResolution, 2, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, backupFboBuffer[0]);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(buffer);
        bitmap.recycle();
    }
}
