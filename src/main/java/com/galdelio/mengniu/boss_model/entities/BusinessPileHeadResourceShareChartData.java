/*
 * Record of one chart point: a time, an area, six float shares split across two scopes, then the
 * QT, YL and MN floats and an integer total_count.
 */
package com.galdelio.mengniu.boss_model.entities;

public class BusinessPileHeadResourceShareChartData {

    public String time;
    public String area_name;

    public float v2_大区_现代_蒙牛_堆头资源占有率;
    public float v2_大区_现代_YL_堆头资源占有率;
    public float v2_大区_现代_其它_堆头资源占有率;
    public float v2_20店MA_陕甘宁青_蒙牛_堆头资源占有率;
    public float v2_20店MA_陕甘宁青_YL_堆头资源占有率;
    public float v2_20店MA_陕甘宁青_其它_堆头资源占有率;
    public float QT;
    public float YL;
    public float MN;
    public int total_count;

}
