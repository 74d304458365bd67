/*
 * Plain record of a time, an area and four float values, each defaulting to zero when unset.
 */
package com.galdelio.mengniu.boss_model.entities;

public class PatrolMAZuoChartData {

    public String time;
    public String area_name;

    public float v2_ma_蒙牛_ZUO_新品铺市;
    public float v2_ma_蒙牛_ZUO_海盐_新品铺市;
    public float v2_ma_蒙牛_ZUO_黑巧_新品铺市;
    public float v2_ma_蒙牛_ZUO_生姜_新品铺市;
}
