/*
 * Plain record pairing a time and an area with one float value.
 */
package com.galdelio.mengniu.boss_model.entities;

public class BusinessZUOMarketRateChartData {

    public String time;
    public String area_name;

    public float v2_20店MA_陕甘宁青_ZUO酸奶铺市;
}
