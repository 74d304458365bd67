/*
 * Plain record of a time, an area and two float values, one per brand field.
 */
package com.galdelio.mengniu.boss_model.entities;

public class BusinessFirstBrandOfFCLChartData {

    public String time;
    public String area_name;

    public float v2_20店MA_陕甘宁青_蒙牛_整箱第一位置品牌;
    public float v2_20店MA_陕甘宁青_YL_整箱第一位置品牌;

}
