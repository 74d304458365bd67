/*
 * Holds eight float values for a pie chart, one per named category.
 */
package com.galdelio.mengniu.boss_model.entities;

public class PatrolSalePromotionPieChartData {

    public float 本品买赠;
    public float 产品买赠;
    public float 礼品买赠;
    public float 买返减;
    public float 特价;
    public float 无活动;
    public float 其他;
    public float 无铺市;

    /**
     * Lists all eight fields, in a different order from their declarations; an unset value prints
     * as 0.0.
     */
    @Override
    public String toString() {
        return "PatrolSalePromotionPieChartData{" +
                "买返减=" + 买返减 +
                ", 产品买赠=" + 产品买赠 +
                ", 其他=" + 其他 +
                ", 无活动=" + 无活动 +
                ", 无铺市=" + 无铺市 +
                ", 本品买赠=" + 本品买赠 +
                ", 特价=" + 特价 +
                ", 礼品买赠=" + 礼品买赠 +
                '}';
    }
}
