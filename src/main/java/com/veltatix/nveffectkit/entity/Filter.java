/*
 * Filter entry on top of BaseParam with a built-in flag and a strength value. The constructor also
 * fills the inherited canReplace and uuid fields.
 */
package com.veltatix.nveffectkit.entity;

/**
 * Des:滤镜实体类
 */
public class Filter extends BaseParam{
    /**
     * 滤镜是否内置，0 代表不是，1 代表是
     */
    private int isBuiltIn;
    /**
     * 滤镜强度
     */
    private float value;

    public Filter(int isBuiltIn, int canReplace, String uuid, float value) {
        this.isBuiltIn = isBuiltIn;
        this.canReplace = canReplace;
        this.uuid = uuid;
        this.value = value;
    }

    public int getIsBuiltIn() {
        return isBuiltIn;
    }

    public float getValue() {
        return value;
    }

    /**
     * Any value of 1 or more counts as built in, so 2 returns true, while 0 and negative values
     * return false.
     */
    public boolean isBuiltIn() {
        return isBuiltIn >= 1;
    }

    public void setIsBuiltIn(int isBuiltIn) {
        this.isBuiltIn = isBuiltIn;
    }

    public void setValue(float value) {
        this.value = value;
    }
}
