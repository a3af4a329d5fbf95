package com.veltatix.nveffectkit;

import android.content.Context;
import android.opengl.GLES20;
import android.text.TextUtils;

import com.meicam.effect.sdk.NvsEffect;
import com.meicam.effect.sdk.NvsEffectSdkContext;
import com.meicam.sdk.NvsStreamingContext;
import com.veltatix.nveffectkit.beauty.NveBeauty;
import com.veltatix.nveffectkit.constants.NveDetectionModelType;
import com.veltatix.nveffectkit.controller.arScene.ArSceneController;
import com.veltatix.nveffectkit.controller.beauty.BeautyController;
import com.veltatix.nveffectkit.controller.filter.FilterController;
import com.veltatix.nveffectkit.controller.makeup.MakeUpController;
import com.veltatix.nveffectkit.controller.microShape.MicroShapeController;
import com.veltatix.nveffectkit.controller.model.ModelController;
import com.veltatix.nveffectkit.controller.prop.PropController;
import com.veltatix.nveffectkit.controller.render.TransController;
import com.veltatix.nveffectkit.controller.shape.ShapeController;
import com.veltatix.nveffectkit.entity.NveEffectItem;
import com.veltatix.nveffectkit.filter.NveFilter;
import com.veltatix.nveffectkit.makeup.NveMakeup;
import com.veltatix.nveffectkit.microShape.NveMicroShape;
import com.veltatix.nveffectkit.prop.NveFaceProp;
import com.veltatix.nveffectkit.render.NveEffectRender;
import com.veltatix.nveffectkit.render.NveRenderConfig;
import com.veltatix.nveffectkit.render.NveRenderInput;
import com.veltatix.nveffectkit.render.NveRenderOutput;
import com.veltatix.nveffectkit.render.NveTexture;
import com.veltatix.nveffectkit.render.enumeration.NveCoreFlags;
import com.veltatix.nveffectkit.render.enumeration.NveTextureLayout;
import com.veltatix.nveffectkit.segmentation.NveSegmentation;
import com.veltatix.nveffectkit.shape.NveShape;
import com.veltatix.nveffectkit.utils.EGLHelper;
import com.veltatix.nveffectkit.utils.NveLog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class NveEffectKit {
    private static final String TAG = "NveEffectKit";
    /**
     * Ensure that it is thread safe
     */
    private final Object mRenderLock = new Object();
    private NvsEffectSdkContext mEffectSdkContext;
    private Context mContext;
    private NveBeauty beauty;
    private NveShape shape;
    private NveMakeup makeup;
    private NveMicroShape microShape;
    private NveFaceProp faceProp;
    private List<NvsEffect> renderEffects;
    private List<NvsEffect> discardedEffects;
    private NveEffectRender effectRender;
    private NveSegmentation segmentation;
    private List<NvsEffect> customEffects;

    private boolean hasDestroyed;

    private NveEffectKit() {
    }

    public void initialize() {
        initialize(NveCoreFlags.NVE_CORE_FLAGS_SUPPORT_8K.getFlags());
    }

    /**
     * Initialize the render EFfect SDK
     *
     * @param coreFlags Enable the kit kernel function, the default supports 8K
     */
    public void initialize(int coreFlags) {
        // This requires a successful init(); without it, initialize logs and returns, and every
        // render returns null because renderEffects is still null.
        if (mEffectSdkContext == null) {
            NveLog.e(TAG, "initialize: Please init the SDK first");
            return;
        }
        synchronized (mRenderLock) {
            // A fresh effect renderer and fresh lists are made each time, so the kit can render
            // again after cleanUp. After destroy, however, the SDK context has been closed.
            hasDestroyed = false;
            renderEffects = new ArrayList<>();
            discardedEffects = new ArrayList<>();
            effectRender = new NveEffectRender();
            effectRender.setRenderCoreFlags(coreFlags);
            effectRender.setupRenderWithContext(mContext, mEffectSdkContext);
        }
    }

    /**
     * Holder idiom: the single instance is created lazily and thread-safely on the first call to
     * getInstance.
     */
    private static class InstanceHolder {
        private static final NveEffectKit INSTANCE = new NveEffectKit();
    }

    public static NveEffectKit getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Clear context resources only
     */
    public void cleanUp() {
        // Releases GL-side effect resources and the controllers but keeps the SDK context, so
        // initialize can be called again afterwards.
        synchronized (mRenderLock) {
            releaseRenderEffect();
            releaseDiscardedEffect();
            if (effectRender != null) {
                effectRender.cleanUp();
            }
            BeautyController.getInstance().destroy();
            FilterController.getInstance().destroy();
            TransController.getInstance().destroy();
        }
    }

    public void destroy() {
        // destroy runs at most once until initialize is called again. It takes mRenderLock, so it
        // waits for a render in progress; renderEffect checks hasDestroyed under that lock and then
        // refuses to render.
        synchronized (mRenderLock) {
            if (hasDestroyed) {
                return;
            }
            hasDestroyed = true;
            if (renderEffects != null) {
                renderEffects.clear();
                renderEffects = null;
            }
            if (discardedEffects != null) {
                discardedEffects.clear();
                discardedEffects = null;
            }
            if (customEffects != null) {
                customEffects.clear();
                customEffects = null;
            }
            // The stored effects are released before the SDK context is closed.
            releaseNveEffect();
            // Human detection is closed only when the AR module is present.
            if (NvsEffectSdkContext.hasARModule() == 1) {
                NvsEffectSdkContext.closeHumanDetection();
            }
            NvsEffectSdkContext.close();
        }
    }

    /**
     * Initialize the SDK.
     *
     * @param context       The program uses the context of the context
     * @param authorization The sdk authorization file
     * @return true: the SDK is initialized and authorized,
     * false: the SDK authorization file is empty or wrong, or the SDK could not be initialized
     */
    public boolean init(Context context, String authorization) {
        boolean authorized = false;
        if (TextUtils.isEmpty(authorization)) {
            NveLog.e(TAG, "The SDK authorization file is empty");
            return false;
        }
        mContext = context;
        try {
            // The streaming SDK is optional, so it is looked up by reflection
            Method method = NvsStreamingContext.class.getMethod("init", Context.class, String.class, int.class);
            method.invoke(null, context, authorization, 0);
        } catch (Exception e) {
            NveLog.e(TAG, "Not a NvsStreamingContext SDK!");
        }
        // The return value reflects the authorisation check, not just whether initialisation
        // succeeded. A non-null context that is not authorised still returns false.
        mEffectSdkContext = NvsEffectSdkContext.init(context, authorization, 0);
        if (mEffectSdkContext != null) {
            authorized = mEffectSdkContext.isSdkAuthorised();
        }
        return authorized;
    }

    public boolean initModel(Context context, NveDetectionModelType type, String path) {
        if (mEffectSdkContext == null) {
            NveLog.e(TAG, "Please init the SDK first");
            return false;
        }
        if (TextUtils.isEmpty(path)) {
            NveLog.e(TAG, "The Model Path file is empty");
            return false;
        }
        return ModelController.initHumanDetection(context, type, path);
    }

    /**
     * Whether the currently authorized file supports functions of mask
     *
     * @return true : support ,false : does not support
     */
    public boolean isSupportMatte() {
        return ArSceneController.getInstance().isSupportMatte();
    }

    /**
     * Whether the currently authorized file supports functions of Mi Yan240:
     * the authorized file requires the function (arscene Human Face Detection134)
     *
     * @return true support,False: does not support
     */
    public boolean isMs240() {
        return NvsEffectSdkContext.functionalityAuthorised("arsceneHumanFaceDetection134");
    }

    /**
     * Recycle the SDK context output containing textures, buffers, images, and so on
     *
     * @param renderOutput the NVE context renders the output results
     */
    public void recycleOutput(NveRenderOutput renderOutput) {
        if (effectRender != null) {
            effectRender.recycleOutput(renderOutput);
        }
    }

    /**
     * @param input the input settings for the NVE contex
     * @return the render output, or null if nothing could be rendered
     */
    public NveRenderOutput renderEffect(NveRenderInput input) {
        synchronized (mRenderLock) {
            if (input == null) {
                NveLog.e(TAG, "renderEffect: NvRenderInput is null!");
                return null;
            }
            if (hasDestroyed) {
                NveLog.e(TAG, "renderEffect: Has Destroyed , No Render!");
                return null;
            }
            if (renderEffects == null) {
                NveLog.e(TAG, "renderEffect: RenderEffects is null!");
                return null;
            }
            if (effectRender == null) {
                NveLog.e(TAG, "renderEffect: NvEffectRender is null!");
                return null;
            }
            // The order matters here: rebuild the list, add the transforms, render, then release
            // discarded effects. Discarded effects are released only after the render, so an
            // effect replaced during this frame is never freed while it is still in use.
            buildRenderEffectList(isArSceneNeeded());
            setTransRenderEffect(input);
            NveRenderOutput renderOutput = effectRender.renderEffects(input, renderEffects);
            releaseDiscardedEffect();
            return renderOutput;
        }
    }


    /**
     * Only texture-to-texture input with an UP_SIDE_DOWN layout gets the transforms: a flip placed
     * before every other effect and a rotate appended after them. This must run after
     * buildRenderEffectList, because that call clears the list.
     */
    private void setTransRenderEffect(NveRenderInput input) {
        NveRenderConfig config = input.getConfig();
        if (config == null) {
            return;
        }
        if (config.getRenderMode() != NveRenderConfig.NveRenderMode.TEXTURE_TEXTURE) {
            return;
        }
        NveTexture texture = input.getTexture();
        if (texture == null) {
            return;
        }
        if (texture.getTextureLayout() != NveTextureLayout.UP_SIDE_DOWN) {
            return;
        }
        renderEffects.add(0, TransController.getInstance().getFlipTrans());
        renderEffects.add(TransController.getInstance().getRotateTrans());
    }

    /**
     * Add the effect of the custom package, the programming interface,
     * and the order of the added effect.By default, the order of adding effect is rendered.
     *
     * @param effect NvsEffect effect.
     */
    public void addEffect(NvsEffect effect) {
        synchronized (mRenderLock) {
            if (effect == null) {
                return;
            }
            if (customEffects == null) {
                customEffects = new ArrayList<>();
            }
            // The same effect can be added more than once; removeEffect removes only its first
            // occurrence.
            customEffects.add(effect);
        }
    }

    /**
     * Inserting effect allows you to specify the rendering order and can be used to determine which effect will be rendered before different effects.
     *
     * @param effect NvsEffect effect
     * @param index  Insert effect location
     */
    public void insertEffect(NvsEffect effect, int index) {
        synchronized (mRenderLock) {
            if (effect == null || index < 0) {
                return;
            }
            if (customEffects == null) {
                customEffects = new ArrayList<>();
            }
            // An index equal to the current size appends to the end. A larger index, or a negative
            // one, is ignored without any message.
            if (index > customEffects.size()) {
                return;
            }
            customEffects.add(index, effect);
        }
    }

    /**
     * Remove a custom package EFfect from the application
     *
     * @param effect This is the effect that needs to be removed
     */
    public boolean removeEffect(NvsEffect effect) {
        synchronized (mRenderLock) {
            if (effect == null) {
                NveLog.e(TAG, "removeEffect: The effect that needs to be added is Null");
                return false;
            }
            if (customEffects == null || customEffects.isEmpty()) {
                NveLog.e(TAG, "removeEffect: Please add effects first");
                return false;
            }
            return customEffects.remove(effect);
        }
    }

    /**
     * add makeupEffect
     *
     * @param effect Makeup effect
     */
    public void setMakeup(NveMakeup effect) {
        synchronized (mRenderLock) {
            // The field must be stored before updateArSceneMode(), so the ARScene mode includes the
            // new value.
            // Passing null clears the stored effect.
            makeup = effect;
            updateArSceneMode();
            MakeUpController.getInstance().applyMakeup(effect);
        }

    }

    public void setFaceProp(NveFaceProp effect) {
        synchronized (mRenderLock) {
            faceProp = effect;
            updateArSceneMode();
            PropController.getInstance().applyFaceProp(effect);
        }
    }

    /**
     * filter
     *
     * @param filter Filter
     */
    public void addFilter(NveFilter filter) {
        synchronized (mRenderLock) {
            // A filter whose package ID is null or empty is rejected; the filter controller
            // identifies filters by that ID.
            if (filter == null || filter.getPackageID() == null || filter.getPackageID().isEmpty()) {
                NveLog.e(TAG, "addFilter: filter is error!");
                return;
            }
            FilterController.getInstance().applyFilter(filter);
        }
    }

    public void removeFilter(NveFilter filter) {
        synchronized (mRenderLock) {
            if (filter == null || filter.getPackageID() == null || filter.getPackageID().isEmpty()) {
                NveLog.e(TAG, "removeFilter: filter is error!");
                return;
            }
            // Removal goes by package ID, so any filter object with the same ID removes the
            // applied one.
            FilterController.getInstance().removeFilter(filter.getPackageID());
        }
    }

    /**
     * Set a beauty
     *
     * @param beauty Custom Skin Care Beauty Effect
     */
    public void setBeauty(NveBeauty beauty) {
        synchronized (mRenderLock) {
            this.beauty = beauty;
            updateArSceneMode();
            BeautyController.getInstance().applyBeauty(beauty);
        }
    }

    /**
     * Set the face pinching effect
     *
     * @param shape Custom pre-setti face pinching effect
     */
    public void setShape(NveShape shape) {
        synchronized (mRenderLock) {
            this.shape = shape;
            updateArSceneMode();
            ShapeController.getInstance().applyShape(shape);
        }
    }

    /**
     * Set the microstructure effect
     *
     * @param microShape Custom preset microstructure effects
     */
    public void setMicroShape(NveMicroShape microShape) {
        synchronized (mRenderLock) {
            this.microShape = microShape;
            updateArSceneMode();
            MicroShapeController.getInstance().applyMicroShape(microShape);
        }
    }

    private void setSegmentation(NveSegmentation segmentation) {
        // Segmentation is stored and counted nowhere in the ARScene mode; only updateArSceneMode()
        // is triggered by it.
        this.segmentation = segmentation;
        updateArSceneMode();
    }

    /**
     * Builds the render order: custom effects first, then beauty and makeup only when ARScene is
     * needed, then the filters last. The list is rebuilt from scratch on each call, so earlier
     * changes to renderEffects never carry over.
     */
    private void buildRenderEffectList(boolean runArScene) {
        if (renderEffects == null) {
            return;
        }
        renderEffects.clear();
        if (customEffects != null && !customEffects.isEmpty()) {
            renderEffects.addAll(customEffects);
        }
        if (runArScene) {
            renderEffects.addAll(BeautyController.getInstance().getRenderVideoEffectList());
            renderEffects.addAll(MakeUpController.getInstance().getRenderFilters());
        }
        renderEffects.addAll(FilterController.getInstance().getFilterEffect());
    }

    private void buildDiscardedEffectList() {
        if (discardedEffects == null) {
            return;
        }
        discardedEffects.clear();
        discardedEffects.addAll(MakeUpController.getInstance().getClearFilters());
        discardedEffects.addAll(FilterController.getInstance().getClearEffects());
    }

    /**
     * Collect what the makeup and filter controllers have queued for clearing; this runs after
     * every render and during cleanUp, so an empty list is the common case and returns early.
     */
    private void releaseDiscardedEffect() {
        buildDiscardedEffectList();
        if (discardedEffects == null || discardedEffects.isEmpty()) {
            return;
        }
        // Clearing effect resources may change the framebuffer binding, so the binding in force
        // before the release is saved here and restored at the end of the method. Without this,
        // the caller's render target could change after a filter or makeup swap.
        int[] preBinds = new int[1];
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, preBinds, 0);
        EGLHelper.checkGlError("releaseDiscardedEffect");
        for (NvsEffect effect : discardedEffects) {
            if (effect == null) {
                continue;
            }
            effectRender.getEffectRenderCore().clearEffectResources(effect);
            effect.release();
        }
        discardedEffects.clear();
        // The controllers' own clear lists are emptied only after every effect has been released.
        // Emptying them first would drop the references before the native resources were freed.
        MakeUpController.getInstance().releaseClearFilters();
        FilterController.getInstance().releaseClearEffects();
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, preBinds[0]);
    }

    /**
     * Rebuild the full list as if ARScene were on, so beauty and makeup effects are released even
     * if no AR effect is currently enabled.
     */
    private void releaseRenderEffect() {
        buildRenderEffectList(true);
        List<? extends NvsEffect> renderTrans = TransController.getInstance().releaseRenderTrans();
        if (renderEffects == null) {
            return;
        }
        // The flip and rotate transforms are added to the render list here so they are released in
        // the same loop as the other effects.
        renderEffects.addAll(renderTrans);
        if (renderEffects.isEmpty()) {
            return;
        }
        for (NvsEffect effect : renderEffects) {
            if (effect == null) {
                continue;
            }
            effectRender.getEffectRenderCore().clearEffectResources(effect);
            effect.release();
        }
        renderEffects.clear();
        // The custom effects were released above, so they are dropped too and no later render
        // uses them; add new ones after initialize.
        if (customEffects != null) {
            customEffects.clear();
        }
        MakeUpController.getInstance().releaseRenderFilters();
    }


    private void releaseNveEffect() {
        if (beauty != null) {
            beauty.release();
            beauty = null;
        }

        if (shape != null) {
            shape.release();
            shape = null;
        }

        if (makeup != null) {
            makeup.release();
            makeup = null;
        }

        if (microShape != null) {
            microShape.release();
            microShape = null;
        }

        if (faceProp != null) {
            faceProp.release();
            faceProp = null;
        }

    }


    /**
     * Turn on ARScene only when AR effects are added, excluding filters
     */
    private boolean isArSceneNeeded() {
        if (beauty != null && beauty.isEnable()) {
            return true;
        }
        if (shape != null && shape.isEnable()) {
            return true;
        }
        if (microShape != null && microShape.isEnable()) {
            return true;
        }
        if (makeup != null && makeup.isEnable()
                && MakeUpController.getInstance().isMakeupNeedArScene()) {
            return true;
        }
        return faceProp != null && faceProp.isEnable();
    }

    /**
     * Builds the ARScene mode bits: 1 prop, 2 beauty, 4 shape, 8 makeup or micro shape
     */
    private void updateArSceneMode() {
        int openMode = 0;
        if (faceProp != null && faceProp.isEnable()) {
            openMode |= ArSceneController.STATE_FACE;
        }
        if (shape != null && shape.isEnable()) {
            openMode |= ArSceneController.STATE_SHAPE;
        }
        if (beauty != null && beauty.isEnable()) {
            openMode |= ArSceneController.STATE_BEAUTY;
        }
        if ((makeup != null && makeup.isEnable()) || (microShape != null && microShape.isEnable())) {
            openMode |= ArSceneController.STATE_BEAUTY_SHAPE;
        }
        NveLog.e(TAG, "use: " + openMode);
        if (openMode != 0) {
            ArSceneController.getInstance().initArScene(openMode);
        }
    }
}
