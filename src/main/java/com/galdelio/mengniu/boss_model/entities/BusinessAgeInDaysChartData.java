/*
 * Holds chart values in two lists, MN and YL, of Brand rows that each carry a time, an area name
 * and six float readings; no behavior is attached.
 */
package com.galdelio.mengniu.boss_model.entities;

import java.util.ArrayList;
import java.util.List;

public class BusinessAgeInDaysChartData {

    public List<Brand> MN = new ArrayList<>();
    public List<Brand> YL = new ArrayList<>();

    public class Brand{
        public String time;
        public String area_name;

        public float v2_大区_现代_蒙牛_日龄_常温酸;
        public float v2_大区_现代_蒙牛_日龄_白奶;
        public float v2_大区_现代_蒙牛_日龄_高端;
        public float v2_大区_现代_YL_日龄_常温酸;
        public float v2_大区_现代_YL_日龄_白奶;
        public float v2_大区_现代_YL_日龄_高端;
    }
}
