package com.veltatix.nveffectkit.shape;

import com.veltatix.nveffectkit.entity.NveEffectItem;

import java.util.HashMap;

/**
 * Face shape settings: a degree and package per shape type, applied by ShapeController.
 */
public class NveShape extends NveEffectItem {
    /**
     * Returned live; entries put into it are applied on the next setShape.
     */
    private HashMap<NveShapeTypeEnum, NveShapeData> mShapeDataHashMap = new HashMap<>();

    /**
     * Returns the map itself, so changes made by callers are what setShape reads.
     */
    public HashMap<NveShapeTypeEnum, NveShapeData> getShapeDataHashMap() {
        return mShapeDataHashMap;
    }
}
