/*
 * Plain record pairing a time and an area with a single float value.
 */
package com.galdelio.mengniu.boss_model.entities;

public class BusinessFourBrandMarketRateChartData {
    public String time;
    public String area_name;

    public float v2_20店MA_陕甘宁青_4品铺市达标;
}
