package com.veltatix.nveffectkit.entity;

/**
 * Des:美型实体类
 */
public class Shape extends BaseParam {
}
