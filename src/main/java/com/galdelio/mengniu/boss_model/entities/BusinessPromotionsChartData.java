/*
 * Holds chart rows in two lists, MN and YL, of Brand entries that each have a time, an area and
 * six float values; the toString methods make the nested content printable for logging.
 */
package com.galdelio.mengniu.boss_model.entities;

import java.util.ArrayList;
import java.util.List;

public class BusinessPromotionsChartData {

    public List<Brand> MN = new ArrayList<>();
    public List<Brand> YL = new ArrayList<>();

    /**
     * Relies on List.toString, which calls Brand.toString for each element, so the output nests
     * every row of both lists.
     */
    @Override
    public String toString() {
        return "BusinessPromotionsChartData{" +
                "MN=" + MN +
                ", YL=" + YL +
                '}';
    }

    public class Brand{
        public String time;
        public String area_name;

        public float v2_大区_现代_蒙牛_促销力度_常温酸;
        public float v2_大区_现代_蒙牛_促销力度_白奶;
        public float v2_大区_现代_蒙牛_促销力度_高端;
        public float v2_大区_现代_YL_促销力度_常温酸;
        public float v2_大区_现代_YL_促销力度_白奶;
        public float v2_大区_现代_YL_促销力度_高端;

        /**
         * Prints all six floats, but in a different order from their declaration; an unset float
         * prints as 0.0.
         */
        @Override
        public String toString() {
            return "Brand{" +
                    "time='" + time + '\'' +
                    ", area_name='" + area_name + '\'' +
                    ", v2_大区_现代_蒙牛_促销力度_白奶=" + v2_大区_现代_蒙牛_促销力度_白奶 +
                    ", v2_大区_现代_YL_促销力度_白奶=" + v2_大区_现代_YL_促销力度_白奶 +
                    ", v2_大区_现代_蒙牛_促销力度_高端=" + v2_大区_现代_蒙牛_促销力度_高端 +
                    ", v2_大区_现代_YL_促销力度_高端=" + v2_大区_现代_YL_促销力度_高端 +
                    ", v2_大区_现代_蒙牛_促销力度_常温酸=" + v2_大区_现代_蒙牛_促销力度_常温酸 +
                    ", v2_大区_现代_YL_促销力度_常温酸=" + v2_大区_现代_YL_促销力度_常温酸 +
                    '}';
        }
    }
}
