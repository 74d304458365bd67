/*
 * Record of one time point with three integer totals and three float shares.
 */
package com.galdelio.mengniu.boss_model.entities;

public class PatrolPileHeadLineChartData {

    public String time;
    public int v2_现代_伊犁_堆头总数;
    public int v2_现代_蒙牛_堆头总数;
    public int v2_现代_其它_堆头总数;
    public float v2_现代_伊犁_堆头资源占有率;
    public float v2_现代_其它_堆头资源占有率;
    public float v2_现代_蒙牛_堆头资源占有率;
}
