/*
 * Groups Brand rows for each period into MN and YL lists, where each Brand holds six lists of
 * Count pairs.
 */
package com.galdelio.mengniu.boss_model.entities;

import java.util.ArrayList;
import java.util.List;

public class PatrolAgeInDaysBarChartData {

    /**
     * These three constants match the trailing part of Brand's list field names, such as 日龄_白奶 at
     * the end of v2_现代_蒙牛_日龄_白奶.
     */
    public static final String CHANG_WEN_SUAN = "日龄_常温酸";
    public static final String BAI_NAI = "日龄_白奶";
    public static final String GAO_DUAN = "日龄_高端";

    public List<Brand> MN = new ArrayList<>();
    public List<Brand> YL = new ArrayList<>();

    public class Brand {
        public String time;
        public String area_name;

        public List<Count> v2_现代_蒙牛_日龄_白奶 = new ArrayList<>();
        public List<Count> v2_现代_伊犁_日龄_白奶 = new ArrayList<>();
        public List<Count> v2_现代_蒙牛_日龄_高端 = new ArrayList<>();
        public List<Count> v2_现代_伊犁_日龄_高端 = new ArrayList<>();
        public List<Count> v2_现代_蒙牛_日龄_常温酸 = new ArrayList<>();
        public List<Count> v2_现代_伊犁_日龄_常温酸 = new ArrayList<>();

    }

    public class Count {
        public int fresh_day_count;
        public int store_count;
    }

}
