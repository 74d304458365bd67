/*
 * Holds two lists, MN and YL, of entries that pair a float total_count with a float price.
 */
package com.galdelio.mengniu.boss_model.entities;

import java.util.ArrayList;
import java.util.List;

public class PatrolSalePromotionBarChartData {

    public List<SalePromotionCount> MN = new ArrayList<>();
    public List<SalePromotionCount> YL = new ArrayList<>();

    public class SalePromotionCount{
        public float total_count;
        public float price;
    }
}
