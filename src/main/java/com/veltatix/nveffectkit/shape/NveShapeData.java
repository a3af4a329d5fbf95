package com.veltatix.nveffectkit.shape;

/**
 * The degree and package id of one face shape type.
 */
public class NveShapeData {
    /**
     * Both fields are set once in the constructor and never change. Nothing checks the package id
     * for null.
     */
    private float shapeDegree;

    private String shapePackageID;

    /**
     * The degree comes first, as in NveMicroShapeData.
     */
    public NveShapeData(float shapeDegree, String shapePackageID) {
        this.shapeDegree = shapeDegree;
        this.shapePackageID = shapePackageID;
    }

    public float getShapeDegree() {
        return shapeDegree;
    }

    public String getShapePackageID() {
        return shapePackageID;
    }
}
