/*
 * Plain record of a time, an area and three float values, one per named brand field.
 */
package com.galdelio.mengniu.boss_model.entities;

public class BusinessFirstBrandOfPileHeadChartData {

    public String time;
    public String area_name;

    public float v2_20店MA_陕甘宁青_蒙牛_堆头第一位置品牌;
    public float v2_20店MA_陕甘宁青_YL_堆头第一位置品牌;
    public float v2_20店MA_陕甘宁青_QT_堆头第一位置品牌;
}
