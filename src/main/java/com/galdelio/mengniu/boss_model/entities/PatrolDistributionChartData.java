/*
 * Record of one chart point: a time, an area, six float item values, a type string, the MN and YL
 * floats and an integer total_count.
 */
package com.galdelio.mengniu.boss_model.entities;

public class PatrolDistributionChartData {
    public String time;
    public String area_name;

    public float v2_现代_蒙牛_平均铺货品项数;
    public float v2_现代_伊犁_平均铺货品项数;
    public float v2_20_蒙牛_平均铺货品项数;
    public float v2_20_伊犁_平均铺货品项数;
    public float v2_ma_蒙牛_平均铺货品项数;
    public float v2_ma_伊犁_平均铺货品项数;

    public String type;
    public float MN;
    public float YL;
    public int total_count;
}
