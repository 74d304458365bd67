/*
 * Record of an area with four integer counts, one of them total_count.
 */
package com.galdelio.mengniu.boss_model.entities;

public class PatrolPileHeadBarChartData {

    public String area_name;

    public int YL;
    public int MN;
    public int QT;
    public int total_count;
}
