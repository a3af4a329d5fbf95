package com.veltatix.nveffectkit.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Des: common fields of the entries of a compose makeup package
 */
public class BaseParam implements Serializable {
    /**
     * Protected so subclasses such as Filter can assign them directly.
     */
    protected int canReplace;
    protected String uuid;
    /**
     * This has no setter. getParams returns the list itself, not a copy.
     */
    private List<Params> params;

    public int getCanReplace() {
        return canReplace;
    }

    public List<Params> getParams() {
        return params;
    }

    public String getUuid() {
        return uuid;
    }
}
