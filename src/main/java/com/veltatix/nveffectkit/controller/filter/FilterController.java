/*
 * Tracks filter video effects in two lists: effects that are in use, in the order they were added,
 * and removed effects that wait for the caller to clean them up. Each filter is looked up by id,
 * which may match either an effect's package id or its built-in name, and the first match in the
 * list wins. applyFilter checks the input, then createFilterEffect creates an effect only if no
 * listed effect already matches, so applying the same id twice gives one effect. removeFilter
 * moves the matching effect into the cleanup list. The caller reads it through getClearEffects and
 * then empties it with releaseClearEffects. Both getters return the live lists themselves, so
 * changes made through them change this controller's state.
 */
package com.veltatix.nveffectkit.controller.filter;

import android.text.TextUtils;

import com.meicam.effect.sdk.NvsEffectSdkContext;
import com.meicam.effect.sdk.NvsVideoEffect;
import com.meicam.sdk.NvsRational;
import com.veltatix.nveffectkit.controller.EffectController;
import com.veltatix.nveffectkit.filter.NveFilter;
import com.veltatix.nveffectkit.utils.NveLog;

import java.util.ArrayList;
import java.util.List;

/**
 * des: 滤镜控制类
 */
public class FilterController {

    private static final String TAG = "FilterController";
    /**
     * Only successfully created effects are added, and each one stays until removeFilter or
     * destroy.
     */
    private List<NvsVideoEffect> mRenderFilterEffectList = new ArrayList<>();//需要渲染的滤镜
    /**
     * Holds removed effects until releaseClearEffects or destroy empties the list.
     */
    private List<NvsVideoEffect> mNeedClearEffect = new ArrayList<>();//可能需要清理的滤镜


    private static class FilterControllerInstance {
        private static final FilterController INSTANCE = new FilterController();
    }

    private FilterController() {
    }

    public static FilterController getInstance() {
        return FilterControllerInstance.INSTANCE;
    }

    private void createFilterEffect(NveFilter nveFilter) {
        boolean hasFilter = false;
        for (NvsVideoEffect filterEffect : mRenderFilterEffectList) {
            // A match on either the package id or the built-in name counts as already created,
            // ends the loop and prevents a second effect.
            if (filterEffect.getVideoFxPackageId().equals(nveFilter.getPackageID()) || filterEffect.getBuiltinVideoFxName().equals(nveFilter.getPackageID())) {
                nveFilter.setFilterIntensity(nveFilter.getFilterIntensity());
                hasFilter = true;
                break;
            }
        }
        if (!hasFilter) {
            // New filter effects are created at a fixed 9:16 ratio.
            NvsRational videoRes = new NvsRational(9, 16);
            // An empty id is skipped silently; applyFilter already rejects it before this point.
            if (!TextUtils.isEmpty(nveFilter.getPackageID())) {
                NvsVideoEffect videoEffect = NvsEffectSdkContext.getInstance().createVideoEffect(nveFilter.getPackageID(), videoRes);
                if (videoEffect != null) {
                    // Listed first: the filter reads its intensity from this list, so the new effect
                    // keeps its own starting intensity instead of getting 0.
                    mRenderFilterEffectList.add(videoEffect);
                    videoEffect.setFilterIntensity(nveFilter.getFilterIntensity());
                    // Extra parameters from the filter's map are passed to EffectController after
                    // the intensity has been set.
                    EffectController.getInstance().useKeyValue(videoEffect, nveFilter.getHashMap());
                } else {
                    // The failed effect is not listed, so later lookups by this id find nothing
                    // and report intensity 0.
                    NveLog.e(TAG, "createFilterEffect: videoEffect is NULL!");
                }
            }
        }
    }

    /**
     * 应用滤镜
     *
     * @param nveFilter
     */
    public void applyFilter(NveFilter nveFilter) {
        // A null filter or a null or empty package id is rejected before any lookup.
        if (nveFilter == null || nveFilter.getPackageID() == null || nveFilter.getPackageID().isEmpty()) {
            NveLog.e(TAG, "applyFilter: filter data is error!");
            return;
        }
        createFilterEffect(nveFilter);
    }

    /**
     * 清空所有滤镜列表
     */
    public void destroy() {
        // The cleanup list is emptied as well, so effects still waiting there are no longer
        // tracked.
        mNeedClearEffect.clear();
        mRenderFilterEffectList.clear();
    }

    /**
     * 获取需要清理的 NvsVideoEffect
     */
    public List<NvsVideoEffect> getClearEffects() {
        return mNeedClearEffect;
    }

    public List<NvsVideoEffect> getFilterEffect() {
        return mRenderFilterEffectList;
    }

    /**
     * 获取滤镜强度
     */
    public float getFilterIntensity(String filterId) {
        // A null filterId throws NullPointerException here, because equals is called on it.
        for (NvsVideoEffect filterEffect : mRenderFilterEffectList) {
            if (filterId.equals(filterEffect.getVideoFxPackageId()) || filterId.equals(filterEffect.getBuiltinVideoFxName())) {
                return filterEffect.getFilterIntensity();
            }
        }
        // An id that is not found returns 0.0f, which callers cannot tell apart from a real
        // intensity of 0.
        NveLog.e(TAG, "setFilterIntensity: mFilterEffect is null!");
        return 0.0f;
    }

    /**
     * 清空需要清理的滤镜列表
     */
    public void releaseClearEffects() {
        mNeedClearEffect.clear();
    }

    /**
     * 移除滤镜
     *
     * @param filterId
     */
    public void removeFilter(String filterId) {
        // Removing inside a for-each loop works only because the loop breaks right after the
        // removal; continuing would throw ConcurrentModificationException.
        for (NvsVideoEffect videoEffect : mRenderFilterEffectList) {
            if (filterId.equals(videoEffect.getVideoFxPackageId()) || filterId.equals(videoEffect.getBuiltinVideoFxName())) {
                // Only the first match is moved, so a second effect with the same id would stay in
                // the render list.
                mNeedClearEffect.add(videoEffect);
                mRenderFilterEffectList.remove(videoEffect);
                break;
            }
        }
    }

    /**
     * 设置滤镜强度
     */
    public void setFilterIntensity(float intensity, String filterId) {
        // An unknown id changes nothing and logs nothing.
        for (NvsVideoEffect filterEffect : mRenderFilterEffectList) {
            if (filterId.equals(filterEffect.getVideoFxPackageId()) || filterId.equals(filterEffect.getBuiltinVideoFxName())) {
                filterEffect.setFilterIntensity(intensity);
                break;
            }
        }
    }

    public void setKeyValue(String filterId, String key, Object value) {
        for (NvsVideoEffect effect : mRenderFilterEffectList) {
            // Only the first matching effect receives the key/value pair; an unknown id does
            // nothing.
            if (effect.getVideoFxPackageId().equals(filterId) || effect.getBuiltinVideoFxName().equals(filterId)) {
                EffectController.getInstance().useKeyValue(effect, key, value);
                break;
            }
        }
    }
}
