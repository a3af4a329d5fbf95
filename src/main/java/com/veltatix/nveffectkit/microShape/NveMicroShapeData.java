/*
 * A mutable pair of a micro-shape package id and a degree, stored by NveMicroShape and handed to
 * MicroShapeController.
 */
package com.veltatix.nveffectkit.microShape;

/**
 * 类描述：微整形素材包信息
 */
public class NveMicroShapeData {
    /**
     * 微整形组件id  必传
     */
    private String microShapePackageID;
    /**
     * 微整形的程度 必传
     */
    private float microShapeDegree;

    /**
     * The degree comes first in the arguments, the reverse of the field order. For example, new
     * NveMicroShapeData(0.5f, id) sets the degree to 0.5.
     */
    public NveMicroShapeData(float microShapeDegree, String microShapePackageID) {
        this.microShapeDegree = microShapeDegree;
        this.microShapePackageID = microShapePackageID;
    }

    public float getMicroShapeDegree() {
        return microShapeDegree;
    }

    public String getMicroShapePackageID() {
        return microShapePackageID;
    }

    public void setMicroShapeDegree(float microShapeDegree) {
        // Once this object is stored in NveMicroShape's map, this setter changes the shared
        // instance.
        this.microShapeDegree = microShapeDegree;
    }

    public void setMicroShapePackageID(String microShapePackageID) {
        this.microShapePackageID = microShapePackageID;
    }
}
