/*
 * Plain record pairing a time and an area with one float ratio.
 */
package com.galdelio.mengniu.boss_model.entities;

public class BusinessSingleStoreSalesChartData {

    public String time;
    public String area_name;

    public float v2_大区_现代_单店销量比;
}
