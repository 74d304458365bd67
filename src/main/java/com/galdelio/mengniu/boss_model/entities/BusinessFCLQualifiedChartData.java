/*
 * Plain record pairing a time and an area with one float rate.
 */
package com.galdelio.mengniu.boss_model.entities;

public class BusinessFCLQualifiedChartData {

    public String time;
    public String area_name;

    public float v2_20店MA_陕甘宁青_整箱达标率;
}
