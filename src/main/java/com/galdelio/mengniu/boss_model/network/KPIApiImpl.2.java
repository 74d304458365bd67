package com.galdelio.mengniu.boss_model.network;

import com.galdelio.mengniu.boss_model.entities.ChartData;
import com.galdelio.mengniu.boss_model.entities.KpiData;
import com.galdelio.mengniu.boss_model.entities.PatrolAgeInDaysBarChartData;
import com.galdelio.mengniu.boss_model.entities.PatrolModernZuoChartData;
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
import io.reactivex.functions.Function;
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
 * Turns KPI endpoint responses into ChartData for stacked charts. Each method parses on the IO
 * thread and hands the subscriber one ErrorInfo on the main thread. If the body has "err", that
 * object is parsed into the ErrorInfo. Otherwise the ChartData goes into errorInfo.object and the
 * type is set to "success".
 */
public class KPIApiImpl {
    protected static Gson gson;
    private static KpiApi kpiApi;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Builds one stacked bar per area and brand, showing how store counts split over six day-age
     * buckets as percentages. Bars follow areaList order, two per area: " MN" first, then " YL".
     */
    public void getRilingByArea(String bigRegion, String provinceRegion, String taskId, final List<String> areaList, long startTime, long endTime, final String skuTagName, Observer<ErrorInfo> subscriber){
        kpiApi.rilingByArea("day", startTime, endTime, skuTagName, SSZQNetWork.getAccessToken(), taskId, bigRegion, provinceRegion)
                .map(new Function<JsonObject, ErrorInfo>() {
                    @Override
                    public ErrorInfo apply(JsonObject jsonObject) throws Exception {
                        ErrorInfo errorInfo = new ErrorInfo();

                        // An error reply is returned as parsed, with no chart and no "success"
                        // type, so subscribers must check the type before reading object.
                        if (jsonObject.has("err")) {
                            JsonObject errObj = jsonObject.getAsJsonObject("err");
                            errorInfo = gson.fromJson(errObj, ErrorInfo.class);
                        } else {
                            PatrolAgeInDaysBarChartData patrolAgeInDaysBarChartData = SSZQNetWork.getGson().fromJson(jsonObject, PatrolAgeInDaysBarChartData.class);

                            ChartData chartData = new ChartData();
                            // The order of these labels must match the order num0..num5 are added
                            // below. Each bucket sits under the label at the same index.
                            String[] stackLabels = new String[]{"30-", "30-59", "60-89", "90-119", "120-149", "150+"};
                            chartData.stackLabels = stackLabels;

                            // The label text is also the lookup key into brandLinkedHashMap, so
                            // the suffix here must match exactly the one used when filling the
                            // map.
                            for (int i = 0, l = areaList.size(); i < l; i++) {
                                String area = areaList.get(i);
                                chartData.currentLabelList.add(area + " MN");
                                chartData.currentLabelList.add(area + " YL");
                            }
                            // Keyed by area_name plus brand suffix. If the response repeats an
                            // area within one brand, the later entry replaces the earlier one.
                            // Areas missing from areaList are built into the map but never
                            // charted.
                            LinkedHashMap<String, PatrolAgeInDaysBarChartData.Brand> brandLinkedHashMap = new LinkedHashMap<>();
                            for (PatrolAgeInDaysBarChartData.Brand brand : patrolAgeInDaysBarChartData.MN) {
                                brandLinkedHashMap.put(brand.area_name + " MN", brand);
                            }
                            for (PatrolAgeInDaysBarChartData.Brand brand : patrolAgeInDaysBarChartData.YL) {
                                brandLinkedHashMap.put(brand.area_name + " YL", brand);
                            }

                            for (String label : chartData.currentLabelList) {
                                KpiData kpiData = new KpiData();
                                if (brandLinkedHashMap.containsKey(label)) {
                                    PatrolAgeInDaysBarChartData.Brand brand = brandLinkedHashMap.get(label);
                                    List<PatrolAgeInDaysBarChartData.Count> countList = new ArrayList<>();
                                    // c picks the SKU series: 0 is 白奶, 1 is 高端, 2 is 常温酸. The hash
                                    // test only narrows the match; equals confirms it. Any other
                                    // skuTagName leaves c at 65535, countList stays empty, total
                                    // stays 0, and the bar gets six zeros.
                                    char c = 65535;
                                    int hashCode = skuTagName.hashCode();
                                    if (hashCode != -1447786841) {
                                        if (hashCode != -462158695) {
                                            if (hashCode == -461861609 && skuTagName.equals("日龄_高端")) {
                                                c = 1;
                                            }
                                        } else if (skuTagName.equals("日龄_白奶")) {
                                            c = 0;
                                        }
                                    } else if (skuTagName.equals("日龄_常温酸")) {
                                        c = 2;
                                    }
                                    if (c == 0) {
                                        // The brand series is chosen by whether the label contains
                                        // "MN"; every label not containing it reads the YL series.
                                        if (label.contains("MN")) {
                                            countList.addAll(brand.v2_现代_蒙牛_日龄_白奶);
                                        } else {
                                            countList.addAll(brand.v2_现代_伊犁_日龄_白奶);
                                        }
                                    } else if (c != 1) {
                                        if (c == 2) {
                                            if (label.contains("MN")) {
                                                countList.addAll(brand.v2_现代_蒙牛_日龄_常温酸);
                                            } else {
                                                countList.addAll(brand.v2_现代_伊犁_日龄_常温酸);
                                            }
                                        }
                                    } else if (label.contains("MN")) {
                                        countList.addAll(brand.v2_现代_蒙牛_日龄_高端);
                                    } else {
                                        countList.addAll(brand.v2_现代_伊犁_日龄_高端);
                                    }
                                    int num0 = 0;
                                    int num1 = 0;
                                    int num2 = 0;
                                    int num3 = 0;
                                    int num4 = 0;
                                    int num5 = 0;
                                    int total = 0;
                                    // Buckets use fresh_day_count: under 30, 30-59, 60-89, 90-119,
                                    // 120-149, then 150 and over. Each record adds its store_count
                                    // both to its bucket and to total. For example, counts 10 at
                                    // 20 days and 30 at 200 days give num0=10, num5=30, total=40.
                                    for (PatrolAgeInDaysBarChartData.Count count : countList) {
                                        total += count.store_count;
                                        if (count.fresh_day_count < 30) {
                                            num0 += count.store_count;
                                        } else if (count.fresh_day_count <= 59) {
                                            num1 += count.store_count;
                                        } else if (count.fresh_day_count <= 89) {
                                            num2 += count.store_count;
                                        } else if (count.fresh_day_count <= 119) {
                                            num3 += count.store_count;
                                        } else if (count.fresh_day_count <= 149) {
                                            num4 += count.store_count;
                                        } else {
                                            num5 += count.store_count;
                                        }
                                    }
                                    // This guard is needed. With total 0 the division gives NaN,
                                    // and new BigDecimal(NaN) throws NumberFormatException, which
                                    // would fail the whole stream instead of drawing an empty bar.
                                    if (total == 0) {
                                        kpiData.data.add(Float.valueOf(0.0f));
                                        kpiData.data.add(Float.valueOf(0.0f));
                                        kpiData.data.add(Float.valueOf(0.0f));
                                        kpiData.data.add(Float.valueOf(0.0f));
                                        kpiData.data.add(Float.valueOf(0.0f));
                                        kpiData.data.add(Float.valueOf(0.0f));
                                    } else {
                                        // Rounding mode 4 is ROUND_HALF_UP at three decimals, then
                                        // times 100, giving a percentage with one decimal. For
                                        // example, 1 of 3 gives 0.333, then 33.3. Because each
                                        // bucket is rounded alone, the six values may not add up
                                        // to exactly 100.
                                        kpiData.data.add(Float.valueOf((float) (new BigDecimal(num0 / ((float) total)).setScale(3, 4).doubleValue() * 100.0d)));
                                        kpiData.data.add(Float.valueOf((float) (new BigDecimal(num1 / ((float) total)).setScale(3, 4).doubleValue() * 100.0d)));
                                        kpiData.data.add(Float.valueOf((float) (new BigDecimal(num2 / ((float) total)).setScale(3, 4).doubleValue() * 100.0d)));
                                        kpiData.data.add(Float.valueOf((float) (new BigDecimal(num3 / ((float) total)).setScale(3, 4).doubleValue() * 100.0d)));
                                        kpiData.data.add(Float.valueOf((float) (new BigDecimal(num4 / ((float) total)).setScale(3, 4).doubleValue() * 100.0d)));
                                        kpiData.data.add(Float.valueOf((float) (new BigDecimal(num5 / ((float) total)).setScale(3, 4).doubleValue() * 100.0d)));
                                    }
                                } else {
                                    // An area with no row for this brand still gets a bar, so
                                    // kpiDataList stays aligned index for index with
                                    // currentLabelList.
                                    kpiData.data.add(Float.valueOf(0.0f));
                                    kpiData.data.add(Float.valueOf(0.0f));
                                    kpiData.data.add(Float.valueOf(0.0f));
                                    kpiData.data.add(Float.valueOf(0.0f));
                                    kpiData.data.add(Float.valueOf(0.0f));
                                    kpiData.data.add(Float.valueOf(0.0f));
                                }
                                chartData.kpiDataList.add(kpiData);
                            }
                            errorInfo.object = chartData;
                            errorInfo.setType("success");
                        }
                        return errorInfo;
                    }
                })
                .subscribeOn(Schedulers.io())               //被观察者执行在IO线程
                .observeOn(AndroidSchedulers.mainThread())  //观察者执行在主线程
                .subscribe(subscriber);                     //完成订阅
    }

    /**
     * Builds one stacked bar per day from startTime to endTime, using the four ZUO 新品铺市 ratios
     * from "chart_data".
     */
    public void getModernZuoByTime(String bigRegion, String provinceRegion, String taskId, final long startTime, final long endTime, Observer<ErrorInfo> subscriber){
        kpiApi.modernZuoByTime("day", startTime, endTime, SSZQNetWork.getAccessToken(), taskId, bigRegion, provinceRegion)
                .map(new Function<JsonObject, ErrorInfo>() {
                    @Override
                    public ErrorInfo apply(JsonObject jsonObject) throws Exception {
                        ErrorInfo errorInfo = new ErrorInfo();

                        if (jsonObject.has("err")) {
                            JsonObject errObj = jsonObject.getAsJsonObject("err");
                            errorInfo = gson.fromJson(errObj, ErrorInfo.class);
                        } else {

                            // Assumes "chart_data" is present whenever "err" is absent. If it is
                            // missing, getAsJsonArray returns null and the map step fails.
                            JsonArray jsonArray = jsonObject.getAsJsonArray("chart_data");
                            Type type = new TypeToken<List<PatrolModernZuoChartData>>() {}.getType();
                            List<PatrolModernZuoChartData> patrolModernZuoChartDataList = SSZQNetWork.getGson().fromJson(jsonArray.toString(), type);

                            ChartData chartData = new ChartData();

                            String[] stackLabels = new String[]{"ZUO", "黑巧", "生姜", "海盐"};
                            chartData.stackLabels = stackLabels;

                            LinkedHashMap<String, KpiData> kpiDataHashMap = new LinkedHashMap<>();

                            Date dateStart = new Date(startTime);
                            Date dateEnd = new Date(endTime);

                            // one entry per day from start to end, filled with zeros where no data came back
                            int diffDay = TimeUtil.differentDays(dateStart, dateEnd);
                            // The start day goes in first so the LinkedHashMap keeps the days in
                            // calendar order. Keys come from dateFormat in the device's default
                            // time zone, and the response "time" must match this text exactly or
                            // the row is ignored.
                            kpiDataHashMap.put(dateFormat.format(dateStart), null);
                            for (int i = 1; i <= diffDay; ++i) {
                                kpiDataHashMap.put(dateFormat.format(TimeUtil.addDate(dateStart, i)), null);
                            }
                            // Putting the end day last makes sure it is present whatever
                            // differentDays returns. If the loop already added it, put leaves it
                            // in its existing position.
                            kpiDataHashMap.put(dateFormat.format(dateEnd), null);

                            for (int i = 0, l = patrolModernZuoChartDataList.size(); i < l; ++i) {
                                PatrolModernZuoChartData patrolModernZuoChartData = patrolModernZuoChartDataList.get(i);
                                // Rows dated outside the range are dropped. If a day appears
                                // twice, the later row wins.
                                if (kpiDataHashMap.containsKey(patrolModernZuoChartData.time)) {
                                    // Each ratio is rounded half-up to three decimals and then
                                    // scaled to a percentage. For example, 0.4567 gives 0.457,
                                    // then 45.7.
                                    float a = ((float) (new BigDecimal(patrolModernZuoChartData.v2_现代_蒙牛_ZUO_新品铺市).setScale(3, 4).doubleValue() * 100.0d));
                                    float b = ((float) (new BigDecimal(patrolModernZuoChartData.v2_现代_蒙牛_ZUO_海盐_新品铺市).setScale(3, 4).doubleValue() * 100.0d));
                                    float c = ((float) (new BigDecimal(patrolModernZuoChartData.v2_现代_蒙牛_ZUO_生姜_新品铺市).setScale(3, 4).doubleValue() * 100.0d));
                                    float d = ((float) (new BigDecimal(patrolModernZuoChartData.v2_现代_蒙牛_ZUO_黑巧_新品铺市).setScale(3, 4).doubleValue() * 100.0d));
                                    KpiData kpiData = new KpiData();
                                    kpiData.data.add(a);
                                    kpiData.data.add(b);
                                    kpiData.data.add(c);
                                    kpiData.data.add(d);
                                    kpiDataHashMap.put(patrolModernZuoChartData.time, kpiData);
                                }
                            }
                            // Iteration follows insertion order, so both label and data lists come
                            // out in date order and stay aligned by index.
                            for (Map.Entry<String, KpiData> entry : kpiDataHashMap.entrySet()) {
                                String time = entry.getKey();
                                KpiData kpiData = entry.getValue();
                                if (kpiData == null) {
                                    kpiData = new KpiData();
                                    kpiData.data.add(Float.valueOf(0.0f));
                                    kpiData.data.add(Float.valueOf(0.0f));
                                    kpiData.data.add(Float.valueOf(0.0f));
                                    kpiData.data.add(Float.valueOf(0.0f));
                                    // This put targets an existing key, so it changes no structure
                                    // and does not break the entrySet iteration in progress.
                                    kpiDataHashMap.put(time, kpiData);
                                }
                                chartData.currentLabelList.add(time);
                                chartData.kpiDataList.add(kpiData);
                            }
                            errorInfo.object = chartData;
                            errorInfo.setType("success");
                        }
                        return errorInfo;
                    }
                })
                .subscribeOn(Schedulers.io())               //被观察者执行在IO线程
                .observeOn(AndroidSchedulers.mainThread())  //观察者执行在主线程
                .subscribe(subscriber);                     //完成订阅
    }

    /**
     * Builds one stacked bar per entry in areaList, in that order, using the same four ZUO ratios
     * as the by-time chart.
     */
    public void getModernZuoByArea(String bigRegion, String provinceRegion, String taskId, final List<String> areaList, long startTime, long endTime, Observer<ErrorInfo> subscriber){
        kpiApi.modernZuoByArea("day", startTime, endTime, SSZQNetWork.getAccessToken(), taskId, bigRegion, provinceRegion)
                .map(new Function<JsonObject, ErrorInfo>() {
                    @Override
                    public ErrorInfo apply(JsonObject jsonObject) throws Exception {
                        ErrorInfo errorInfo = new ErrorInfo();

                        if (jsonObject.has("err")) {
                            JsonObject errObj = jsonObject.getAsJsonObject("err");
                            errorInfo = gson.fromJson(errObj, ErrorInfo.class);
                        } else {

                            JsonArray jsonArray = jsonObject.getAsJsonArray("chart_data");
                            Type type = new TypeToken<List<PatrolModernZuoChartData>>() {}.getType();
                            List<PatrolModernZuoChartData> patrolModernZuoChartDataList = SSZQNetWork.getGson().fromJson(jsonArray.toString(), type);

                            ChartData chartData = new ChartData();

                            String[] stackLabels = new String[]{"ZUO", "黑巧", "生姜", "海盐"};
                            chartData.stackLabels = stackLabels;

                            LinkedHashMap<String, KpiData> kpiDataHashMap = new LinkedHashMap<>();
                            // Pre-filling from areaList fixes both which bars appear and their
                            // order. A duplicate area in the list yields only one bar.
                            for (String area : areaList) {
                                kpiDataHashMap.put(area, null);
                            }
                            for (PatrolModernZuoChartData patrolModernZuoChartData : patrolModernZuoChartDataList) {
                                // Rows for areas not in areaList are skipped. If an area repeats
                                // in the response, its last row wins.
                                if (kpiDataHashMap.containsKey(patrolModernZuoChartData.area_name)) {
                                    List<Float> stackVolume = new ArrayList<>();
                                    float a = ((float) (new BigDecimal(patrolModernZuoChartData.v2_现代_蒙牛_ZUO_新品铺市).setScale(3, 4).doubleValue() * 100.0d));
                                    float b = ((float) (new BigDecimal(patrolModernZuoChartData.v2_现代_蒙牛_ZUO_海盐_新品铺市).setScale(3, 4).doubleValue() * 100.0d));
                                    float c = ((float) (new BigDecimal(patrolModernZuoChartData.v2_现代_蒙牛_ZUO_生姜_新品铺市).setScale(3, 4).doubleValue() * 100.0d));
                                    float d = ((float) (new BigDecimal(patrolModernZuoChartData.v2_现代_蒙牛_ZUO_黑巧_新品铺市).setScale(3, 4).doubleValue() * 100.0d));
                                    stackVolume.add(a);
                                    stackVolume.add(b);
                                    stackVolume.add(c);
                                    stackVolume.add(d);
                                    KpiData kpiData = new KpiData();
                                    kpiData.data = stackVolume;
                                    kpiDataHashMap.put(patrolModernZuoChartData.area_name, kpiData);
                                }
                            }
                            for (Map.Entry<String, KpiData> entry : kpiDataHashMap.entrySet()) {
                                String area_name = entry.getKey();
                                KpiData kpiData = entry.getValue();
                                // Areas with no data get four zeros so every label has a matching
                                // KpiData.
                                if (kpiData == null) {
                                    kpiData = new KpiData();
                                    kpiData.data.add(Float.valueOf(0.0f));
                                    kpiData.data.add(Float.valueOf(0.0f));
                                    kpiData.data.add(Float.valueOf(0.0f));
                                    kpiData.data.add(Float.valueOf(0.0f));
                                }
                                chartData.currentLabelList.add(area_name);
                                chartData.kpiDataList.add(kpiData);
                            }
                            errorInfo.object = chartData;
                            errorInfo.setType("success");
                        }
                        return errorInfo;
                    }
                })
                .subscribeOn(Schedulers.io())               //被观察者执行在IO线程
                .observeOn(AndroidSchedulers.mainThread())  //观察者执行在主线程
                .subscribe(subscriber);                     //完成订阅
    }

    /**
     * Same day-by-day layout as getModernZuoByTime, but it reads the v2_20 ZUO fields from
     * PatrolTwentyZuoChartData.
     */
    public void getTwentyZuoByTime(String bigRegion, String provinceRegion, String taskId, final long startTime, final long endTime, Observer<ErrorInfo> subscriber){
        kpiApi.twentyZuoByTime("day", startTime, endTime, SSZQNetWork.getAccessToken(), taskId, bigRegion, provinceRegion)
                .map(new Function<JsonObject, ErrorInfo>() {
                    @Override
                    public ErrorInfo apply(JsonObject jsonObject) throws Exception {
                        ErrorInfo errorInfo = new ErrorInfo();

                        if (jsonObject.has("err")) {
                            JsonObject errObj = jsonObject.getAsJsonObject("err");
                            errorInfo = gson.fromJson(errObj, ErrorInfo.class);
                        } else {

                            JsonArray jsonArray = jsonObject.getAsJsonArray("chart_data");
                            Type type = new TypeToken<List<PatrolTwentyZuoChartData>>() {}.getType();
                            List<PatrolTwentyZuoChartData> patrolModernZuoChartDataList = SSZQNetWork.getGson().fromJson(jsonArray.toString(), type);

                            ChartData chartData = new ChartData();

                            String[] stackLabels = new String[]{"ZUO", "黑巧", "生姜", "海盐"};
                            chartData.stackLabels = stackLabels;

                            LinkedHashMap<String, KpiData> kpiDataHashMap = new LinkedHashMap<>();

                            Date dateStart = new Date(startTime);
                            Date dateEnd = new Date(endTime);

                            // one entry per day from start to end, filled with zeros where no data came back
                            int diffDay = TimeUtil.differentDays(dateStart, dateEnd);
                            kpiDataHashMap.put(dateFormat.format(dateStart), null);
                            for (int i = 1; i <= diffDay; ++i) {
                                kpiDataHashMap.put(dateFormat.format(TimeUtil.addDate(dateStart, i)), null);
                            }
                            // The end day is added last for the same reason as in
                            // getModernZuoByTime: it is always present and keeps its place if
                            // already there.
                            kpiDataHashMap.put(dateFormat.format(dateEnd), null);
                            for (int i = 0, l = patrolModernZuoChartDataList.size(); i < l; ++i) {
                                PatrolTwentyZuoChartData patrolModernZuoChartData = patrolModernZuoChartDataList.get(i);
                                if (kpiDataHashMap.containsKey(patrolModernZuoChartData.time)) {
                                    float a = ((float) (new BigDecimal(patrolModernZuoChartData.v2_20_蒙牛_ZUO_新品铺市).setScale(3, 4).doubleValue() * 100.0d));
                                    float b = ((float) (new BigDecimal(patrolModernZuoChartData.v2_20_蒙牛_ZUO_海盐_新品铺市).setScale(3, 4).doubleValue() * 100.0d));
                                    float c = ((float) (new BigDecimal(patrolModernZuoChartData.v2_20_蒙牛_ZUO_生姜_新品铺市).setScale(3, 4).doubleValue() * 100.0d));
                                    float d = ((float) (new BigDecimal(patrolModernZuoChartData.v2_20_蒙牛_ZUO_黑巧_新品铺市).setScale(3, 4).doubleValue() * 100.0d));
                                    KpiData kpiData = new KpiData();
                                    kpiData.data.add(a);
                                    kpiData.data.add(b);
                                    kpiData.data.add(c);
                                    kpiData.data.add(d);
                                    kpiDataHashMap.put(patrolModernZuoChartData.time, kpiData);
                                }
                            }
                            // Days without a row are filled with zeros here, so the chart shows
                            // every day in the range.
                            for (Map.Entry<String, KpiData> entry : kpiDataHashMap.entrySet()) {
                                String time = entry.getKey();
                                KpiData kpiData = entry.getValue();
                                if (kpiData == null) {
                                    kpiData = new KpiData();
                                    kpiData.data.add(Float.valueOf(0.0f));
                                    kpiData.data.add(Float.valueOf(0.0f));
                                    kpiData.data.add(Float.valueOf(0.0f));
                                    kpiData.data.add(Float.valueOf(0.0f));
                                    kpiDataHashMap.put(time, kpiData);
                                }
                                chartData.currentLabelList.add(time);
                                chartData.kpiDataList.add(kpiData);
                            }
                            errorInfo.object = chartData;
                            errorInfo.setType("success");
                        }
                        return errorInfo;
                    }
                })
                .subscribeOn(Schedulers.io())               //被观察者执行在IO线程
                .observeOn(AndroidSchedulers.mainThread())  //观察者执行在主线程
                .subscribe(subscriber);                     //完成订阅
    }
}
