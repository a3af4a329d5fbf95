package com.veltatix.nveffectkit.entity;

/**
 * Des: 微整形实体类
 */
public class MicroShape extends BaseParam{
}
