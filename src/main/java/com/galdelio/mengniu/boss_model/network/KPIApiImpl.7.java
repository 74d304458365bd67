package com.galdelio.mengniu.boss_model.network;

import com.galdelio.mengniu.boss_model.entities.BusinessAgeInDaysChartData;
import com.galdelio.mengniu.boss_model.entities.BusinessBrandMarketRateChartData;
import com.galdelio.mengniu.boss_model.entities.BusinessFCLQualifiedChartData;
import com.galdelio.mengniu.boss_model.entities.BusinessFirstBrandOfFCLChartData;
import com.galdelio.mengniu.boss_model.entities.BusinessFirstBrandOfPileHeadChartData;
import com.galdelio.mengniu.boss_model.entities.BusinessFourBrandMarketRateChartData;
import com.galdelio.mengniu.boss_model.entities.BusinessPileHeadResourceShareChartData;
import com.galdelio.mengniu.boss_model.entities.BusinessPromotionsChartData;
import com.galdelio.mengniu.boss_model.entities.BusinessShopGoodsItemChartData;
import com.galdelio.mengniu.boss_model.entities.BusinessSingleStoreSalesChartData;
import com.galdelio.mengniu.boss_model.entities.BusinessTaskCompletionChartData;
import com.galdelio.mengniu.boss_model.entities.BusinessZUOMarketRateChartData;
import com.galdelio.mengniu.boss_model.entities.ChartData;
import com.galdelio.mengniu.boss_model.entities.KpiData;
import com.galdelio.sszq.common.entities.ErrorInfo;
import com.galdelio.sszq.common.network.SSZQNetWork;
import com.galdelio.sszq.common.utils.TimeUtil;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds chart-ready KPI series from the market KPI endpoint. The static kpiApi must be set before
 * getBusinessKPIs is called, and gson must be set before an error reply arrives.
 */
public class KPIApiImpl {
    private static KpiApi kpiApi;
    protected static Gson gson;

    /**
     * Day keys use yyyy-MM-dd in the device's default time zone. They must equal the rows' time
     * strings exactly, or those rows are skipped.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Fetches one KPI at day granularity and turns it into ChartData with one entry per label.
     * Labels are each day from time_start to time_end (epoch milliseconds) when isByTime,
     * otherwise each name in areaList.
     */
    public void getBusinessKPIs(final boolean isByTime, final String kpiTag, String mengniuFirstChannel, final long time_start, final long time_end,
                                final String bigRegion, final String provinceRegion, final List<String> areaList, Observer<ErrorInfo> subscriber) {
        String dimension = isByTime ? "time" : "area";
        Observable observable = kpiApi.marketKPIs(SSZQNetWork.getAccessToken(), dimension, kpiTag, mengniuFirstChannel, "day", time_start, time_end, bigRegion, provinceRegion);
        observable.map(jsonObject -> {
                    ErrorInfo errorInfo = new ErrorInfo();
                    // A reply with an "err" object becomes the parsed ErrorInfo with no chart
                    // attached. Only the other path sets type "success".
                    if (((JsonObject) jsonObject).has("err")) {
                        JsonObject errObj = ((JsonObject) jsonObject).getAsJsonObject("err");
                        errorInfo = gson.fromJson(errObj, ErrorInfo.class);
                    } else {
                        // 获取的数据
                        JsonArray jsonArray = ((JsonObject) jsonObject).getAsJsonArray("chart_data");
                        // Insertion order fixes the label order: days ascending, or the order of
                        // areaList. Every label starts as null so the builders can zero-fill
                        // labels that have no data. Rows whose time or area_name is not a key are
                        // dropped.
                        LinkedHashMap<String, KpiData> hashMap = new LinkedHashMap<>();
                        if (isByTime) {
                            Date dateStart = new Date(time_start);
                            Date dateEnd = new Date(time_end);
                            int diffDay = TimeUtil.differentDays(dateStart, dateEnd);
                            // Re-putting an existing key keeps its first position in a
                            // LinkedHashMap, so the final put of the end day never repeats a
                            // label. For example, if differentDays returns 2 for an end two days
                            // after the start, the keys are start, start+1 and start+2, and the
                            // end put adds nothing.
                            hashMap.put(dateFormat.format(dateStart), null);
                            for (int i = 1; i <= diffDay; i++) {
                                hashMap.put(dateFormat.format(TimeUtil.addDate(dateStart, i)), null);
                            }
                            hashMap.put(dateFormat.format(dateEnd), null);
                        } else {
                            // When isByTime is false, areaList must be non-null. Its order becomes
                            // the label order, and a repeated area appears only once.
                            for (String area : areaList) {
                                hashMap.put(area, null);
                            }
                        }
                        // This stays null when kpiTag matches no case, and the result is still
                        // marked success with a null object. A null kpiTag makes the switch throw.
                        ChartData chartData = null;
                        switch (kpiTag) {
                            case "v2_\u5927\u533a_\u73b0\u4ee3_\u4efb\u52a1\u91cf\u5b8c\u6210\u7387":
                            case "v2_20\u5e97MA_\u9655\u7518\u5b81\u9752_\u4efb\u52a1\u91cf\u5b8c\u6210\u7387": {
                                TypeToken token = new TypeToken<List<BusinessTaskCompletionChartData>>() {
                                };
                                Type type = token.getType();
                                // 对获取到的数据与（时间或区域做校验判断），并拼凑成需要的格式
                                chartData = getModernTaskCompletionChartData(mengniuFirstChannel, (List<BusinessTaskCompletionChartData>) SSZQNetWork.getGson().fromJson(jsonArray.toString(), type), isByTime, hashMap);

                                break;
                            }
                            case "v2_\u5927\u533a_\u73b0\u4ee3_\u5806\u5934\u8d44\u6e90\u5360\u6709\u7387":
                            case "v2_20\u5e97MA_\u9655\u7518\u5b81\u9752_\u5806\u5934\u8d44\u6e90\u5360\u6709\u7387":{
                                TypeToken token = new TypeToken<List<BusinessPileHeadResourceShareChartData>>() {
                                };
                                Type type = token.getType();
                                chartData = getModernPileHeadResourceShareChartData(mengniuFirstChannel,(List<BusinessPileHeadResourceShareChartData>) SSZQNetWork.getGson().fromJson(jsonArray.toString(), type), isByTime, hashMap);
                                break;
                            }
                            case "v2_\u5927\u533a_\u73b0\u4ee3_\u5355\u5e97\u9500\u91cf\u6bd4":{
                                TypeToken token = new TypeToken<List<BusinessSingleStoreSalesChartData>>() {
                                };
                                Type type = token.getType();
                                chartData = getSingleStoreSalesChartData((List<BusinessSingleStoreSalesChartData>) SSZQNetWork.getGson().fromJson(jsonArray.toString(), type), isByTime, hashMap);
                                // This ratio is rounded to one decimal and not multiplied by 100,
                                // so the flag keeps it from being shown as a percentage.
                                chartData.isUnPercentage=true;
                                break;
                            }
                            case "v2_\u5927\u533a_\u73b0\u4ee3_\u94fa\u8d27\u54c1\u9879":
                            case "v2_20\u5e97MA_\u9655\u7518\u5b81\u9752_\u5e73\u5747\u94fa\u8d27\u54c1\u9879\u6570":{
                                TypeToken token = new TypeToken<List<BusinessShopGoodsItemChartData>>() {
                                };
                                Type type = token.getType();
                                chartData = getShopGoodsItemChartData(mengniuFirstChannel,(List<BusinessShopGoodsItemChartData>) SSZQNetWork.getGson().fromJson(jsonArray.toString(), type), isByTime, hashMap);
                                // Item counts are averages, not rates, so they also skip the
                                // percentage display.
                                chartData.isUnPercentage = true;
                                break;
                            }
                            case "v2_\u5927\u533a_\u73b0\u4ee3_\u5e38\u6e29\u9178\u65e5\u9f84": {
                                TypeToken token = new TypeToken<BusinessAgeInDaysChartData>() {
                                };
                                Type type = token.getType();
                                // Age and promotion tags are parsed from the whole reply object,
                                // not from the chart_data array that the list-based cases use.
                                chartData = getAgeInDaysChartData(kpiTag,(BusinessAgeInDaysChartData) SSZQNetWork.getGson().fromJson((JsonObject) jsonObject, type), isByTime, hashMap);
                                chartData.isUnPercentage = true;
                                break;
                            }
                            case "v2_\u5927\u533a_\u73b0\u4ee3_\u767d\u5976\u65e5\u9f84": {
                                TypeToken token = new TypeToken<BusinessAgeInDaysChartData>() {
                                };
                                Type type = token.getType();
                                chartData = getAgeInDaysChartData(kpiTag,(BusinessAgeInDaysChartData) SSZQNetWork.getGson().fromJson((JsonObject) jsonObject, type), isByTime, hashMap);
                                chartData.isUnPercentage = true;
                                break;
                            }
                            case "v2_\u5927\u533a_\u73b0\u4ee3_\u9ad8\u7aef\u5976\u65e5\u9f84": {
                                TypeToken token = new TypeToken<BusinessAgeInDaysChartData>() {
                                };
                                Type type = token.getType();
                                chartData = getAgeInDaysChartData(kpiTag,(BusinessAgeInDaysChartData) SSZQNetWork.getGson().fromJson((JsonObject) jsonObject, type), isByTime, hashMap);
                                chartData.isUnPercentage = true;
                                break;
                            }
                            case "v2_\u5927\u533a_\u73b0\u4ee3_\u5e38\u6e29\u9178\u4fc3\u9500\u529b\u5ea6": {
                                TypeToken token = new TypeToken<BusinessPromotionsChartData>() {
                                };
                                Type type = token.getType();
                                chartData = getPromotionsChartData(kpiTag,(BusinessPromotionsChartData) SSZQNetWork.getGson().fromJson((JsonObject) jsonObject, type), isByTime, hashMap);
                                chartData.isUnPercentage = true;
                                break;
                            }
                            case "v2_\u5927\u533a_\u73b0\u4ee3_\u767d\u5976\u4fc3\u9500\u529b\u5ea6": {
                                TypeToken token = new TypeToken<BusinessPromotionsChartData>() {
                                };
                                Type type = token.getType();
                                chartData = getPromotionsChartData(kpiTag,(BusinessPromotionsChartData) SSZQNetWork.getGson().fromJson((JsonObject) jsonObject, type), isByTime, hashMap);
                                chartData.isUnPercentage = true;
                                break;
                            }
                            case "v2_\u5927\u533a_\u73b0\u4ee3_\u9ad8\u7aef\u5976\u4fc3\u9500\u529b\u5ea6": {
                                TypeToken token = new TypeToken<BusinessPromotionsChartData>() {
                                };
                                Type type = token.getType();
                                chartData = getPromotionsChartData(kpiTag,(BusinessPromotionsChartData) SSZQNetWork.getGson().fromJson((JsonObject) jsonObject, type), isByTime, hashMap);
                                chartData.isUnPercentage = true;
                                break;
                            }
                            case "v2_20\u5e97MA_\u9655\u7518\u5b81\u9752_\u54c1\u724c\u94fa\u5e02\u7387": {
                                TypeToken token = new TypeToken<List<BusinessBrandMarketRateChartData>>() {
                                };
                                Type type = token.getType();
                                chartData = getBrandMarketRateChartData((List<BusinessBrandMarketRateChartData>) SSZQNetWork.getGson().fromJson(jsonArray.toString(), type), isByTime, hashMap);
                                break;
                            }
                            case "v2_20\u5e97MA_\u9655\u7518\u5b81\u9752_4\u54c1\u94fa\u5e02\u8fbe\u6807": {
                                TypeToken token = new TypeToken<List<BusinessFourBrandMarketRateChartData>>() {
                                };
                                Type type = token.getType();
                                chartData = getFourBrandMarketRateChartData((List<BusinessFourBrandMarketRateChartData>) SSZQNetWork.getGson().fromJson(jsonArray.toString(), type), isByTime, hashMap);
                                break;
                            }
                            case "v2_20\u5e97MA_\u9655\u7518\u5b81\u9752_ZUO\u9178\u5976\u94fa\u5e02": {
                                TypeToken token = new TypeToken<List<BusinessZUOMarketRateChartData>>() {
                                };
                                Type type = token.getType();
                                chartData = getZUOMarketRateChartData((List<BusinessZUOMarketRateChartData>) SSZQNetWork.getGson().fromJson(jsonArray.toString(), type), isByTime, hashMap);
                                break;
                            }
                            case "v2_20\u5e97MA_\u9655\u7518\u5b81\u9752_\u6574\u7bb1\u8fbe\u6807\u7387": {
                                TypeToken token = new TypeToken<List<BusinessFCLQualifiedChartData>>() {
                                };
                                Type type = token.getType();
                                chartData = getFCLQualifiedChartData((List<BusinessFCLQualifiedChartData>) SSZQNetWork.getGson().fromJson(jsonArray.toString(), type), isByTime, hashMap);
                                break;
                            }
                            case "v2_20\u5e97MA_\u9655\u7518\u5b81\u9752_\u6574\u7bb1\u7b2c\u4e00\u4f4d\u7f6e\u54c1\u724c":{
                                TypeToken token = new TypeToken<List<BusinessFirstBrandOfFCLChartData>>() {
                                };
                                Type type = token.getType();
                                chartData = getFirstBrandOfFCLChartData((List<BusinessFirstBrandOfFCLChartData>) SSZQNetWork.getGson().fromJson(jsonArray.toString(), type), isByTime, hashMap);
                                break;
                            }
                            case "v2_20\u5e97MA_\u9655\u7518\u5b81\u9752_\u5806\u5934\u7b2c\u4e00\u4f4d\u7f6e\u54c1\u724c":{
                                TypeToken token = new TypeToken<List<BusinessFirstBrandOfPileHeadChartData>>() {
                                };
                                Type type = token.getType();
                                chartData = getFirstBrandOfPileHeadChartData((List<BusinessFirstBrandOfPileHeadChartData>) SSZQNetWork.getGson().fromJson(jsonArray.toString(), type), isByTime, hashMap);
                                break;
                            }
                        }
                        errorInfo.object = chartData;
                        errorInfo.setType("success");
                    }
                    // The map runs on the io scheduler. The subscriber receives the single
                    // ErrorInfo, or any exception thrown while building the chart, on the Android
                    // main thread.
                    return errorInfo;
                }).subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(subscriber);
    }
    // 任务量完成率
    private ChartData getModernTaskCompletionChartData(String mengniuFirstChannel, List<BusinessTaskCompletionChartData> list, boolean isByTime, LinkedHashMap<String, KpiData> LabelsMap) {
        // Single-series completion-rate chart. The v2_20店MA_ field is read when the channel is
        // "MA" or "20店", otherwise the v2_大区_现代_ field. Each rate is rounded to 3 places, then
        // scaled by 100; for example, 0.8456 becomes 0.846, which becomes 84.6.
        ChartData chartData = new ChartData();
        String[] stackLabels = new String[]{"任务量完成率"};

        chartData.stackLabels = stackLabels;
        if (isByTime) {
            // 迭代
            int l = list.size();

            for (int i = 0; i < l; i++) {
                BusinessTaskCompletionChartData data = list.get(i);
                // LabelsMap存在time
                if (LabelsMap.containsKey(data.time)) {
                    float value;
                    if( "MA".equals(mengniuFirstChannel) || "20店".equals(mengniuFirstChannel)){
                        BigDecimal b = new BigDecimal(data.v2_20店MA_陕甘宁青_任务量完成率);
                        value =(float) (b.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue()*100);
                    }else{

                        // 任务量完成率，保留3位小数，四舍五入 乘以100
                        BigDecimal b = new BigDecimal(data.v2_大区_现代_任务量完成率);
                        value =(float) (b.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue()*100);
                    }

                    KpiData kpiData = new KpiData();
                    kpiData.data.add(value);
                    LabelsMap.put(data.time, kpiData);
                }
            }
        } else {
            // LabelList数组时间或区域 与数据内时间或区域 相同，则添加进数组
            for (BusinessTaskCompletionChartData data : list) {
                if (LabelsMap.containsKey(data.area_name)) {
                    float value ;
                    List<Float> floatList = new ArrayList<>();
                    if( "MA".equals(mengniuFirstChannel) || "20店".equals(mengniuFirstChannel)){
                        BigDecimal b = new BigDecimal(data.v2_20店MA_陕甘宁青_任务量完成率);
                        value =(float) (b.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue()*100);
                    }else{

                        // 任务量完成率，保留3位小数，四舍五入 乘以100
                        BigDecimal b = new BigDecimal(data.v2_大区_现代_任务量完成率);
                        value =(float) (b.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue()*100);
                    }
                    floatList.add(value);
                    KpiData kpiData = new KpiData();
                    // This replaces the default list with a one-element list, which gives the same
                    // shape as the add used in the time branch.
                    kpiData.data = floatList;
                    LabelsMap.put(data.area_name, kpiData);
                }
            }
        }
        // 全部标签循环，空数据补0
        Iterator<Map.Entry<String, KpiData>> iterator = LabelsMap.entrySet().iterator();
        // Labels still null got no row, so each gets one 0. This keeps kpiDataList index-aligned
        // with currentLabelList and sized to the single stack label.
        while (iterator.hasNext()) {
            Map.Entry<String, KpiData> entry = iterator.next();
            String label = entry.getKey();
            KpiData kpiData = entry.getValue();
            if (kpiData == null) {
                kpiData = new KpiData();
                kpiData.data.add(0.0f);
            }
            chartData.currentLabelList.add(label);
            chartData.kpiDataList.add(kpiData);
        }
        return chartData;
    }

    /**
     * Three-series pile-head share chart, always in the order MN, YL, QT. In the time branch only
     * channel "MA" selects the v2_20店MA_ fields; "20店" reads the v2_大区_现代_ fields, unlike the
     * completion-rate chart.
     */
    private ChartData getModernPileHeadResourceShareChartData(String mengniuFirstChannel, List<BusinessPileHeadResourceShareChartData> list, boolean isByTime, LinkedHashMap<String, KpiData> LabelsMap) {
        ChartData chartData = new ChartData();
        String[] stackLabels = new String[]{"MN", "YL", "QT"};
        chartData.stackLabels = stackLabels;
        if (isByTime) {
            int l = list.size();
            for (int i = 0; i < l; i++) {
                BusinessPileHeadResourceShareChartData data = list.get(i);

                if (LabelsMap.containsKey(data.time)) {
                    KpiData kpiData = new KpiData();
                    // Values must be added in stackLabels order: MN, then YL, then other.
                    if("MA".equals(mengniuFirstChannel)){
                        BigDecimal Bv2_20店MA_陕甘宁青_蒙牛_堆头资源占有率 = new BigDecimal(data.v2_20店MA_陕甘宁青_蒙牛_堆头资源占有率);
                        float v2_20店MA_陕甘宁青_蒙牛_堆头资源占有率 = (float) (Bv2_20店MA_陕甘宁青_蒙牛_堆头资源占有率.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue() * 100);
                        float v2_20店MA_陕甘宁青_YL_堆头资源占有率 = (float) (new BigDecimal(data.v2_20店MA_陕甘宁青_YL_堆头资源占有率).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue() * 100);
                        BigDecimal Bv2_20店MA_陕甘宁青_other_堆头资源占有率 = new BigDecimal(data.v2_20店MA_陕甘宁青_其它_堆头资源占有率);

                        float v2_20店MA_陕甘宁青_other_堆头资源占有率 = (float) (Bv2_20店MA_陕甘宁青_other_堆头资源占有率.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue() * 100);

                        kpiData.data.add(v2_20店MA_陕甘宁青_蒙牛_堆头资源占有率);
                        kpiData.data.add(v2_20店MA_陕甘宁青_YL_堆头资源占有率);
                        kpiData.data.add(v2_20店MA_陕甘宁青_other_堆头资源占有率);


                    }else{
                        // MN 堆头资源占有率< 保留3位小数，四舍五入> 乘100
                        float v2_大区_现代_蒙牛_堆头资源占有率 = (float) (new BigDecimal(data.v2_大区_现代_蒙牛_堆头资源占有率).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue() * 100);
                        // YL 堆头资源占有率
                        BigDecimal Bv2_大区_现代_YL_堆头资源占有率 = new BigDecimal(data.v2_大区_现代_YL_堆头资源占有率);
                        float v2_大区_现代_YL_堆头资源占有率 = (float) (Bv2_大区_现代_YL_堆头资源占有率.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue() * 100);
                        // other 堆头资源占有率
                        float v2_大区_现代_other_堆头资源占有率 = (float) (new BigDecimal(data.v2_大区_现代_其它_堆头资源占有率).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue() * 100);
                        // kpiData 填充进三个数字
                        kpiData.data.add(v2_大区_现代_蒙牛_堆头资源占有率);
                        kpiData.data.add(v2_大区_现代_YL_堆头资源占有率);
                        kpiData.data.add(v2_大区_现代_other_堆头资源占有率);
                    }
                    LabelsMap.put(data.time, kpiData);
                }
            }
        } else {
            for (BusinessPileHeadResourceShareChartData data : list) {
                if (LabelsMap.containsKey(data.area_name)) {
                    // Area rows hold raw counts, so each share is that count divided by
                    // total_count, rounded to 3 places and scaled by 100; for example, a quotient
                    // of 0.35 becomes 35.0. This branch ignores mengniuFirstChannel. A zero
                    // total_count makes the division or the BigDecimal constructor throw, and the
                    // stream then ends in the subscriber's onError.
                    KpiData kpiData = new KpiData();
                    // MN 堆头资源占有率< 保留3位小数，四舍五入> 乘100
                    float MN = (float) (new BigDecimal(data.MN / data.total_count).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue() * 100);
                    // YL 堆头资源占有率
                    float YL = (float) (new BigDecimal(data.YL / data.total_count).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue() * 100);
                    // other 堆头资源占有率
                    float QT = (float) (new BigDecimal(data.QT / data.total_count).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue() * 100);
                    // kpiData 填充进三个数字
                    kpiData.data.add(MN);
                    // The order must match stackLabels so each value lands in its own stack.
                    kpiData.data.add(YL);
                    kpiData.data.add(QT);
                    LabelsMap.put(data.area_name, kpiData);
                }
            }

        }
        // Missing labels get three zeros, one per stack label, so every KpiData in this chart has
        // length 3.
        Iterator<Map.Entry<String, KpiData>> iterator = LabelsMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, KpiData> entry = iterator.next();
            String label = entry.getKey();
            KpiData kpiData = entry.getValue();
            if (kpiData == null) {
                kpiData = new KpiData();
                kpiData.data.add(0.0f);
                kpiData.data.add(0.0f);
                kpiData.data.add(0.0f);
            }
            chartData.currentLabelList.add(label);
            chartData.kpiDataList.add(kpiData);
        }
        return chartData;
    }
    /**
     * Single-series sales ratio. Values are rounded HALF_UP to one decimal and not scaled; for
     * example, 1.25 becomes 1.3.
     */
    private ChartData getSingleStoreSalesChartData(List<BusinessSingleStoreSalesChartData> list, boolean isByTime, LinkedHashMap<String, KpiData> LabelsMap) {
        ChartData chartData = new ChartData();
        String[] stackLabels = new String[]{"单店销量比"};
        chartData.stackLabels = stackLabels;
        if (isByTime) {
            // 迭代
            int l = list.size();
            for (int i = 0; i < l; i++) {
                BusinessSingleStoreSalesChartData data = list.get(i);
                // LabelsMap存在time
                if (LabelsMap.containsKey(data.time)) {
                    // 单店销量比，保留1位小数，四舍五入
                    BigDecimal b = new BigDecimal(data.v2_大区_现代_单店销量比);
                    float value = (float) (b.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue());
                    KpiData kpiData = new KpiData();
                    kpiData.data.add(value);
                    LabelsMap.put(data.time, kpiData);
                }
            }
        } else {
            // LabelList数组时间或区域 与数据内时间或区域 相同，则添加进数组
            for (BusinessSingleStoreSalesChartData data : list) {
                // Only areas named in areaList are kept, and a repeated area_name keeps the last
                // row.
                if (LabelsMap.containsKey(data.area_name)) {
                    List<Float> floatList = new ArrayList<>();
                    BigDecimal b = new BigDecimal(data.v2_大区_现代_单店销量比);
                    float value = (float) (b.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue());
                    floatList.add(value);
                    KpiData kpiData = new KpiData();
                    kpiData.data = floatList;
                    LabelsMap.put(data.area_name, kpiData);
                }
            }
        }
        // 全部标签循环，空数据补0
        Iterator<Map.Entry<String, KpiData>> iterator = LabelsMap.entrySet().iterator();
        // Labels without data get a single 0, so both lists stay aligned one entry per label.
        while (iterator.hasNext()) {
            Map.Entry<String, KpiData> entry = iterator.next();
            String label = entry.getKey();
            KpiData kpiData = entry.getValue();
            if (kpiData == null) {
                kpiData = new KpiData();
                kpiData.data.add(0.0f);
            }
            chartData.currentLabelList.add(label);
            chartData.kpiDataList.add(kpiData);
        }
        return chartData;
    }

}
