/*
 * Applies face makeup, beauty, shape and filter settings to the one AR-scene face effect held by
 * ArSceneController, through a single process-wide instance. A public entry such as applyMakeup or
 * setComposeMakeUp looks up that effect, and each group of Params in a package's EffectContent
 * then goes to applyParam, which writes it as a typed key/value setting. Single makeup items are
 * written instead through keys built as "Makeup " + type + " Package Id", " Color" or "
 * Intensity". Filter entries become separate video effects kept in a render list; on removal they
 * move to a clear list, which callers drain through the getters and release methods. The map of
 * active single items and the compose flag together answer isMakeupNeedArScene.
 */
package com.veltatix.nveffectkit.controller.makeup;

import android.text.TextUtils;
import android.util.Log;

import com.meicam.effect.sdk.NvsEffect;
import com.meicam.effect.sdk.NvsEffectSdkContext;
import com.meicam.effect.sdk.NvsVideoEffect;
import com.meicam.sdk.NvsColor;
import com.meicam.sdk.NvsRational;
import com.veltatix.nveffectkit.controller.EffectController;
import com.veltatix.nveffectkit.controller.arScene.ArSceneController;
import com.veltatix.nveffectkit.entity.Beauty;
import com.veltatix.nveffectkit.entity.EffectContent;
import com.veltatix.nveffectkit.entity.Filter;
import com.veltatix.nveffectkit.entity.Makeup;
import com.veltatix.nveffectkit.entity.MicroShape;
import com.veltatix.nveffectkit.entity.Params;
import com.veltatix.nveffectkit.entity.Shape;
import com.veltatix.nveffectkit.makeup.NveComposeMakeup;
import com.veltatix.nveffectkit.makeup.NveMakeup;
import com.veltatix.nveffectkit.makeup.NveMakeupTypeEnum;
import com.veltatix.nveffectkit.makeup.NveSingleMakeUp;
import com.veltatix.nveffectkit.utils.NveLog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * @Description  脸部的功能，比如美型  美颜  美妆
 */
public class MakeUpController {
    private static final String TAG = "MakeUpController";
    /**
     * True while a compose package is applied. useComposeMakeup sets it from the inverse of its
     * remove flag, and applyMakeup resets it when given null; isMakeupNeedArScene reads it
     * together with the single-item map.
     */
    private boolean isComposeMakeupUses = false;
    //卸载的时候，需要清空数据
    private HashMap<NveMakeupTypeEnum, NveSingleMakeUp> mSingleMakeUpHashMap = new HashMap<>();

    /**
     * Filter effects built by applyFilter for the caller to render; getRenderFilters returns this
     * same list object, so the caller sees later additions and removals.
     */
    private List<NvsVideoEffect> renderFilterEffectList = new ArrayList<>();
    /**
     * Filter effects moved out of the render list on removal, waiting for the caller to clear
     * them; only releaseClearFilters empties it.
     */
    private List<NvsVideoEffect> clearFilterEffectList = new ArrayList<>();


    /**
     * Holder idiom: the JVM initializes this class, and so builds INSTANCE, once, on the first
     * call to getInstance.
     */
    private static class MakeUpControllerInstance {
        private static final MakeUpController INSTANCE = new MakeUpController();
    }

    public static MakeUpController getInstance() {
        return MakeUpControllerInstance.INSTANCE;
    }

    /**
     * Private, so the holder's instance is the only one.
     */
    private MakeUpController() {
    }




    //滤镜：移除时转入待清除列表，否则创建并加入渲染列表
    private void applyFilter(NvsEffect arSceneFx, List<Filter> filterList, boolean isRemove) {
        // On removal filterList is never read, but it must still be non-null to pass this guard.
        if (arSceneFx != null && filterList != null) {
            if (isRemove) {
                // Walks backward so that remove(i) never shifts an item not yet visited; every
                // render effect moves to the clear list, whichever package created it, and the
                // render list ends empty.
                for (int i = renderFilterEffectList.size() - 1; i >= 0; i--) {
                    NvsVideoEffect effect = renderFilterEffectList.get(i);
                    clearFilterEffectList.add(effect);
                    renderFilterEffectList.remove(i);
                }
            } else {
                for (Filter filter : filterList) {
                    // Each Filter becomes a new standalone effect built from its uuid with a 9:16
                    // ratio; arSceneFx is only null-checked here and the filter is not set on it.
                    NvsVideoEffect filterEffect = NvsEffectSdkContext.getInstance().createVideoEffect(filter.getUuid(), new NvsRational(9, 16));
                    // A uuid the SDK cannot build gives null and is logged and skipped, so the
                    // render list can gain fewer effects than filterList holds.
                    if (filterEffect != null) {
                        renderFilterEffectList.add(filterEffect);
                        filterEffect.setFilterIntensity(filter.getValue());
                    } else {
                        NveLog.e(TAG, "applyFilter: filterEffect is null! uuid is: " + filter.getUuid());
                    }
                }
            }
        } else {
            NveLog.e(TAG, "arSceneFx or filterList is null!");
        }
    }

    //美妆内容的参数
    private void applyMakeupContentFx(List<Makeup> makeupList, NvsEffect arSceneFx, boolean isRemove) {
        // A null or empty list does nothing and logs nothing; null items are skipped, and a null
        // arSceneFx is caught later in applyParam.
        if (makeupList != null && !makeupList.isEmpty()) {
            for (Makeup makeup : makeupList) {
                if (makeup == null) {
                    continue;
                }
                List<Params> makeupParams = makeup.getParams();
                applyParam(arSceneFx, makeupParams, isRemove);
            }
        }
    }

    //涉及到瘦脸 ，眼精神，锐鼻等其中的一些功能
    private void applyMicroShape(NvsEffect arSceneFx, List<MicroShape> microShapeList, boolean isRemove) {
        // Each item's non-null params go through applyParam, so shape, micro shape and beauty
        // groups all share its type rules and removal values.
        if (arSceneFx != null && microShapeList != null) {
            for (MicroShape microShape : microShapeList) {
                List<Params> params = microShape.getParams();
                if (params != null) {
                    applyParam(arSceneFx, params, isRemove);
                }
            }
        } else {
            NveLog.e(TAG, "arSceneFx or microshapeList is null!");
        }
    }

    /**
     * Chooses the setter by each Params' type string. On removal path and string write "" and
     * float, double and int write 0, while boolean writes its value as given. Null entries and
     * unknown types are skipped.
     */
    private void applyParam(NvsEffect arSceneFx, List<Params> paramsList, boolean isRemove) {
        if (arSceneFx != null && paramsList != null) {
            for (Params params : paramsList) {
                if (params == null) {
                    continue;
                }
                String type = params.getType();
                if (TextUtils.equals(type, "path")) {
                    // A path whose value is not a String is skipped without a log.
                    if (params.getValue() instanceof String) {
                        Log.e("applyParam ", "key = " + params.getKey() + " value =" + File.separator + params.getValue());
                        arSceneFx.setStringVal(params.getKey(), isRemove ? "" : (String) params.getValue());
                    }
                } else if (TextUtils.equals(type, "float")) {
                    // Parses the value's string form, so any boxed number or numeric string works;
                    // for example Integer 3 becomes "3" and then 3.0f.
                    float value = Float.parseFloat(params.getValue().toString());
                    Log.e("applyParam ", "key = " + params.getKey() + " value =" + value);
                    arSceneFx.setFloatVal(params.getKey(), isRemove ? 0 : value);
                } else if (TextUtils.equals(type, "double")) {
                    Log.e("applyParam ", "key = " + params.getKey() + " value =" + (double) params.getValue());
                    // The value must be a boxed Double for this cast to unbox it.
                    arSceneFx.setFloatVal(params.getKey(), isRemove ? 0 : (double) params.getValue());
                } else if (TextUtils.equals(type, "int")) {
                    // Parses as double and rounds half up: "2.6" gives 2.6 and then 3, and "-2.5"
                    // gives -2. Math.round returns a long, narrowed by the int cast.
                    int value = (int) Math.round(Double.parseDouble(String.valueOf(params.getValue())));
                    Log.e("applyParam ", "key = " + params.getKey() + " value =" + value);
                    arSceneFx.setIntVal(params.getKey(), isRemove ? 0 : value);
                } else if (TextUtils.equals(type, "boolean")) {
                    Log.e("applyParam ", "key = " + params.getKey() + " value =" + params.getValue());
                    // The value must be a boxed Boolean.
                    arSceneFx.setBooleanVal(params.getKey(), (boolean) params.getValue());
                } else if (TextUtils.equals(type, "string")) {
                    Log.e("applyParam ", "key = " + params.getKey() + " value =" + (String) params.getValue());
                    arSceneFx.setStringVal(params.getKey(), isRemove ? "" : (String) params.getValue());
                }
            }
        }
    }

    //处理美型特效( 大眼瘦脸)
    private void applyShape(NvsEffect arSceneFx, List<Shape> shapeList, boolean isRemove) {
        // Same walk as applyMicroShape and applyBeauty: each shape's non-null params list goes to
        // applyParam.
        if (arSceneFx != null && shapeList != null) {
            for (Shape shape : shapeList) {
                List<Params> params = shape.getParams();
                if (params != null) {
                    applyParam(arSceneFx, params, isRemove);
                }
            }
        } else {
            NveLog.e(TAG, "arSceneFx or shapeList is null!");
        }
    }


    /**
     * Only the params are written here; a ColorCorrect entry's own uuid and value are turned into
     * a filter by useComposeMakeup.
     */
    private void applyBeauty(NvsEffect arSceneFx, List<Beauty> beautyList, boolean isRemove) {
        if (arSceneFx != null && beautyList != null) {
            for (Beauty beauty : beautyList) {   //此处没有对type值是否为ColorCorrect进行处理
                List<Params> params = beauty.getParams();
                if (params != null) {
                    applyParam(arSceneFx, params, isRemove);
                }
            }
        } else {
            NveLog.e(TAG, "arSceneFx or beauty is null!");
        }
    }

    /**
     * The package id is written before color and intensity are read, so the values read back are
     * those the effect holds once the package is set. For each of the two values, the one the user
     * chose is pushed into the effect; otherwise the effect's value is copied into singleMakeUp,
     * so its getters report what is shown.
     */
    private void setSingleMakeRawData(NveMakeupTypeEnum nveMakeupTypeEnum, NvsVideoEffect videoEffect, NveSingleMakeUp singleMakeUp) {
        // 设置 美妆 packageid
        String packageStr = "Makeup " + nveMakeupTypeEnum + " Package Id";
        videoEffect.setStringVal(packageStr, singleMakeUp.getPackageID());
        // 设置 颜色
        String colorStr = "Makeup " + nveMakeupTypeEnum + " Color";
        // This color is read only for the log line below; the branch further down reads the color
        // again.
        NvsColor nvsColor = videoEffect.getColorVal(colorStr);
        Log.e(TAG, "setSingleMakeRawData nvsColor: " + nvsColor.r + "  " + nvsColor.g + "  " + nvsColor.b + "  " + nvsColor.a);
        // 设置 浓度 Makeup {0} Intensity
        String intensityStr = "Makeup " + nveMakeupTypeEnum + " Intensity";
        Log.e(TAG, "setSingleMakeRawData Intensity: " + videoEffect.getFloatVal(intensityStr));
        // 颜色传入为空，需要使用默认颜色
        if (singleMakeUp.isUserSetColor()) {
            videoEffect.setColorVal(colorStr, singleMakeUp.getCurrentColor());
        } else {
            singleMakeUp.setCurrentColor(videoEffect.getColorVal(colorStr));
        }
        // 浓度传入为默认 使用默认浓度
        if (singleMakeUp.isUserSetIntensity()) {
            videoEffect.setFloatVal(intensityStr, singleMakeUp.getIntensity());
        } else {
            singleMakeUp.setIntensity((float) videoEffect.getFloatVal(intensityStr));
        }
    }

    //使用单个美妆
    private void useSingleMakeData(NveMakeup makeup, NvsVideoEffect videoEffect) {
        // Every entry in the package's map is written to the effect and also recorded in the
        // controller's map, so it counts for isMakeupNeedArScene and is undone when makeup is
        // disabled. Entries recorded by earlier calls stay in that map.
        if (videoEffect == null) {
            NveLog.e(TAG, "useSingleMakeData: videoEffect is null!");
            return;
        }
        HashMap<NveMakeupTypeEnum, NveSingleMakeUp> hashMap = makeup.getSingleMakeUpHashMap();
        if (hashMap == null) {
            NveLog.e(TAG, "useSingleMakeData: hashMap is NULL!");
            return;
        }
        Set<NveMakeupTypeEnum> keySet = hashMap.keySet();
        for (NveMakeupTypeEnum typeEnum : keySet) {
            NveSingleMakeUp singleMakeup = hashMap.get(typeEnum);
            setSingleMakeRawData(typeEnum, videoEffect, singleMakeup);
            mSingleMakeUpHashMap.put(typeEnum, singleMakeup);
        }
    }

    private void useComposeMakeup(NveComposeMakeup composeMakeup, NvsVideoEffect videoEffect, boolean isRemove) {
        if (videoEffect == null) {
            NveLog.e(TAG, "useComposeMakeup: videoEffect is null!");
            return;
        }
        if (composeMakeup == null) {
            NveLog.e(TAG, "useComposeMakeup: composeMakeup is null!");
            return;
        }

        // Set before the content check, so a package with no EffectContent still changes the flag.
        isComposeMakeupUses = !isRemove;
        // 美颜 美妆
        EffectContent effectContent = composeMakeup.getEffectContent();
        if (effectContent == null) {
            return;
        }
        //美颜 美白 等  滤镜 以及对应的Params
        applyBeauty(videoEffect, effectContent.getBeauty(), isRemove);
        // A "ColorCorrect" beauty entry is also appended to a copy of the filter list, so the
        // applyFilter call below creates it as a filter effect while the package's own list stays
        // as it is. Only the first such entry is taken because of the break.
        List<Filter> filterList = effectContent.getFilter() == null ? new ArrayList<>() : new ArrayList<>(effectContent.getFilter());
        // The package's beauty list is used as is here, since it is only read.
        List<Beauty> beautyList = effectContent.getBeauty() == null ? new ArrayList<>() : effectContent.getBeauty();
        for (Beauty beauty : beautyList) {
            if (!TextUtils.isEmpty(beauty.getType())) {
                if (TextUtils.equals("ColorCorrect", beauty.getType())) {
                    filterList.add(new Filter(0, beauty.getCanReplace(), beauty.getUuid(), beauty.getValue()));
                    break;
                }
            }
        }
        //瘦脸，大眼 锐鼻等的操作 以及对应的Params
        applyShape(videoEffect, effectContent.getShape(), isRemove);
        //眼睛明亮等 以及对应的Params
        applyMicroShape(videoEffect, effectContent.getMicroShape(), isRemove);
        //滤镜
        applyFilter(videoEffect, filterList, isRemove);
        //美妆
        applyMakeupContentFx(effectContent.getMakeup(), videoEffect, isRemove);
    }

    //移除单个美妆
    public void removeSingleMakeUp(NveMakeupTypeEnum nveMakeupTypeEnum) {
        // The three keys of one type are reset: color to null, intensity to 0 and package id to
        // "". If no effect is found, the method returns before touching the map, so the entry
        // stays recorded.
        NvsEffect videoEffect = ArSceneController.getInstance().getArSceneFaceEffect();
        if (videoEffect == null) {
            NveLog.e(TAG, "removeSingleMakeUp: videoEffect is null!");
            return;
        }
        mSingleMakeUpHashMap.remove(nveMakeupTypeEnum);
        String colorStr = "Makeup " + nveMakeupTypeEnum + " Color";
        videoEffect.setColorVal(colorStr, null);
        String intensityStr = "Makeup " + nveMakeupTypeEnum + " Intensity";
        videoEffect.setFloatVal(intensityStr, 0);
        String packageStr = "Makeup " + nveMakeupTypeEnum + " Package Id";
        videoEffect.setStringVal(packageStr, "");
    }

    //修改单个美妆的颜色
    public void setSingleMakeupColor(NveMakeupTypeEnum nveMakeupTypeEnum, NveSingleMakeUp singleMakeUp) {
        // Only the effect's color key is written; singleMakeUp must be non-null, and the map entry
        // for the type is not replaced.
        NvsEffect videoEffect = ArSceneController.getInstance().getArSceneFaceEffect();
        if (videoEffect == null) {
            NveLog.e(TAG, "setShapeDegree: Need useShapeData first!");
            return;
        }
        String colorStr = "Makeup " + nveMakeupTypeEnum + " Color";
        videoEffect.setColorVal(colorStr, singleMakeUp.getCurrentColor());
    }

    public NvsColor getSingleMakeupColor(NveMakeupTypeEnum nveMakeupTypeEnum) {
        // Returns null when no face effect exists yet.
        NvsEffect videoEffect = ArSceneController.getInstance().getArSceneFaceEffect();
        if (videoEffect == null) {
            NveLog.e(TAG, "getShapeDegree: Need useShapeData first!");
            return null;
        }
        String colorStr = "Makeup " + nveMakeupTypeEnum + " Color";
        return videoEffect.getColorVal(colorStr);
    }

    //修改单个美妆的浓度
    public void setSingleMakeupIntensity(NveMakeupTypeEnum nveMakeupTypeEnum, NveSingleMakeUp singleMakeUp) {
        NvsEffect videoEffect = ArSceneController.getInstance().getArSceneFaceEffect();
        if (videoEffect == null) {
            NveLog.e(TAG, "setShapeDegree: Need useShapeData first!");
            return;
        }
        String intensityStr = "Makeup " + nveMakeupTypeEnum + " Intensity";
        videoEffect.setFloatVal(intensityStr, singleMakeUp.getIntensity());
    }

    public float getSingleMakeupIntensity(NveMakeupTypeEnum nveMakeupTypeEnum) {
        NvsEffect videoEffect = ArSceneController.getInstance().getArSceneFaceEffect();
        if (videoEffect == null) {
            NveLog.e(TAG, "getShapeDegree: Need useShapeData first!");
            // 0 here cannot be told apart from an intensity that really is 0.
            return 0;
        }
        String intensityStr = "Makeup " + nveMakeupTypeEnum + " Intensity";
        return (float) videoEffect.getFloatVal(intensityStr);
    }
    /**
     * Runs the compose path in remove mode: params get neutral values, and all render filters move
     * to the clear list, not only this package's.
     */
    public void removeComposeMakeUp(NveComposeMakeup composeMakeup) {
        useComposeMakeup(composeMakeup, ArSceneController.getInstance().getArSceneFaceEffect(), true);
    }

    //添加组合美妆  也就是整妆
    public void setComposeMakeUp(NveComposeMakeup makeup) {
        // Runs the compose path in add mode on the current face effect; a null effect or package
        // is logged and nothing changes.
        useComposeMakeup(makeup, ArSceneController.getInstance().getArSceneFaceEffect(), false);
    }

    /**
     * The item is recorded in the map before it is written. Whether the default intensity of 1
     * survives depends on isUserSetIntensity after setIntensity, since setSingleMakeRawData
     * replaces the intensity with the effect's value when that is false.
     */
    public void addSingleMakeUp(NveMakeupTypeEnum nveMakeupTypeEnum, NveSingleMakeUp singleMakeUp) {
        if (singleMakeUp == null) {
            NveLog.e(TAG, "addSingleMakeUp: singleMakeUp is null!");
            return;
        }
        NvsVideoEffect videoEffect = ArSceneController.getInstance().getArSceneFaceEffect();
        if (videoEffect == null) {
            NveLog.e(TAG, "addSingleMakeUp: videoEffect is null!");
            return;
        }
        mSingleMakeUpHashMap.put(nveMakeupTypeEnum, singleMakeUp);
        // 美妆单点
        if (!singleMakeUp.isUserSetIntensity()) {
            singleMakeUp.setIntensity(1);
        }
        setSingleMakeRawData(nveMakeupTypeEnum, videoEffect, singleMakeUp);
    }

    /**
     * Null or disabled makeup removes every recorded single item and, if present, its compose
     * package. Enabled makeup sets the custom flag, writes the single items, applies the compose
     * package, and finally passes the package's key/value map to EffectController.
     */
    public void applyMakeup(NveMakeup makeup) {
        if (makeup == null || !makeup.isEnable()) {
            // This may be null. removeSingleMakeUp then returns early for each type, and
            // useComposeMakeup logs and returns, so the recorded items and the compose flag stay
            // as they were.
            NvsVideoEffect videoEffect = ArSceneController.getInstance().getArSceneFaceEffect();
            // 复制一份，removeSingleMakeUp 会修改 mSingleMakeUpHashMap
            List<NveMakeupTypeEnum> keySet = new ArrayList<>(mSingleMakeUpHashMap.keySet());
            for (NveMakeupTypeEnum typeEnum : keySet) {
                removeSingleMakeUp(typeEnum);
            }
            if (makeup != null) {
                NveComposeMakeup composeMakeup = makeup.getComposeMakeup();
                useComposeMakeup(composeMakeup, videoEffect, true);
            } else {
                // With no package there is no compose content to undo, so only the flag is reset.
                isComposeMakeupUses = false;
            }
        } else {
            NvsVideoEffect videoEffect = ArSceneController.getInstance().getArSceneFaceEffect();
            if (videoEffect == null) {
                NveLog.e(TAG, "applyMakeup: videoEffect is null!");
                return;
            }
            // Written before any single item or compose setting.
            videoEffect.setIntVal("Makeup Custom Enabled Flag", 0xff);
            useSingleMakeData(makeup, videoEffect);

            // 美妆 整体妆容
            NveComposeMakeup composeMakeup = makeup.getComposeMakeup();
            useComposeMakeup(composeMakeup, videoEffect, false);
            // Runs last, after the single and compose settings have been written to the same
            // effect.
            EffectController.getInstance().useKeyValue(videoEffect, makeup.getHashMap());
        }
    }

    /**
     * Returns the live list, not a copy; releaseRenderFilters empties this same object.
     */
    public List<NvsVideoEffect> getRenderFilters() {
        return renderFilterEffectList;
    }

    /**
     * Returns the live clear list; the caller releases it with releaseClearFilters once it has
     * handled the effects.
     */
    public List<NvsVideoEffect> getClearFilters() {
        return clearFilterEffectList;
    }


    public void releaseRenderFilters() {
        renderFilterEffectList.clear();
    }

    public void releaseClearFilters() {
        clearFilterEffectList.clear();
    }

    /**
     * True while a compose package is applied or any single item is recorded, for example after
     * addSingleMakeUp and before removeSingleMakeUp of that type.
     */
    public boolean isMakeupNeedArScene() {
        return isComposeMakeupUses || !mSingleMakeUpHashMap.isEmpty();
    }



}
