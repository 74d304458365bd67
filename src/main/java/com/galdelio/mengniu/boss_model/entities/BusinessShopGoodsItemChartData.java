/*
 * Record of one chart point: a time, an area, four float item values, the MN and YL floats and an
 * integer total_count.
 */
package com.galdelio.mengniu.boss_model.entities;

public class BusinessShopGoodsItemChartData {

    public String time;
    public String area_name;

    public float v2_大区_现代_蒙牛_铺货品项;
    public float v2_大区_现代_YL_铺货品项;
    public float v2_20店MA_陕甘宁青_蒙牛_平均铺货品项数;
    public float v2_20店MA_陕甘宁青_YL_平均铺货品项数;
    public float YL;
    public float MN;
    public int total_count;
}
