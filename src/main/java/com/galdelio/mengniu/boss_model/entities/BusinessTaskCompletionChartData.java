/*
 * Plain record of a time, an area and two float completion rates.
 */
package com.galdelio.mengniu.boss_model.entities;

public class BusinessTaskCompletionChartData {

    public String time;
    public String area_name;

    public float v2_大区_现代_任务量完成率;
    public float v2_20店MA_陕甘宁青_任务量完成率;

}
