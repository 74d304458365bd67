/*
 * Plain record of a time, an area and four float display values, each defaulting to zero when
 * unset.
 */
package com.galdelio.mengniu.boss_model.entities;

public class PatrolTwentyFCLQualifiedRateChartData {

    public String time;
    public String area_name;

    public float v2_20_蒙牛_总_陈列达标;
    public float v2_20_蒙牛_陈列达标;
    public float v2_20_蒙牛_特仑苏_陈列达标;
    public float v2_20_蒙牛_纯甄_陈列达标;
}
