/*
 * One second-level KPI cell (title, value, unit) with three display flags, grouped under
 * StoreKPIs.
 */
package com.galdelio.mengniu.entities;

public class PoiKPI {
    public String sub_title;
    public String title;
    public String value;
    public String unit;
    public boolean isEmpty;
    public boolean isFirstThree;
    public boolean isLastThree;

}
