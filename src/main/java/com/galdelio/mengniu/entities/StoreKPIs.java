/*
 * First-level KPI group: a title over a list of PoiKPI items, plus a key string constant.
 */
package com.galdelio.mengniu.entities;

import java.util.List;

// 一级数据，里面还有二级数据
public class StoreKPIs {
    public String title;//一级标题
    public List<PoiKPI> items;//二级数据
    public static final String STORE_KPIS = "store_kpis";//标识字段
}
