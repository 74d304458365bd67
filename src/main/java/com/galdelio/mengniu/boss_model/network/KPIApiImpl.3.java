package com.galdelio.mengniu.boss_model.network;
import com.galdelio.mengniu.boss_model.entities.CNYChartData;
import com.galdelio.mengniu.boss_model.entities.ChartData;
import com.galdelio.mengniu.boss_model.entities.KpiData;
import com.galdelio.mengniu.boss_model.entities.PatrolMAZuoChartData;
import com.galdelio.mengniu.boss_model.entities.PatrolTwentyZuoChartData;
import com.galdelio.sszq.common.entities.ErrorInfo;
import com.galdelio.sszq.common.network.SSZQNetWork;
import com.galdelio.sszq.common.utils.TimeUtil;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Wraps the KpiApi chart queries. Each one turns the "chart_data" array into a ChartData of four
 * stacked percentages per label, returned in ErrorInfo.object with type "success".
 */
public class KPIApiImpl {

    private static KpiApi kpiApi;
    protected static Gson gson;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * 20-ZUO 按照区域查询
     */
    public void getTwentyZuoByArea(final String bigRegion, final String provinceRegion, String taskId,
                                   final List<String> areaList, final long beginTime, final long endTime, final Observer<ErrorInfo> subscriber) {
        // The map step runs on the io scheduler, and the subscriber receives the single ErrorInfo
        // on the Android main thread.
        kpiApi.twentyZuoByArea("day", beginTime, endTime, SSZQNetWork.getAccessToken(),
                taskId, bigRegion, provinceRegion)
                .map((jsonObject) -> {
                    ErrorInfo errorInfo = new ErrorInfo();
                    // A response with "err" is returned as the parsed error alone, without chart
                    // data and without the "success" type.
                    if (jsonObject.has("err")) {
                        JsonObject errObj = jsonObject.getAsJsonObject("err");
                        errorInfo = gson.fromJson(errObj, ErrorInfo.class);
                        return errorInfo;
                    }
                    JsonArray jsonArray = jsonObject.getAsJsonArray("chart_data");
                    Type type = new TypeToken<List<PatrolTwentyZuoChartData>>() {
                    }.getType();
                    List<PatrolTwentyZuoChartData> chartDataList = SSZQNetWork.getGson().fromJson(jsonArray.toString(), type);

                    ChartData chartData = new ChartData();
                    // Each KpiData built below carries exactly four values, in the order f1 to f4.
                    chartData.stackLabels = new String[]{"ZUO", "黑巧", "生姜", "海盐"};
                    LinkedHashMap<String, KpiData> map = new LinkedHashMap<>();
                    // Seeding from areaList fixes both the label order and the label set to the
                    // caller's list. Duplicate names in areaList collapse into one label.
                    for (String area : areaList) {
                        map.put(area, null);
                    }

                    for (PatrolTwentyZuoChartData twentyZuoChartData : chartDataList) {
                        // Rows for areas not in areaList are ignored, and a second row for the
                        // same area overwrites the first.
                        if (map.containsKey(twentyZuoChartData.area_name)) {
                            List<Float> list = new ArrayList<>();
                            // Each share is rounded half-up to three decimals and then scaled to a
                            // percentage. For example, 0.4567 becomes 0.457 and then 45.7 before
                            // the cast to float.
                            float f1 = (float) (new BigDecimal(twentyZuoChartData.v2_20_蒙牛_ZUO_新品铺市).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue() * 100);
                            float f2 = (float) (new BigDecimal(twentyZuoChartData.v2_20_蒙牛_ZUO_海盐_新品铺市).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue() * 100);
                            float f3 = (float) (new BigDecimal(twentyZuoChartData.v2_20_蒙牛_ZUO_生姜_新品铺市).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue() * 100);
                            float f4 = (float) (new BigDecimal(twentyZuoChartData.v2_20_蒙牛_ZUO_黑巧_新品铺市).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue() * 100);
                            list.add(f1);
                            list.add(f2);
                            list.add(f3);
                            list.add(f4);
                            KpiData kpiData = new KpiData();
                            kpiData.data = list;
                            map.put(twentyZuoChartData.area_name, kpiData);
                        }
                    }

                    for (Map.Entry<String, KpiData> entry : map.entrySet()) {
                        String key = entry.getKey();
                        KpiData value = entry.getValue();
                        // An area with no server row still gets a bar of four zeros, so every
                        // label has a matching KpiData.
                        if (value == null) {
                            value = new KpiData();
                            value.data.add(0.0f);
                            value.data.add(0.0f);
                            value.data.add(0.0f);
                            value.data.add(0.0f);
                        }
                        // currentLabelList and kpiDataList are appended together, so index i of
                        // one always belongs to index i of the other.
                        chartData.currentLabelList.add(key);
                        chartData.kpiDataList.add(value);
                    }
                    errorInfo.object = chartData;
                    errorInfo.setType("success");
                    return errorInfo;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * 20-MA 按照时间查询
     */
    public void getMAZuoByTime(
            final String bigRegion, final String provinceRegion, String taskId,
            final long beginTime, final long endTime, final Observer<ErrorInfo> subscriber) {
        // Builds one label per day from beginTime to endTime, formatted as yyyy-MM-dd, whether or
        // not the server returned data for that day.
        kpiApi.MAZuoByTime("day", beginTime, endTime, SSZQNetWork.getAccessToken(),
                taskId, bigRegion, provinceRegion)
                .map((jsonObject) -> {
                    ErrorInfo errorInfo = new ErrorInfo();
                    if (jsonObject.has("err")) {
                        JsonObject errObj = jsonObject.getAsJsonObject("err");
                        errorInfo = gson.fromJson(errObj, ErrorInfo.class);
                        return errorInfo;
                    }
                    JsonArray jsonArray = jsonObject.getAsJsonArray("chart_data");
                    Type type = new TypeToken<List<PatrolMAZuoChartData>>() {
                    }.getType();
                    List<PatrolMAZuoChartData> chartDataList = SSZQNetWork.getGson().fromJson(jsonArray.toString(), type);

                    ChartData chartData = new ChartData();
                    chartData.stackLabels = new String[]{"ZUO", "黑巧", "生姜", "海盐"};

                    LinkedHashMap<String, KpiData> hashMap = new LinkedHashMap<>();
                    Date dateStart = new Date(beginTime);
                    Date dateEnd = new Date(endTime);
                    int dayCount = TimeUtil.differentDays(dateStart, dateEnd);
                    // Keys are pre-seeded in day order from the start day, so every day in the
                    // range gets a label even with no server row. With dayCount 2 the keys are the
                    // start day, start+1, start+2, then the end day.
                    hashMap.put(dateFormat.format(dateStart), null);
                    for (int i = 1; i <= dayCount; i++) {
                        String time = dateFormat.format(TimeUtil.addDate(dateStart, i));
                        hashMap.put(time, null);
                    }
                    // Putting a key that is already present keeps its first position, so if the
                    // loop already reached the end day, it is not added twice or moved to the
                    // back.
                    hashMap.put(dateFormat.format(dateEnd), null);

                    for (PatrolMAZuoChartData mazuo : chartDataList) {
                        // Only rows whose time string equals a seeded yyyy-MM-dd key are used, and
                        // rows outside the requested range are dropped. A later row for the same
                        // day overwrites an earlier one.
                        if (hashMap.containsKey(mazuo.time)) {
                            // Same rounding as the area query: three decimals half-up, times 100,
                            // so 0.1234 charts as 12.3.
                            float f1 = (float) (new BigDecimal(mazuo.v2_ma_蒙牛_ZUO_新品铺市).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue() * 100);
                            float f2 = (float) (new BigDecimal(mazuo.v2_ma_蒙牛_ZUO_海盐_新品铺市).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue() * 100);
                            float f3 = (float) (new BigDecimal(mazuo.v2_ma_蒙牛_ZUO_生姜_新品铺市).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue() * 100);
                            float f4 = (float) (new BigDecimal(mazuo.v2_ma_蒙牛_ZUO_黑巧_新品铺市).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue() * 100);
                            KpiData kpiData = new KpiData();
                            kpiData.data.add(f1);
                            kpiData.data.add(f2);
                            kpiData.data.add(f3);
                            kpiData.data.add(f4);
                            hashMap.put(mazuo.time, kpiData);
                        }
                    }

                    for (Map.Entry<String, KpiData> kpiDataEntry : hashMap.entrySet()) {
                        String time = kpiDataEntry.getKey();
                        KpiData kpiData = kpiDataEntry.getValue();
                        if (kpiData == null) {
                            kpiData = new KpiData();
                            kpiData.data.add(0.0f);
                            kpiData.data.add(0.0f);
                            kpiData.data.add(0.0f);
                            kpiData.data.add(0.0f);
                            // The key already exists, so this put only replaces its value and does
                            // not structurally modify the LinkedHashMap, so the running entrySet
                            // iteration is not disturbed. The zero entry is also kept in the map,
                            // unlike the area variants.
                            hashMap.put(time, kpiData);
                        }
                        chartData.currentLabelList.add(time);
                        chartData.kpiDataList.add(kpiData);
                    }

                    errorInfo.object = chartData;
                    errorInfo.setType("success");
                    return errorInfo;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * 20-MA 按照区域查询
     */
    public void getMAZuoByArea(final String bigRegion, final String provinceRegion, String taskId,
                               final List<String> areaList, final long beginTime, final long endTime, final Observer<ErrorInfo> subscriber) {
        // Same shape as the 20-ZUO area query, but it reads the MA fields of PatrolMAZuoChartData.
        kpiApi.MAZuoByArea("day", beginTime, endTime, SSZQNetWork.getAccessToken(),
                taskId, bigRegion, provinceRegion)
                .map((jsonObject) -> {
                    ErrorInfo errorInfo = new ErrorInfo();
                    if (jsonObject.has("err")) {
                        JsonObject errObj = jsonObject.getAsJsonObject("err");
                        errorInfo = gson.fromJson(errObj, ErrorInfo.class);
                        return errorInfo;
                    }
                    JsonArray jsonArray = jsonObject.getAsJsonArray("chart_data");
                    Type type = new TypeToken<List<PatrolMAZuoChartData>>() {
                    }.getType();
                    List<PatrolMAZuoChartData> chartDataList = SSZQNetWork.getGson().fromJson(jsonArray.toString(), type);

                    ChartData chartData = new ChartData();
                    chartData.stackLabels = new String[]{"ZUO", "黑巧", "生姜", "海盐"};
                    LinkedHashMap<String, KpiData> map = new LinkedHashMap<>();
                    // Label order and label set come from areaList, not from the server rows.
                    for (String area : areaList) {
                        map.put(area, null);
                    }

                    // Rows whose area_name is not in areaList are skipped, and duplicates keep the
                    // last row.
                    for (PatrolMAZuoChartData twentyZuoChartData : chartDataList) {
                        if (map.containsKey(twentyZuoChartData.area_name)) {
                            List<Float> list = new ArrayList<>();
                            float f1 = (float) (new BigDecimal(twentyZuoChartData.v2_ma_蒙牛_ZUO_新品铺市).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue() * 100);
                            float f2 = (float) (new BigDecimal(twentyZuoChartData.v2_ma_蒙牛_ZUO_海盐_新品铺市).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue() * 100);
                            float f3 = (float) (new BigDecimal(twentyZuoChartData.v2_ma_蒙牛_ZUO_生姜_新品铺市).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue() * 100);
                            float f4 = (float) (new BigDecimal(twentyZuoChartData.v2_ma_蒙牛_ZUO_黑巧_新品铺市).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue() * 100);
                            list.add(f1);
                            list.add(f2);
                            list.add(f3);
                            list.add(f4);
                            KpiData kpiData = new KpiData();
                            kpiData.data = list;
                            map.put(twentyZuoChartData.area_name, kpiData);
                        }
                    }

                    for (Map.Entry<String, KpiData> entry : map.entrySet()) {
                        String key = entry.getKey();
                        KpiData value = entry.getValue();
                        // Missing areas are filled with four zeros so the label and value lists
                        // stay the same length.
                        if (value == null) {
                            value = new KpiData();
                            value.data.add(0.0f);
                            value.data.add(0.0f);
                            value.data.add(0.0f);
                            value.data.add(0.0f);
                        }
                        chartData.currentLabelList.add(key);
                        chartData.kpiDataList.add(value);
                    }
                    errorInfo.object = chartData;
                    errorInfo.setType("success");
                    return errorInfo;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * 专项-CNY 按照时间查询
     */
    public void getCNYZuoByTime(final String bigRegion, final String provinceRegion, String taskId,
                                final long beginTime, final long endTime, final Observer<ErrorInfo> subscriber) {
        // Per-day CNY chart. The day keys, the zero filling and the rounding match getMAZuoByTime,
        // with four image-standard shares per day.
        kpiApi.CNYByTime("day", beginTime, endTime, SSZQNetWork.getAccessToken(),
                taskId, bigRegion, provinceRegion)
                .map((jsonObject) -> {
                    ErrorInfo errorInfo = new ErrorInfo();
                    if (jsonObject.has("err")) {
                        JsonObject errObj = jsonObject.getAsJsonObject("err");
                        errorInfo = gson.fromJson(errObj, ErrorInfo.class);
                        return errorInfo;
                    }
                    JsonArray jsonArray = jsonObject.getAsJsonArray("chart_data");
                    Type type = new TypeToken<List<CNYChartData>>() {
                    }.getType();
                    List<CNYChartData> chartDataList = SSZQNetWork.getGson().fromJson(jsonArray.toString(), type);

                    ChartData chartData = new ChartData();
                    // Four labels, matching the four values added per day below.
                    chartData.stackLabels = new String[]{"基础品牌形象达标", "年货大街形象达标", "特仑苏形象达标", "纯甄形象达标"};

                    LinkedHashMap<String, KpiData> hashMap = new LinkedHashMap<>();
                    Date dateStart = new Date(beginTime);
                    Date dateEnd = new Date(endTime);
                    int dayCount = TimeUtil.differentDays(dateStart, dateEnd);
                    // The start day is always the first label, even when no row exists for it.
                    hashMap.put(dateFormat.format(dateStart), null);
                    for (int i = 1; i <= dayCount; i++) {
                        String time = dateFormat.format(TimeUtil.addDate(dateStart, i));
                        hashMap.put(time, null);
                    }
                    hashMap.put(dateFormat.format(dateEnd), null);

                    for (CNYChartData cnyChartData : chartDataList) {
                        if (hashMap.containsKey(cnyChartData.time)) {
                            // CNY image shares use the same scaling. For example, 0.8886 rounds to
                            // 0.889 and charts as 88.9.
                            float f1 = (float) (new BigDecimal(cnyChartData.v2_专项_CNY_蒙牛_基础品牌_形象达标).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue() * 100);
                            float f2 = (float) (new BigDecimal(cnyChartData.v2_专项_CNY_蒙牛_年货大街_形象达标).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue() * 100);
                            float f3 = (float) (new BigDecimal(cnyChartData.v2_专项_CNY_蒙牛_特仑苏_形象达标).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue() * 100);
                            float f4 = (float) (new BigDecimal(cnyChartData.v2_专项_CNY_蒙牛_纯甄_形象达标).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue() * 100);
                            KpiData kpiData = new KpiData();
                            kpiData.data.add(f1);
                            kpiData.data.add(f2);
                            kpiData.data.add(f3);
                            kpiData.data.add(f4);
                            hashMap.put(cnyChartData.time, kpiData);
                        }
                    }

                    for (Map.Entry<String, KpiData> kpiDataEntry : hashMap.entrySet()) {
                        String time = kpiDataEntry.getKey();
                        KpiData kpiData = kpiDataEntry.getValue();
                        if (kpiData == null) {
                            kpiData = new KpiData();
                            kpiData.data.add(0.0f);
                            kpiData.data.add(0.0f);
                            kpiData.data.add(0.0f);
                            kpiData.data.add(0.0f);
                            // Replaces the value of an existing key only, so iterating the same
                            // map here does not disturb its entry order or the loop.
                            hashMap.put(time, kpiData);
                        }
                        chartData.currentLabelList.add(time);
                        chartData.kpiDataList.add(kpiData);
                    }

                    errorInfo.object = chartData;
                    errorInfo.setType("success");
                    return errorInfo;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }
}
