package com.galdelio.mengniu.boss_model.network;
import com.galdelio.mengniu.boss_model.entities.ChartData;
import com.galdelio.mengniu.boss_model.entities.KpiData;
import com.galdelio.mengniu.boss_model.entities.PatrolAgeInDaysBarChartData;
import com.galdelio.mengniu.boss_model.entities.PatrolPileHeadBarChartData;
import com.galdelio.mengniu.boss_model.entities.PatrolPileHeadLineChartData;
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

public class KPIApiImpl {
    private static KpiApi kpiApi;
    protected static Gson gson;
    /**
     * The pattern yields the "yyyy-MM-dd" keys that server time values are matched against, so
     * both sides must use the same format.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    public static final String CHART_VIEW_DAY = "day";
    private static KPIApiImpl kpiApiImpl;

    /**
     * The first call builds kpiApi and gson from SSZQNetWork. Every later call reuses that one
     * instance.
     */
    public static KPIApiImpl getKPIApiImpl() {
        if (null == kpiApiImpl) {
            kpiApi = SSZQNetWork.getRetrofit().create(KpiApi.class);
            gson = SSZQNetWork.getGson();
            kpiApiImpl = new KPIApiImpl();
        }
        return kpiApiImpl;
    }

    /**
     * Builds a daily line chart over [startTime, endTime], with one point per calendar day and
     * three stacked series.
     */
    public void getDuitouLine(String bigRegion, String provinceRegion, String taskId, long startTime, long endTime, Observer<ErrorInfo> subscriber) {
        kpiApi.duitouLine(CHART_VIEW_DAY, startTime, endTime, SSZQNetWork.getAccessToken(), taskId, bigRegion, provinceRegion)
                .map(jsonObject -> {
                    ErrorInfo errorInfo = new ErrorInfo();
                    // The server signals failure with an "err" object. The returned ErrorInfo is
                    // then built from it, and object is never set.
                    if (jsonObject.has("err")) {
                        JsonObject errObj = jsonObject.getAsJsonObject("err");
                        errorInfo = gson.fromJson(errObj, ErrorInfo.class);
                    } else {
                        JsonArray jsonArray = jsonObject.getAsJsonArray("chart_data");
                        Type type = new TypeToken<List<PatrolPileHeadLineChartData>>() {
                        }.getType();
                        List<PatrolPileHeadLineChartData> list = SSZQNetWork.getGson().fromJson(jsonArray.toString(), type);
                        ChartData chartData = new ChartData();
                        // This value is on the same percent scale as the series values, which are
                        // multiplied by 100.
                        chartData.standardLine = 34.0F;
                        String[] stackLabels = {"MN", "YL", "QT"};
                        chartData.stackLabels = stackLabels;
                        LinkedHashMap<String, KpiData> hashMap = new LinkedHashMap<>();
                        Date dateStart = new Date(startTime);
                        Date dateEnd = new Date(endTime);
                        int diffDay = TimeUtil.differentDays(dateStart, dateEnd);
                        // The start day, every day up to diffDay, then the end day are pre-seeded
                        // with null. The LinkedHashMap keeps them in calendar order and merges the
                        // end day if the loop already produced that date string.
                        hashMap.put(dateFormat.format(dateStart), null);
                        for (int i = 1; i <= diffDay; i++) {
                            hashMap.put(dateFormat.format(TimeUtil.addDate(dateStart, i)), null);
                        }
                        hashMap.put(dateFormat.format(dateEnd), null);
                        int size = list.size();
                        for (int i = 0; i < size; i++) {
                            PatrolPileHeadLineChartData data = list.get(i);
                            // Only dates already seeded are kept, so points outside the requested
                            // range are dropped. A later entry for the same date replaces an
                            // earlier one.
                            if (hashMap.containsKey(data.time)) {
                                // Rounds to three decimals, then scales to percent. For example,
                                // 0.34567 becomes 0.346, then about 34.6.
                                float data1 = (float) (new BigDecimal(data.v2_现代_其它_堆头资源占有率).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue() * 100);
                                float data2 = (float) (new BigDecimal(data.v2_现代_伊犁_堆头资源占有率).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue() * 100);
                                float data3 = (float) (new BigDecimal(data.v2_现代_蒙牛_堆头资源占有率).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue() * 100);
                                KpiData kpiData = new KpiData();
                                // The add order data3, data2, data1 fixes the series order that
                                // stackLabels names, so the two must change together.
                                kpiData.data.add(data3);
                                kpiData.data.add(data2);
                                kpiData.data.add(data1);
                                hashMap.put(data.time, kpiData);
                            }
                        }
                        for (Map.Entry<String, KpiData> stringKpiDataEntry : hashMap.entrySet()) {
                            String time = stringKpiDataEntry.getKey();
                            KpiData kpiData = stringKpiDataEntry.getValue();
                            // A day with no server data still gets a label and three zero values,
                            // so every day of the range appears on the chart.
                            if (null == kpiData) {
                                kpiData = new KpiData();
                                kpiData.data.add(0f);
                                kpiData.data.add(0f);
                                kpiData.data.add(0f);
                                // This put only replaces the value of an existing key. That is not
                                // a structural change, so iterating entrySet keeps working.
                                hashMap.put(time, kpiData);
                            }
                            chartData.currentLabelList.add(time);
                            chartData.kpiDataList.add(kpiData);
                        }

                        // object carries the ChartData only on success, paired with type
                        // "success".
                        errorInfo.object = chartData;
                        errorInfo.setType("success");
                    }

                    return errorInfo;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Builds one bar per entry of areaList, each holding three percentage shares.
     */
    public void getDuitouBar(String bigRegion, String provinceRegion, String taskId, long startTime, long endTime, List<String> areaList, Observer<ErrorInfo> subscriber) {
        kpiApi.duitouBar(CHART_VIEW_DAY, startTime, endTime, SSZQNetWork.getAccessToken(), taskId, bigRegion, provinceRegion)
                .map(jsonObject -> {
                    ErrorInfo errorInfo = new ErrorInfo();
                    if (jsonObject.has("err")) {
                        JsonObject errObj = jsonObject.getAsJsonObject("err");
                        errorInfo = gson.fromJson(errObj, ErrorInfo.class);
                    } else {
                        JsonArray jsonArray = jsonObject.getAsJsonArray("chart_data");
                        Type type = new TypeToken<List<PatrolPileHeadBarChartData>>() {
                        }.getType();
                        List<PatrolPileHeadBarChartData> list = SSZQNetWork.getGson().fromJson(jsonArray.toString(), type);
                        ChartData chartData = new ChartData();
                        chartData.standardLine = 34.0F;
                        String[] stackLabels = {"MN", "YL", "QT"};
                        chartData.stackLabels = stackLabels;
                        // areaList alone decides which bars appear and in what order. Server areas
                        // not in it are ignored, and duplicate names collapse into one bar.
                        LinkedHashMap<String, KpiData> areaMap = new LinkedHashMap<>();
                        for (String area : areaList) {
                            areaMap.put(area, null);
                        }
                        for (PatrolPileHeadBarChartData data : list) {
                            if (areaMap.containsKey(data.area_name)) {
                                KpiData kpiData = new KpiData();
                                // The share is count over total_count, rounded to three places and
                                // then scaled. For example, MN=17 and total_count=50 gives 0.34,
                                // which becomes 34.0. The values are added as MN, YL, QT to match
                                // stackLabels.
                                double data1 = new BigDecimal(((float) data.MN) / data.total_count).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
                                kpiData.data.add((float) (data1 * 100));
                                double data2 = new BigDecimal(((float) data.YL) / data.total_count).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
                                kpiData.data.add((float) (data2 * 100));
                                double data3 = new BigDecimal(((float) data.QT) / data.total_count).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
                                kpiData.data.add((float) (data3 * 100));
                                areaMap.put(data.area_name, kpiData);
                            }
                        }
                        for (Map.Entry<String, KpiData> stringKpiDataEntry : areaMap.entrySet()) {
                            String areaName = stringKpiDataEntry.getKey();
                            KpiData kpiData = stringKpiDataEntry.getValue();
                            // A listed area without server data gets three zeros instead of being
                            // dropped.
                            if (null == kpiData) {
                                kpiData = new KpiData();
                                kpiData.data.add(0F);
                                kpiData.data.add(0F);
                                kpiData.data.add(0F);
                            }
                            chartData.currentLabelList.add(areaName);
                            chartData.kpiDataList.add(kpiData);
                        }
                        errorInfo.object = chartData;
                        errorInfo.setType("success");
                    }

                    return errorInfo;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Builds two bars per day (MN and YL), each splitting store counts into six age buckets as
     * percentages for the chosen skuTagName.
     */
    public void getRilingByTime(String bigRegion, String provinceRegion, String taskId, long startTime, long endTime, String skuTagName, Observer<ErrorInfo> subscriber) {
        kpiApi.rilingByTime(CHART_VIEW_DAY, startTime, endTime, skuTagName, SSZQNetWork.getAccessToken(), taskId, bigRegion, provinceRegion)
                .map(jsonObject -> {
                    ErrorInfo errorInfo = new ErrorInfo();
                    if (jsonObject.has("err")) {
                        JsonObject errObj = jsonObject.getAsJsonObject("err");
                        errorInfo = gson.fromJson(errObj, ErrorInfo.class);
                    } else {
                        PatrolAgeInDaysBarChartData patrolAgeInDaysBarChartData = SSZQNetWork.getGson().fromJson(jsonObject, PatrolAgeInDaysBarChartData.class);
                        ChartData chartData = new ChartData();
                        String[] stackLabels = {"30-", "30-59", "60-89", "90-119", "120-149", "150+"};
                        chartData.stackLabels = stackLabels;
                        Date date0 = new Date(startTime);
                        Date date1 = new Date(endTime);
                        int diffDay = TimeUtil.differentDays(date0, date1);

                        // The loop is inclusive of diffDay and adds two labels per day, MN then
                        // YL. A three-day range gives six labels.
                        for (int i = 0; i <= diffDay; i++) {
                            Date date = TimeUtil.addDate(date0, i);
                            chartData.currentLabelList.add(dateFormat.format(date) + " MN");
                            chartData.currentLabelList.add(dateFormat.format(date) + " YL");
                        }

                        // Keys are built as time plus " MN" or " YL". They must equal the labels
                        // above, so a server time not in "yyyy-MM-dd" form never matches and shows
                        // as zeros.
                        LinkedHashMap<String, PatrolAgeInDaysBarChartData.Brand> map = new LinkedHashMap<>();
                        for (PatrolAgeInDaysBarChartData.Brand MN : patrolAgeInDaysBarChartData.MN) {
                            map.put(MN.time + " MN", MN);
                        }

                        for (PatrolAgeInDaysBarChartData.Brand YL : patrolAgeInDaysBarChartData.YL) {
                            map.put(YL.time + " YL", YL);
                        }

                        for (String time : chartData.currentLabelList) {
                            KpiData kpiData = new KpiData();
                            if (map.containsKey(time)) {
                                PatrolAgeInDaysBarChartData.Brand brand = map.get(time);
                                List<PatrolAgeInDaysBarChartData.Count> countList = new ArrayList<>();
                                // A skuTagName matching none of the cases leaves countList empty.
                                // total then stays 0 and all six values become zero.
                                switch (skuTagName) {
                                    case "日龄_白奶":
                                        // Labels from the loop end in either " MN" or " YL", so
                                        // anything without "MN" is read as the YL side.
                                        if (time.contains("MN")) {
                                            countList.addAll(brand.v2_现代_蒙牛_日龄_白奶);
                                        } else {
                                            countList.addAll(brand.v2_现代_伊犁_日龄_白奶);
                                        }
                                        break;
                                    case "日龄_常温酸":
                                        if (time.contains("MN")) {
                                            countList.addAll(brand.v2_现代_蒙牛_日龄_常温酸);
                                        } else {
                                            countList.addAll(brand.v2_现代_伊犁_日龄_常温酸);
                                        }
                                        break;
                                    case "日龄_高端":
                                        if (time.contains("MN")) {
                                            countList.addAll(brand.v2_现代_蒙牛_日龄_高端);
                                        } else {
                                            countList.addAll(brand.v2_现代_伊犁_日龄_高端);
                                        }
                                        break;
                                }
                                int a = 0, b = 0, c = 0, d = 0, e = 0, f = 0, total = 0;
                                for (PatrolAgeInDaysBarChartData.Count count : countList) {
                                    total += count.store_count;
                                    // The buckets are under 30, 30-59, 60-89, 90-119, 120-149 and
                                    // 150 or more, in stackLabels order. Each store_count lands in
                                    // exactly one bucket and in total, so the six shares sum to
                                    // about 100.
                                    if (count.fresh_day_count < 30) {
                                        a += count.store_count;
                                    } else if (count.fresh_day_count <= 59) {
                                        b += count.store_count;
                                    } else if (count.fresh_day_count <= 89) {
                                        c += count.store_count;
                                    } else if (count.fresh_day_count <= 119) {
                                        d += count.store_count;
                                    } else if (count.fresh_day_count <= 149) {
                                        e += count.store_count;
                                    } else {
                                        f += count.store_count;
                                    }
                                }
                                // This guard keeps the division below from producing NaN, which
                                // BigDecimal cannot take.
                                if (total == 0) {
                                    kpiData.data.add(0F);
                                    kpiData.data.add(0F);
                                    kpiData.data.add(0F);
                                    kpiData.data.add(0F);
                                    kpiData.data.add(0F);
                                    kpiData.data.add(0F);
                                } else {
                                    // For example, a=3 and total=7 gives 0.42857, rounded to
                                    // 0.429, then about 42.9.
                                    kpiData.data.add((float) (new BigDecimal(((float) a) / total).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue() * 100));
                                    kpiData.data.add((float) (new BigDecimal(((float) b) / total).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue() * 100));
                                    kpiData.data.add((float) (new BigDecimal(((float) c) / total).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue() * 100));
                                    kpiData.data.add((float) (new BigDecimal(((float) d) / total).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue() * 100));
                                    kpiData.data.add((float) (new BigDecimal(((float) e) / total).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue() * 100));
                                    kpiData.data.add((float) (new BigDecimal(((float) f) / total).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue() * 100));
                                }
                            } else {
                                kpiData.data.add(0F);
                                kpiData.data.add(0F);
                                kpiData.data.add(0F);
                                kpiData.data.add(0F);
                                kpiData.data.add(0F);
                                kpiData.data.add(0F);
                            }
                            chartData.kpiDataList.add(kpiData);
                        }
                        errorInfo.object = chartData;
                        errorInfo.setType("success");
                    }
                    return errorInfo;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

}
