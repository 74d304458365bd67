/*
 * Flat record of one chart point: a time, an area, two float rates and three integer counts.
 */
package com.galdelio.mengniu.boss_model.entities;

public class BusinessBrandMarketRateChartData {

    public String time;
    public String area_name;

    public float v2_20店MA_陕甘宁青_蒙牛_品牌铺市率;
    public float v2_20店MA_陕甘宁青_YL_品牌铺市率;
    public int YL;
    public int MN;
    public int total_count;
}
