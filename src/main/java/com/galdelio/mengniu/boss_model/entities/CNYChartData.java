/*
 * Plain record of a time, an area and four float values, all defaulting to zero when unset.
 */
package com.galdelio.mengniu.boss_model.entities;

public class CNYChartData {
    public String time;
    public String area_name;

    public float v2_专项_CNY_蒙牛_特仑苏_形象达标;
    public float v2_专项_CNY_蒙牛_纯甄_形象达标;
    public float v2_专项_CNY_蒙牛_年货大街_形象达标;
    public float v2_专项_CNY_蒙牛_基础品牌_形象达标;
}
