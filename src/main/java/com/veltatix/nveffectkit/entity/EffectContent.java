/*
 * Serializable container that groups the five beauty-related effect lists: beauty, filter, makeup,
 * micro shape and shape. Each list is stored as passed and returned as stored, so callers share
 * the same list objects. Any list is null until its setter is called.
 */
package com.veltatix.nveffectkit.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Des:美颜相关所有特效汇总
 */
public class EffectContent implements Serializable {
    private List<Beauty> beauty;
    private List<Filter> filter;
    private List<Makeup> makeup;
    private List<MicroShape> microShape;
    private List<Shape> shape;

    public List<Beauty> getBeauty() {
        return beauty;
    }

    public List<Filter> getFilter() {
        return filter;
    }

    public List<Makeup> getMakeup() {
        return makeup;
    }

    public List<MicroShape> getMicroShape() {
        return microShape;
    }

    public List<Shape> getShape() {
        return shape;
    }

    public void setBeauty(List<Beauty> beauty) {
        this.beauty = beauty;
    }

    public void setFilter(List<Filter> filter) {
        this.filter = filter;
    }

    public void setMakeup(List<Makeup> makeup) {
        this.makeup = makeup;
    }

    public void setMicroShape(List<MicroShape> microShape) {
        this.microShape = microShape;
    }

    public void setShape(List<Shape> shape) {
        this.shape = shape;
    }
}
