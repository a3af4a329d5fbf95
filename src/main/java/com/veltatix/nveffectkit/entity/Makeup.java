package com.veltatix.nveffectkit.entity;

/**
 * Des:美妆实体类
 */
public class Makeup extends BaseParam{
}
