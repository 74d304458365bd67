package com.galdelio.mengniu.boss_model.network;
import com.galdelio.mengniu.boss_model.entities.BusinessFCLQualifiedChartData;
import com.galdelio.mengniu.boss_model.entities.BusinessFirstBrandOfFCLChartData;
import com.galdelio.mengniu.boss_model.entities.BusinessFirstBrandOfPileHeadChartData;
import com.galdelio.mengniu.boss_model.entities.ChartData;
import com.galdelio.mengniu.boss_model.entities.KpiData;
import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Turns raw KPI rows into ChartData for stacked charts. Each method fills rawLabelsMap in place,
 * then reads it back in the map's key order.
 */
public class KPIApiImpl {

    /**
     * rawLabelsMap holds the labels to show, in display order, and a null value means no row has
     * arrived yet. Rows whose time or area_name is not already a key are dropped. A later row with
     * the same key replaces an earlier one. The caller's map is changed.
     */
    private ChartData getFCLQualifiedChartData(List<BusinessFCLQualifiedChartData> rawChartData,
                                               boolean isTimeLabels,
                                               LinkedHashMap<String, KpiData> rawLabelsMap) {
        ChartData chartData = new ChartData();
        // There is one stack label, so every KpiData built here holds exactly one value.
        String[] stackLabels = {"整箱达标"};

        //陕甘宁青
        chartData.stackLabels = stackLabels;
        if (isTimeLabels) {//按照时间坐标类型

            int count = rawChartData.size();
            for (int i = 0; i < count; i++) {
                BusinessFCLQualifiedChartData rawDataItem = rawChartData.get(i);
                if (rawLabelsMap.containsKey(rawDataItem.time)) {
                    BigDecimal bcd2 = new BigDecimal(rawDataItem.v2_20店MA_陕甘宁青_整箱达标率);
                    // Rounds the rate to three decimals and scales it to a percent, e.g. 0.12345
                    // becomes 0.123 and then about 12.3. The float keeps only an approximation.
                    float f2 = (float) (bcd2.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue() * 100);
                    KpiData itemKpiData = new KpiData();
                    itemKpiData.data.add(f2);
                    // Replacing the value of an existing key keeps the LinkedHashMap order, so
                    // labels stay in the caller's order.
                    rawLabelsMap.put(rawDataItem.time, itemKpiData);
                }
            }

            for (Map.Entry<String, KpiData> entryItem : rawLabelsMap.entrySet()) {
                String key = entryItem.getKey();
                KpiData value = entryItem.getValue();

                if (value == null) {
                    value = new KpiData();
                    // A label with no matching row is charted as 0.
                    value.data.add(0.0f);
                    // Re-putting an existing key is not a structural change, so this iteration
                    // does not fail. In time mode the zero placeholder is also left in the
                    // caller's map.
                    rawLabelsMap.put(key, value);
                }

                // currentLabelList and kpiDataList are parallel, so index i of both belongs to the
                // same label.
                chartData.currentLabelList.add(key);
                chartData.kpiDataList.add(value);
            }

        } else {//按照地区坐标类型

            for (BusinessFCLQualifiedChartData rawDataItem : rawChartData) {
                if (rawLabelsMap.containsKey(rawDataItem.area_name)) {
                    KpiData itemKpiData = new KpiData();
                    //陕甘宁青
                    BigDecimal bcd2 = new BigDecimal(rawDataItem.v2_20店MA_陕甘宁青_整箱达标率);
                    float f2 = (float) (bcd2.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue() * 100);
                    itemKpiData.data.add(f2);
                    rawLabelsMap.put(rawDataItem.area_name, itemKpiData);
                }
            }

            for (Map.Entry<String, KpiData> entryItem : rawLabelsMap.entrySet()) {
                String key = entryItem.getKey();
                KpiData value = entryItem.getValue();
                // In area mode the placeholder is not written back, so the caller's map keeps null
                // for labels with no row.
                if (value == null) {
                    value = new KpiData();
                    value.data.add(0.0f);
                }

                chartData.currentLabelList.add(key);
                chartData.kpiDataList.add(value);
            }
        }


        return chartData;
    }

    private ChartData getFirstBrandOfFCLChartData(List<BusinessFirstBrandOfFCLChartData> rawChartData,
                                                  boolean isTimeLabels,
                                                  LinkedHashMap<String, KpiData> rawLabelsMap) {
        ChartData chartData = new ChartData();
        // Values are added in this order, so f1 goes with MN and f2 with YL. Keep the adds and the
        // labels in step.
        String[] stackLabels = {"MN", "YL"};


        //陕甘宁青
        chartData.stackLabels = stackLabels;
        if (isTimeLabels) {//按照时间坐标类型

            int count = rawChartData.size();
            for (int i = 0; i < count; i++) {
                BusinessFirstBrandOfFCLChartData rawDataItem = rawChartData.get(i);
                if (rawLabelsMap.containsKey(rawDataItem.time)) {
                    KpiData itemKpiData = new KpiData();
                    //陕甘宁青
                    BigDecimal bcd1 = new BigDecimal(rawDataItem.v2_20店MA_陕甘宁青_蒙牛_整箱第一位置品牌);
                    float f1 = (float) (bcd1.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue() * 100);
                    BigDecimal bcd2 = new BigDecimal(rawDataItem.v2_20店MA_陕甘宁青_YL_整箱第一位置品牌);
                    float f2 = (float) (bcd2.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue() * 100);
                    itemKpiData.data.add(f1);
                    itemKpiData.data.add(f2);
                    rawLabelsMap.put(rawDataItem.time, itemKpiData);
                }
            }

        } else {//按照地区坐标类型

            for (BusinessFirstBrandOfFCLChartData rawDataItem : rawChartData) {
                if (rawLabelsMap.containsKey(rawDataItem.area_name)) {
                    KpiData itemKpiData = new KpiData();
                    //陕甘宁青
                    float f1 = (float) (new BigDecimal(rawDataItem.v2_20店MA_陕甘宁青_蒙牛_整箱第一位置品牌).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue() * 100);
                    BigDecimal bcd2 = new BigDecimal(rawDataItem.v2_20店MA_陕甘宁青_YL_整箱第一位置品牌);
                    float f2 = (float) (bcd2.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue() * 100);
                    itemKpiData.data.add(f1);
                    itemKpiData.data.add(f2);
                    rawLabelsMap.put(rawDataItem.area_name, itemKpiData);
                }
            }

        }

        // This loop is shared by both modes. Labels with no row are charted as zeros, one per
        // stack label, and the map keeps null for them.
        for (Map.Entry<String, KpiData> entryItem : rawLabelsMap.entrySet()) {
            String key = entryItem.getKey();
            KpiData value = entryItem.getValue();
            if (value == null) {
                value = new KpiData();
                value.data.add(0.0f);
                value.data.add(0.0f);
            }

            chartData.currentLabelList.add(key);
            chartData.kpiDataList.add(value);
        }


        return chartData;
    }

    private ChartData getFirstBrandOfPileHeadChartData(List<BusinessFirstBrandOfPileHeadChartData> rawChartData,
                                                       boolean isTimeLabels,
                                                       LinkedHashMap<String, KpiData> rawLabelsMap) {
        ChartData chartData = new ChartData();
        // There are three stack labels, so each KpiData holds three values in MN, YL, QT order,
        // the zero placeholder included.
        String[] stackLabels = {"MN", "YL", "QT"};


        //陕甘宁青
        chartData.stackLabels = stackLabels;
        if (isTimeLabels) {//按照时间坐标类型

            int count = rawChartData.size();
            for (int i = 0; i < count; i++) {
                BusinessFirstBrandOfPileHeadChartData rawDataItem = rawChartData.get(i);
                if (rawLabelsMap.containsKey(rawDataItem.time)) {
                    KpiData itemKpiData = new KpiData();
                    //陕甘宁青
                    BigDecimal bcd1 = new BigDecimal(rawDataItem.v2_20店MA_陕甘宁青_蒙牛_堆头第一位置品牌);
                    float f1 = (float) (bcd1.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue() * 100);
                    BigDecimal bcd2 = new BigDecimal(rawDataItem.v2_20店MA_陕甘宁青_YL_堆头第一位置品牌);
                    float f2 = (float) (bcd2.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue() * 100);
                    // f3 is added last, so it lines up with QT.
                    float f3 = (float) (new BigDecimal(rawDataItem.v2_20店MA_陕甘宁青_QT_堆头第一位置品牌).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue() * 100);
                    itemKpiData.data.add(f1);
                    itemKpiData.data.add(f2);
                    itemKpiData.data.add(f3);
                    rawLabelsMap.put(rawDataItem.time, itemKpiData);
                }
            }

        } else {//按照地区坐标类型

            for (BusinessFirstBrandOfPileHeadChartData rawDataItem : rawChartData) {
                if (rawLabelsMap.containsKey(rawDataItem.area_name)) {
                    KpiData itemKpiData = new KpiData();
                    //陕甘宁青
                    float f1 = (float) (new BigDecimal(rawDataItem.v2_20店MA_陕甘宁青_蒙牛_堆头第一位置品牌).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue() * 100);
                    BigDecimal bcd2 = new BigDecimal(rawDataItem.v2_20店MA_陕甘宁青_YL_堆头第一位置品牌);
                    float f2 = (float) (bcd2.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue() * 100);
                    BigDecimal bcd3 = new BigDecimal(rawDataItem.v2_20店MA_陕甘宁青_QT_堆头第一位置品牌);
                    float f3 = (float) (bcd3.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue() * 100);
                    itemKpiData.data.add(f1);
                    itemKpiData.data.add(f2);
                    itemKpiData.data.add(f3);
                    rawLabelsMap.put(rawDataItem.area_name, itemKpiData);
                }
            }

        }

        for (Map.Entry<String, KpiData> entryItem : rawLabelsMap.entrySet()) {
            String key = entryItem.getKey();
            KpiData value = entryItem.getValue();
            if (value == null) {
                value = new KpiData();
                value.data.add(0.0f);
                value.data.add(0.0f);
                value.data.add(0.0f);
            }

            chartData.currentLabelList.add(key);
            chartData.kpiDataList.add(value);
        }


        return chartData;
    }
}
