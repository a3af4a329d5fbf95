/*
 * Drives the effect kit's public calls (jobs 10-19) and the rules behind them, reading its state
 * back through the controller singletons: beauty, shape, micro shape, makeup, filters, face props,
 * custom effects and render transforms. Each test builds inputs with the bufferInput and
 * textureInput helpers, calls renderEffect, and checks the error code, whether the output buffer
 * or texture is a new one, and the values written on the AR scene and other effects. Items such as
 * NveBeauty or NveFilter keep writing through to their effects after they are set, so some checks
 * change the item and read the effect without calling the kit again.
 */
package com.veltatix.nveffectkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.meicam.effect.sdk.NvsEffectSdkContext;
import com.meicam.effect.sdk.NvsVideoEffect;
import com.meicam.sdk.NvsColor;
import com.meicam.sdk.NvsRational;
import com.veltatix.nveffectkit.beauty.NveBeauty;
import com.veltatix.nveffectkit.beauty.NveBeautyParams;
import com.veltatix.nveffectkit.constants.NveDetectionModelType;
import com.veltatix.nveffectkit.controller.arScene.ArSceneController;
import com.veltatix.nveffectkit.controller.beauty.BeautyController;
import com.veltatix.nveffectkit.controller.filter.FilterController;
import com.veltatix.nveffectkit.controller.makeup.MakeUpController;
import com.veltatix.nveffectkit.controller.microShape.MicroShapeController;
import com.veltatix.nveffectkit.controller.render.TransController;
import com.veltatix.nveffectkit.controller.shape.ShapeController;
import com.veltatix.nveffectkit.entity.Beauty;
import com.veltatix.nveffectkit.entity.EffectContent;
import com.veltatix.nveffectkit.entity.Filter;
import com.veltatix.nveffectkit.entity.NveEffectItem;
import com.veltatix.nveffectkit.filter.NveFilter;
import com.veltatix.nveffectkit.makeup.NveComposeMakeup;
import com.veltatix.nveffectkit.makeup.NveMakeup;
import com.veltatix.nveffectkit.makeup.NveMakeupTypeEnum;
import com.veltatix.nveffectkit.makeup.NveSingleMakeUp;
import com.veltatix.nveffectkit.microShape.NveMicroShape;
import com.veltatix.nveffectkit.microShape.NveMicroShapeData;
import com.veltatix.nveffectkit.microShape.NveMicroShapeTypeEnum;
import com.veltatix.nveffectkit.prop.NveFaceProp;
import com.veltatix.nveffectkit.render.NveImageBuffer;
import com.veltatix.nveffectkit.render.NveRenderConfig.NveRenderMode;
import com.veltatix.nveffectkit.render.NveRenderConfig;
import com.veltatix.nveffectkit.render.NveRenderInput;
import com.veltatix.nveffectkit.render.NveRenderOutput;
import com.veltatix.nveffectkit.render.NveSize;
import com.veltatix.nveffectkit.render.enumeration.NveFormatType;
import com.veltatix.nveffectkit.render.enumeration.NveRenderError;
import com.veltatix.nveffectkit.render.enumeration.NveTextureLayout;
import com.veltatix.nveffectkit.shape.NveShape;
import com.veltatix.nveffectkit.shape.NveShapeData;
import com.veltatix.nveffectkit.shape.NveShapeTypeEnum;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

/**
 * The kit's public calls (jobs 10-19) through NveEffectKit.getInstance(), then the rules they rest
 * on. The kit is a process-wide singleton, so every test starts from init + initialize and ends
 * with cleanUp + destroy.
 */
@RunWith(RobolectricTestRunner.class)
public class NveEffectKitTest {
    /**
     * The licence handed to init in setUp; job 10 passes a separate empty file to see the
     * unauthorised answer.
     */
    private static final String LICENCE = "assets:/LICENSE_FILE_PLACEHOLDER.lic";

    /**
     * getInstance() always returns the same kit, so whatever one test leaves behind is seen by the
     * next unless tearDown clears it.
     */
    private final NveEffectKit kit = NveEffectKit.getInstance();
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // init comes before initialize; after a destroy the pair is what makes the kit render
        // again.
        kit.init(app, LICENCE);
        kit.initialize();
    }

    @After
    public void tearDown() {
        // cleanUp empties the controllers and destroy closes the kit; once destroyed, renderEffect
        // answers null until the next init and initialize.
        kit.cleanUp();
        kit.destroy();
    }

    // Job 10
    @Test
    public void initAnswersUnauthorisedYetTheKitRendersAndCleanUpClearsTheControllers() throws Exception {
        // An empty temp file makes init answer false, yet the steps below still set effects and
        // render.
        File licence = File.createTempFile("licence", ".lic");
        licence.deleteOnExit();
        assertFalse(kit.init(app, licence.getPath()));
        kit.setBeauty(enabled(new NveBeauty()));
        kit.addFilter(new NveFilter("filter-package"));
        NvsVideoEffect released = effect("Sharpen");
        kit.addEffect(released);

        // cleanUp empties the beauty render list and the filter effects, and drops the custom
        // effects as well.
        kit.cleanUp();
        assertTrue(BeautyController.getInstance().getRenderVideoEffectList().isEmpty());
        assertTrue(FilterController.getInstance().getFilterEffect().isEmpty());
        // Without this second initialize the render at the end would not run; removing the effect
        // added before cleanUp answers false because cleanUp dropped it.
        kit.initialize();
        assertFalse(kit.removeEffect(released));
        kit.addEffect(effect("Sharpen"));
        // 16 bytes is 2 x 2 pixels x 4 RGBA bytes, the size bufferInput declares.
        assertEquals(NveRenderError.NO_ERROR, kit.renderEffect(bufferInput(NveRenderMode.BUFFER_BUFFER, new byte[16])).getErrorCode());
    }

    // Job 11
    @Test
    public void renderEffectRendersEachModePoolsOutputsAndTransformsUpsideDownTextures() {
        kit.addEffect(effect("Sharpen"));
        byte[] pixels = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16};
        NveRenderOutput output = kit.renderEffect(bufferInput(NveRenderMode.BUFFER_BUFFER, pixels));
        assertEquals(NveRenderError.NO_ERROR, output.getErrorCode());
        // The output must be a new array even when its bytes equal the input's, so callers can
        // keep their own array.
        assertNotSame(pixels, output.getImageBuffer().getData());
        assertEquals(Arrays.toString(pixels), Arrays.toString(output.getImageBuffer().getData()));

        // A recycled output goes back to a pool, and the next render hands out that same object,
        // as assertSame checks.
        kit.recycleOutput(output);
        NveRenderInput rotated = bufferInput(NveRenderMode.BUFFER_TEXTURE, pixels);
        // A 4x1 size turned by 90 degrees; the render may use the turned size internally, but the
        // caller's input keeps width 4.
        rotated.getImageBuffer().setSize(new NveSize(4, 1));
        rotated.getImageBuffer().setDisplayRotation(90);
        NveRenderOutput textureOutput = kit.renderEffect(rotated);
        assertSame(output, textureOutput);
        assertEquals(NveRenderError.NO_ERROR, textureOutput.getErrorCode());
        assertTrue(textureOutput.getTexture().getTextureId() > 0);
        assertEquals(4, rotated.getImageBuffer().getSize().getWidth());

        // Before any texture input the first transform slot is empty.
        assertNull(TransController.getInstance().releaseRenderTrans().get(0));
        // An upside-down texture is first mirrored (Scale X -1) and then turned (Rotation 180)
        // into a new texture, so the output id cannot be 1000.
        NveRenderOutput flipped = kit.renderEffect(textureInput(1000, NveTextureLayout.UP_SIDE_DOWN));
        assertEquals(NveRenderError.NO_ERROR, flipped.getErrorCode());
        assertNotEquals(1000, flipped.getTexture().getTextureId());
        List<NvsVideoEffect> trans = TransController.getInstance().releaseRenderTrans();
        assertEquals(-1, trans.get(0).getFloatVal("Scale X"), 0);
        assertEquals(180, trans.get(1).getFloatVal("Rotation"), 0);
    }

    // Job 12
    @Test
    public void customEffectsAreAddedInsertedAndRemoved() {
        NvsVideoEffect adjust = effect("BasicImageAdjust");
        NvsVideoEffect sharpen = effect("Sharpen");
        kit.addEffect(adjust);
        // Index 2 is past the end of a one-effect list, so the insert is ignored and removing
        // sharpen answers false; index 0 then puts it at the front.
        kit.insertEffect(sharpen, 2);
        assertFalse(kit.removeEffect(sharpen));
        kit.insertEffect(sharpen, 0);
        NveRenderInput input = bufferInput(NveRenderMode.BUFFER_BUFFER, new byte[16]);
        // With effects present the output has a new image buffer; once both are removed, the same
        // buffer object comes back.
        assertNotSame(input.getImageBuffer(), kit.renderEffect(input).getImageBuffer());

        assertTrue(kit.removeEffect(adjust));
        assertTrue(kit.removeEffect(sharpen));
        assertFalse(kit.removeEffect(sharpen));
        assertSame(input.getImageBuffer(), kit.renderEffect(input).getImageBuffer());
    }

    // Job 13
    @Test
    public void initModelAnswersWhetherTheModelCanBeReadAndNothingIsAuthorised() throws Exception {
        File model = File.createTempFile("model", ".model");
        model.deleteOnExit();
        for (NveDetectionModelType type : NveDetectionModelType.values()) {
            // Any readable model file answers true for each type except HAND, which always answers
            // false here.
            assertEquals(type.name(), type != NveDetectionModelType.HAND, kit.initModel(app, type, model.getPath()));
        }
        assertFalse(kit.initModel(app, NveDetectionModelType.FACE, model.getPath() + ".missing"));
        assertFalse(kit.initModel(app, NveDetectionModelType.FACE, ""));
        kit.setBeauty(enabled(new NveBeauty()));
        // Both still answer false after a beauty is set, since nothing is authorised in this
        // setup.
        assertFalse(kit.isSupportMatte());
        assertFalse(kit.isMs240());
    }

    // Job 14
    @Test
    public void setBeautyPutsArSceneDefinitionAndSharpenWithTheirValuesInTheRenderList() {
        NveBeauty beauty = enabled(new NveBeauty());
        beauty.setBlurIntensity(0.5f);
        beauty.setWhiteningIntensity(0.25f);
        beauty.setReddeningIntensity(0.75f);
        beauty.setMatteIntensity(0.125f);
        beauty.setDefinitionIntensity(0.375f);
        beauty.setSharpnessIntensity(0.625f);
        kit.setBeauty(beauty);

        List<NvsVideoEffect> effects = BeautyController.getInstance().getRenderVideoEffectList();
        // The render list holds the AR scene, then Definition, then Sharpen; blur 0.5 becomes the
        // AR scene's strength 0.5, definition 0.375 becomes Intensity and sharpness 0.625 becomes
        // Amount.
        assertEquals(Arrays.asList("AR Scene", "Definition", "Sharpen"), names(effects));
        assertEquals(0.5, effects.get(0).getFloatVal(NveBeautyParams.BEAUTY_STRENGTH), 0);
        assertEquals(0.5f, beauty.getBlurIntensity(), 0);
        assertEquals(0.25f, beauty.getWhiteningIntensity(), 0);
        assertEquals(0.75f, beauty.getReddeningIntensity(), 0);
        assertEquals(0.125f, beauty.getMatteIntensity(), 0);
        assertEquals(0.375, effects.get(1).getFloatVal("Intensity"), 0);
        assertEquals(0.625, effects.get(2).getFloatVal("Amount"), 0);

        // Disabling the item zeroes the strength and the Amount on the same effect objects with no
        // new setBeauty call.
        beauty.setEnable(false);
        assertEquals(0, effects.get(0).getFloatVal(NveBeautyParams.BEAUTY_STRENGTH), 0);
        assertEquals(0, effects.get(2).getFloatVal("Amount"), 0);
    }

    // Job 15
    @Test
    public void setShapeWritesDegreesAndKeyValuesAndZeroesThemWhenDisabled() {
        NveShape shape = enabled(new NveShape());
        // A degree of 0.5 set through the type map, and 0.25 set by key name, which the controller
        // reads back as CHIN.
        shape.getShapeDataHashMap().put(NveShapeTypeEnum.EYE_SIZE, new NveShapeData(0.5f, "eye-package"));
        shape.setKeyValue("Face Mesh Chin Length Degree", 0.25f);
        kit.setShape(shape);
        assertEquals(0.5f, ShapeController.getInstance().getShapeDegree(NveShapeTypeEnum.EYE_SIZE, null), 0);
        assertEquals(0.25f, ShapeController.getInstance().getShapeDegree(NveShapeTypeEnum.CHIN, null), 0);

        // Unlike beauty, disabling the shape takes another setShape call before the degrees drop
        // to 0.
        shape.setEnable(false);
        kit.setShape(shape);
        assertEquals(0f, ShapeController.getInstance().getShapeDegree(NveShapeTypeEnum.EYE_SIZE, null), 0);
    }

    // Job 16
    @Test
    public void setMicroShapeWritesDegreesAndKeyValuesAndZeroesThemWhenDisabled() {
        NveMicroShape microShape = enabled(new NveMicroShape());
        microShape.setMicroShapeData(NveMicroShapeTypeEnum.EYE_WIDTH, new NveMicroShapeData(0.5f, "eye-width-package"));
        // Before the AR scene effect exists the controller applies nothing
        MicroShapeController.getInstance().applyMicroShape(microShape);
        kit.setMicroShape(microShape);
        assertEquals(0.5f, microShape.getDegreeByType(NveMicroShapeTypeEnum.EYE_WIDTH), 0);
        // Once set, changes to the item reach the controller directly: the eye width reads 0.25,
        // and the whiten-teeth key value reads 0.75 as WHITEN_TEETH.
        microShape.setDegreeByType(NveMicroShapeTypeEnum.EYE_WIDTH, 0.25f);
        microShape.setKeyValue("Advanced Beauty Whiten Teeth Intensity", 0.75f);
        MicroShapeController controller = MicroShapeController.getInstance();
        assertEquals(0.25f, controller.getMicroShapeDegree(NveMicroShapeTypeEnum.EYE_WIDTH), 0);
        assertEquals(0.75f, controller.getMicroShapeDegree(NveMicroShapeTypeEnum.WHITEN_TEETH), 0);

        microShape.setEnable(false);
        kit.setMicroShape(microShape);
        assertEquals(0f, controller.getMicroShapeDegree(NveMicroShapeTypeEnum.EYE_WIDTH), 0);
    }

    // Job 17
    @Test
    public void setMakeupAppliesSingleItemsAndComposeFiltersAndRemovesThemWhenDisabled() throws Exception {
        NveSingleMakeUp lip = new NveSingleMakeUp();
        lip.setPackageID("lip-package");
        // Red with r = 1, which must reach the AR scene's lip color as r = 1.
        lip.setCurrentColor(new NvsColor(1, 0, 0, 1));
        lip.setIntensity(0.5f);
        EffectContent content = new EffectContent();
        // The compose package's single filter, named compose-lut with intensity 0.25, becomes the
        // makeup controller's first render filter.
        content.setFilter(new ArrayList<>(Collections.singletonList(new Filter(0, 0, "compose-lut", 0.25f))));
        NveComposeMakeup compose = new NveComposeMakeup();
        compose.setEffectContent(content);
        NveMakeup makeup = enabled(new NveMakeup());
        makeup.addSingleMakeUp(NveMakeupTypeEnum.Lip, lip);
        makeup.setComposeMakeup(compose);
        // Before the AR scene effect exists the controller applies nothing
        MakeUpController.getInstance().applyMakeup(makeup);
        kit.setMakeup(makeup);

        assertEquals(1f, arScene().getColorVal("Makeup Lip Color").r, 0);
        assertEquals(1f, makeup.getColorByType(NveMakeupTypeEnum.Lip).r, 0);
        assertEquals(0.5f, makeup.getIntensityByType(NveMakeupTypeEnum.Lip), 0);
        MakeUpController controller = MakeUpController.getInstance();
        NvsVideoEffect lut = controller.getRenderFilters().get(0);
        assertEquals("compose-lut", lut.getBuiltinVideoFxName());
        assertEquals(0.25f, lut.getFilterIntensity(), 0);

        // Disabling zeroes the lip intensity and moves the lut from the render filters to the
        // clear list; the next render empties that list.
        makeup.setEnable(false);
        kit.setMakeup(makeup);
        assertEquals(0f, makeup.getIntensityByType(NveMakeupTypeEnum.Lip), 0);
        assertTrue(controller.getRenderFilters().isEmpty());
        assertEquals(Collections.singletonList(lut), controller.getClearFilters());
        kit.renderEffect(bufferInput(NveRenderMode.BUFFER_BUFFER, new byte[16]));
        assertTrue(controller.getClearFilters().isEmpty());

        // A ColorCorrect beauty entry adds one filter, however often the package is applied
        content.setBeauty(Collections.singletonList(new ColorCorrect()));
        makeup.setEnable(true);
        kit.setMakeup(makeup);
        makeup.setEnable(false);
        kit.setMakeup(makeup);
        makeup.setEnable(true);
        kit.setMakeup(makeup);
        assertEquals(2, controller.getRenderFilters().size());
        // The compose makeup must still serialize once it holds the beauty entry; a failure would
        // throw here.
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(compose);
    }

    // Job 18
    @Test
    public void filtersAreAddedOnceTakeIntensityAndKeyValuesAndAreReleasedAfterRemoval() {
        NveFilter filter = new NveFilter("filter-package");
        filter.setKeyValue("Lut Strength", 0.5f);
        kit.addFilter(filter);
        // Adding the same filter twice keeps a single effect.
        kit.addFilter(filter);
        FilterController controller = FilterController.getInstance();
        assertEquals(1, controller.getFilterEffect().size());
        NvsVideoEffect effect = controller.getFilterEffect().get(0);
        assertEquals("filter-package", effect.getVideoFxPackageId());
        assertEquals(0.5, effect.getFloatVal("Lut Strength"), 0);
        // A filter starts at intensity 1; later changes to intensity and key values reach the
        // existing effect, so Lut Strength reads 0.25 with no new addFilter.
        assertEquals(1f, filter.getFilterIntensity(), 0);
        filter.setFilterIntensity(0.75f);
        filter.setKeyValue("Lut Strength", 0.25f);
        assertEquals(0.75f, filter.getFilterIntensity(), 0);
        assertEquals(0.25, effect.getFloatVal("Lut Strength"), 0);

        // A new NveFilter with the same package id is enough to remove it; the effect waits in the
        // clear list until the next render.
        kit.removeFilter(new NveFilter("filter-package"));
        assertTrue(controller.getFilterEffect().isEmpty());
        assertEquals(Collections.singletonList(effect), controller.getClearEffects());
        kit.renderEffect(bufferInput(NveRenderMode.BUFFER_BUFFER, new byte[16]));
        assertTrue(controller.getClearEffects().isEmpty());
    }

    // Job 19
    @Test
    public void setFacePropAppliesItsKeyValuesAndRendersTheArScene() {
        NveFaceProp prop = enabled(new NveFaceProp());
        // The prop's key value is written on the AR scene effect, and with the prop set a render
        // gives a new image buffer.
        prop.setKeyValue("Prop Scale", 0.5f);
        prop.setPropId("prop-1");
        kit.setFaceProp(prop);
        assertEquals(0.5, arScene().getFloatVal("Prop Scale"), 0);
        NveRenderInput input = bufferInput(NveRenderMode.BUFFER_BUFFER, new byte[16]);
        NveRenderOutput output = kit.renderEffect(input);
        assertEquals(NveRenderError.NO_ERROR, output.getErrorCode());
        assertNotSame(input.getImageBuffer(), output.getImageBuffer());
    }

    @Test
    public void renderEffectReportsInputErrors() {
        // A null input gives a null output rather than an error code; a missing config, a negative
        // texture id, or BUFFER_TEXTURE with null data each give INVALID_INPUT_PARAM.
        assertNull(kit.renderEffect(null));
        NveRenderInput noConfig = bufferInput(NveRenderMode.BUFFER_BUFFER, new byte[16]);
        noConfig.setConfig(null);
        assertEquals(NveRenderError.INVALID_INPUT_PARAM, kit.renderEffect(noConfig).getErrorCode());
        assertEquals(NveRenderError.INVALID_INPUT_PARAM, kit.renderEffect(textureInput(-1, NveTextureLayout.DOWN_SIDE_UP)).getErrorCode());
        assertEquals(NveRenderError.INVALID_INPUT_PARAM, kit.renderEffect(bufferInput(NveRenderMode.BUFFER_TEXTURE, null)).getErrorCode());
    }

    @Test
    public void anEmptyEffectListPassesTheInputThroughAndCleanUpLeavesItToTheCaller() {
        NveRenderInput input = bufferInput(NveRenderMode.BUFFER_BUFFER, new byte[16]);
        // With nothing to apply, a buffer input without a texture still renders, and the same
        // buffer object comes back.
        input.setTexture(null);
        NveRenderOutput output = kit.renderEffect(input);
        assertEquals(NveRenderError.NO_ERROR, output.getErrorCode());
        assertSame(input.getImageBuffer(), output.getImageBuffer());
        NveRenderOutput textureOutput = kit.renderEffect(textureInput(9, NveTextureLayout.DOWN_SIDE_UP));
        assertEquals(9, textureOutput.getTexture().getTextureId());

        // Texture 9 belongs to the caller, so recycling the output and cleanUp must leave its id
        // at 9.
        kit.recycleOutput(textureOutput);
        kit.cleanUp();
        assertEquals(9, textureOutput.getTexture().getTextureId());
    }

    @Test
    public void arSceneModeBitsSwitchTheBeautyAndShapeParts() {
        // A face prop alone creates the AR scene with both parts off; shape and beauty each switch
        // on only their own part, setting one to null switches that part off, and a micro shape
        // alone switches both on.
        kit.setFaceProp(enabled(new NveFaceProp()));
        NvsVideoEffect arScene = arScene();
        assertParts(arScene, false, false);
        kit.setShape(enabled(new NveShape()));
        assertParts(arScene, false, true);
        kit.setBeauty(enabled(new NveBeauty()));
        assertParts(arScene, true, true);
        kit.setShape(null);
        assertParts(arScene, true, false);
        kit.setBeauty(null);
        assertParts(arScene, false, false);
        kit.setMicroShape(enabled(new NveMicroShape()));
        assertParts(arScene, true, true);
    }

    @Test
    public void destroyWaitsForARenderInProgressAndLaterRendersAreRefused() throws Exception {
        kit.addEffect(effect("Sharpen"));
        CompletableFuture<Void> rendering = new CompletableFuture<>();
        CompletableFuture<Void> finish = new CompletableFuture<>();
        NveRenderInput input = bufferInput(NveRenderMode.BUFFER_BUFFER, new byte[16]);
        // getCameraOrientation is read during the render, so blocking it holds the render part way
        // through until finish completes.
        input.setConfig(new NveRenderConfig() {
            @Override
            public int getCameraOrientation() {
                rendering.complete(null);
                finish.join();
                return 0;
            }
        }.setRenderMode(NveRenderMode.BUFFER_BUFFER));
        CompletableFuture<NveRenderOutput> output = CompletableFuture.supplyAsync(() -> kit.renderEffect(input));
        rendering.join();
        Thread destroyer = new Thread(kit::destroy);
        destroyer.start();
        // Still alive after 500 ms means destroy is waiting for the render in progress.
        destroyer.join(500);
        boolean destroyWaited = destroyer.isAlive();
        // The render is released before asserting, so a failing assertion does not leave both
        // threads blocked.
        finish.complete(null);
        assertTrue(destroyWaited);
        assertEquals(NveRenderError.NO_ERROR, output.join().getErrorCode());
        destroyer.join();
        // After destroy every later render is refused with null.
        assertNull(kit.renderEffect(bufferInput(NveRenderMode.BUFFER_BUFFER, new byte[16])));
    }

    @Test
    public void initIsRefusedWithoutALicence() {
        // An empty or null licence path is refused before any file is read.
        assertFalse(kit.init(app, ""));
        assertFalse(kit.init(app, null));
    }

    /**
     * A compose package's beauty entry of type ColorCorrect, as the package's JSON gives it.
     */
    private static class ColorCorrect extends Beauty {
        @Override
        public String getType() {
            return "ColorCorrect";
        }
    }

    /**
     * Items start disabled, so each test switches them on with this before setting them.
     */
    private static <T extends NveEffectItem> T enabled(T item) {
        item.setEnable(true);
        return item;
    }

    /**
     * Every custom effect is built on the SDK context at a 4:3 aspect ratio.
     */
    private static NvsVideoEffect effect(String name) {
        return NvsEffectSdkContext.getInstance().createVideoEffect(name, new NvsRational(4, 3));
    }

    private static NvsVideoEffect arScene() {
        return ArSceneController.getInstance().getArSceneFaceEffect();
    }

    private static List<String> names(List<NvsVideoEffect> effects) {
        return effects.stream().map(NvsVideoEffect::getBuiltinVideoFxName).collect(Collectors.toList());
    }

    /**
     * Each part is switched by two AR scene booleans, and both must agree.
     */
    private static void assertParts(NvsVideoEffect arScene, boolean beauty, boolean shape) {
        assertEquals(beauty, arScene.getBooleanVal("Beauty Effect"));
        assertEquals(beauty, arScene.getBooleanVal(NveBeautyParams.ADVANCED_BEAUTY_ENABLE));
        assertEquals(shape, arScene.getBooleanVal("Beauty Shape"));
        assertEquals(shape, arScene.getBooleanVal("Face Mesh Internal Enabled"));
    }

    /**
     * A 2x2 RGBA picture, as BeautifyPictureActivity hands it over.
     */
    private static NveRenderInput bufferInput(NveRenderMode mode, byte[] data) {
        // The 2x2 size is set whatever the array length, and a null array is kept, so callers pass
        // 16 bytes for valid inputs and null to test the error path.
        NveRenderInput input = new NveRenderInput();
        input.setPixelFormat(NveFormatType.VIDEO_FRAME_PIXEL_FROMAT_RGBA.getType());
        input.setConfig(new NveRenderConfig().setRenderMode(mode).build());
        NveImageBuffer imageBuffer = new NveImageBuffer();
        imageBuffer.setData(data);
        imageBuffer.setSize(new NveSize(2, 2));
        input.setImageBuffer(imageBuffer);
        return input;
    }

    private static NveRenderInput textureInput(int textureId, NveTextureLayout layout) {
        // A 4x4 texture in TEXTURE_TEXTURE mode; the layout decides whether the render flips it
        // through the transform effects.
        NveRenderInput input = new NveRenderInput();
        input.setConfig(new NveRenderConfig().setRenderMode(NveRenderMode.TEXTURE_TEXTURE).build());
        input.getTexture().setTextureId(textureId);
        input.getTexture().setSize(new NveSize(4, 4));
        input.getTexture().setTextureLayout(layout);
        return input;
    }
}
