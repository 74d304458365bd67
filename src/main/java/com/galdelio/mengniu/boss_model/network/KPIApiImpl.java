/*
 * Turns KPI endpoint responses into ChartData objects for chart screens. Each public getter sends
 * one kpiApi request with the access token from SSZQNetWork. It maps the JsonObject on the IO
 * scheduler and hands an ErrorInfo to the caller's Observer on the Android main thread: either the
 * parsed "err" object, or one whose object is the built chart and whose type is "success". Most
 * builders first seed an ordered LinkedHashMap with one null slot per day in the range or per
 * requested area. They fill the slots whose key equals a returned row's time or area_name, then
 * emit labels and values in slot order, turning leftover nulls into zero rows. getBusinessKPIs
 * does the same through private builders chosen by the KPI tag. The static kpiApi and gson are
 * assigned only by getKPIApiImpl, so that getter has to run before any request.
 */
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
import com.galdelio.mengniu.boss_model.entities.CNYChartData;
import com.galdelio.mengniu.boss_model.entities.ChartData;
import com.galdelio.mengniu.boss_model.entities.KpiData;
import com.galdelio.mengniu.boss_model.entities.PatrolAgeInDaysBarChartData;
import com.galdelio.mengniu.boss_model.entities.PatrolDistributionChartData;
import com.galdelio.mengniu.boss_model.entities.PatrolMAFCLQualifiedRateChartData;
import com.galdelio.mengniu.boss_model.entities.PatrolMAZuoChartData;
import com.galdelio.mengniu.boss_model.entities.PatrolModernZuoChartData;
import com.galdelio.mengniu.boss_model.entities.PatrolPileHeadBarChartData;
import com.galdelio.mengniu.boss_model.entities.PatrolPileHeadLineChartData;
import com.galdelio.mengniu.boss_model.entities.PatrolSalePromotionBarChartData;
import com.galdelio.mengniu.boss_model.entities.PatrolSalePromotionPieChartData;
import com.galdelio.mengniu.boss_model.entities.PatrolTwentyFCLQualifiedRateChartData;
import com.galdelio.mengniu.boss_model.entities.PatrolTwentyZuoChartData;
import com.galdelio.mengniu.boss_model.entities.PersonChartData;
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
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class KPIApiImpl {
    /**
     * Retrofit service shared by all instances and used by every request method; it is assigned
     * only inside getKPIApiImpl, so creating an instance any other way leaves it null.
     */
    private static KpiApi kpiApi;
    /**
     * Shared Gson used to parse each "err" object and the pie and promotion-bar payloads. Like
     * kpiApi it is assigned only in getKPIApiImpl, from SSZQNetWork.getGson().
     */
    protected static Gson gson;
    /**
     * Formats day keys as yyyy-MM-dd. These strings become the per-day slot keys and labels, so a
     * returned row's time field must equal one of them character for character, or its values are
     * dropped and that day shows zeros. The map functions run on IO scheduler threads and
     * SimpleDateFormat keeps mutable state between calls, which is why formatting on this shared
     * instance goes through the synchronized override below.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd") {
        // Delegates unchanged to SimpleDateFormat but holds this instance's monitor. The
        // one-argument format(Date) used throughout the class reaches this overload through
        // DateFormat, so two map functions formatting at the same moment take turns instead of
        // sharing the calendar state mid-call.
        @Override
        public synchronized StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition pos) {
            return super.format(date, toAppendTo, pos);
        }
    };
    /**
     * Granularity sent as the first query value by getDuitouLine, getDuitouBar and
     * getRilingByTime; the other requests pass the same text as a literal.
     */
    public static final String CHART_VIEW_DAY = "day";
    /**
     * Single instance handed out by getKPIApiImpl; null until the first call.
     */
    private static KPIApiImpl kpiApiImpl;

    /**
     * On the first call, creates the KpiApi implementation from the configured Retrofit, captures
     * the shared Gson and builds the instance; later calls skip all three and return the same
     * object. Because the two static fields are assigned only here, any code path that issues
     * requests depends on this method having run at least once.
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
     * Builds a per-day line chart of three rates from the duitouLine endpoint, with standardLine
     * 34. Every day from startTime to endTime becomes one label in order. A day with no returned
     * row, or whose row's time differs from the yyyy-MM-dd key, gets three zeros. The subscriber
     * receives, on the main thread, either the parsed err object or an ErrorInfo carrying the
     * ChartData with type "success".
     */
    public void getDuitouLine(String bigRegion, String provinceRegion, String taskId, long startTime, long endTime, Observer<ErrorInfo> subscriber) {
        // The Observable from Retrofit is cold: the request is sent when subscribe runs at the end
        // of this chain. The access token, however, is read here when the chain is built.
        kpiApi.duitouLine(CHART_VIEW_DAY, startTime, endTime, SSZQNetWork.getAccessToken(), taskId, bigRegion, provinceRegion)
                .map(jsonObject -> {
                    ErrorInfo errorInfo = new ErrorInfo();
                    // A response carrying an "err" member is turned into the ErrorInfo parsed from
                    // that object alone; chart_data is not read, object is left as Gson set it,
                    // and type is not set to "success".
                    if (jsonObject.has("err")) {
                        JsonObject errObj = jsonObject.getAsJsonObject("err");
                        errorInfo = gson.fromJson(errObj, ErrorInfo.class);
                    } else {
                        // If chart_data is absent, getAsJsonArray yields null and the toString
                        // call below throws; since this happens inside map, RxJava routes the
                        // exception to the subscriber's onError instead of onNext.
                        JsonArray jsonArray = jsonObject.getAsJsonArray("chart_data");
                        // The anonymous TypeToken subclass keeps the generic element type, so Gson
                        // builds PatrolPileHeadLineChartData objects rather than generic maps.
                        Type type = new TypeToken<List<PatrolPileHeadLineChartData>>() {
                        }.getType();
                        List<PatrolPileHeadLineChartData> list = SSZQNetWork.getGson().fromJson(jsonArray.toString(), type);
                        ChartData chartData = new ChartData();
                        // standardLine holds 34 on the same ×100 scale as the values built below,
                        // where a rate of 0.34 becomes 34.0.
                        chartData.standardLine = 34.0F;
                        String[] stackLabels = {"MN", "YL", "QT"};
                        chartData.stackLabels = stackLabels;
                        // Insertion order of this map is the axis order. Each day is seeded with
                        // null so it appears on the chart even when the server returns nothing for
                        // it.
                        LinkedHashMap<String, KpiData> hashMap = new LinkedHashMap<>();
                        Date dateStart = new Date(startTime);
                        Date dateEnd = new Date(endTime);
                        // Only the count returned by TimeUtil drives the loop; keys are the start
                        // day, then start+1 through start+diffDay from addDate, then the end day.
                        int diffDay = TimeUtil.differentDays(dateStart, dateEnd);
                        hashMap.put(dateFormat.format(dateStart), null);
                        for (int i = 1; i <= diffDay; i++) {
                            hashMap.put(dateFormat.format(TimeUtil.addDate(dateStart, i)), null);
                        }
                        // The end day is put separately. When it formats the same as the last
                        // generated key, LinkedHashMap keeps one entry in its first position: with
                        // diffDay 2 and the end on start+2, the map holds three keys, not four.
                        hashMap.put(dateFormat.format(dateEnd), null);
                        int size = list.size();
                        for (int i = 0; i < size; i++) {
                            PatrolPileHeadLineChartData data = list.get(i);
                            // Rows whose time is not a seeded key are skipped, so data outside the
                            // requested range adds no labels. A later row with the same time
                            // replaces an earlier one's values.
                            if (hashMap.containsKey(data.time)) {
                                // Each rate is rounded half-up to three decimals before scaling,
                                // so 0.3456 becomes 0.346 and then 34.6 as a float. The three
                                // fields are read into data1, data2 and data3.
                                float data1 = (float) (new BigDecimal(data.v2_现代_其它_堆头资源占有率).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue() * 100);
                                float data2 = (float) (new BigDecimal(data.v2_现代_伊犁_堆头资源占有率).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue() * 100);
                                float data3 = (float) (new BigDecimal(data.v2_现代_蒙牛_堆头资源占有率).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue() * 100);
                                KpiData kpiData = new KpiData();
                                // The values are appended in reverse of the read order: data3,
                                // then data2, then data1. Each KpiData ends up with three entries,
                                // one per stack label.
                                kpiData.data.add(data3);
                                kpiData.data.add(data2);
                                kpiData.data.add(data1);
                                hashMap.put(data.time, kpiData);
                            }
                        }
                        // Walks the slots in axis order and appends label and value in lockstep,
                        // so currentLabelList.get(i) and kpiDataList.get(i) always describe the
                        // same day.
                        for (Map.Entry<String, KpiData> stringKpiDataEntry : hashMap.entrySet()) {
                            String time = stringKpiDataEntry.getKey();
                            KpiData kpiData = stringKpiDataEntry.getValue();
                            // A slot still null had no matching row. It becomes three zeros so
                            // every day keeps the same number of values as there are stack labels.
                            if (null == kpiData) {
                                kpiData = new KpiData();
                                kpiData.data.add(0f);
                                kpiData.data.add(0f);
                                kpiData.data.add(0f);
                                // Replacing the value of an existing key is not a structural
                                // change to an insertion-ordered LinkedHashMap, so this put during
                                // entrySet iteration does not raise
                                // ConcurrentModificationException.
                                hashMap.put(time, kpiData);
                            }
                            chartData.currentLabelList.add(time);
                            chartData.kpiDataList.add(kpiData);
                        }

                        // Only the success path sets object and the "success" type; the err branch
                        // above leaves both as Gson produced them.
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
     * Builds a per-area stacked bar of three shares from the duitouBar endpoint, with standardLine
     * 34. Bars follow areaList order. Areas the server did not return show zeros, and returned
     * areas not in areaList are ignored. areaList is read later, inside map on the IO thread, not
     * when this method is called.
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
                        // Same reference value as the per-day line chart, on the ×100 scale used
                        // by the shares below.
                        chartData.standardLine = 34.0F;
                        String[] stackLabels = {"MN", "YL", "QT"};
                        chartData.stackLabels = stackLabels;
                        // Slot map keyed by area name. Its insertion order, taken from areaList,
                        // is the bar order.
                        LinkedHashMap<String, KpiData> areaMap = new LinkedHashMap<>();
                        // A name repeated in areaList collapses into one slot at its first
                        // position.
                        for (String area : areaList) {
                            areaMap.put(area, null);
                        }
                        // Rows are matched on area_name; rows for unrequested areas are skipped,
                        // and a repeated area_name keeps the last row's shares.
                        for (PatrolPileHeadBarChartData data : list) {
                            if (areaMap.containsKey(data.area_name)) {
                                KpiData kpiData = new KpiData();
                                // Each share is a float division of the count by total_count,
                                // rounded half-up to three decimals, then ×100. For example, MN 17
                                // with total_count 50 gives 0.34 and then 34.0. Values go in MN,
                                // YL, QT order.
                                double data1 = new BigDecimal(((float) data.MN) / data.total_count).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
                                kpiData.data.add((float) (data1 * 100));
                                double data2 = new BigDecimal(((float) data.YL) / data.total_count).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
                                kpiData.data.add((float) (data2 * 100));
                                double data3 = new BigDecimal(((float) data.QT) / data.total_count).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
                                kpiData.data.add((float) (data3 * 100));
                                areaMap.put(data.area_name, kpiData);
                            }
                        }
                        // Emits areas in areaList order, one label and one KpiData per slot, so
                        // the two lists stay aligned.
                        for (Map.Entry<String, KpiData> stringKpiDataEntry : areaMap.entrySet()) {
                            String areaName = stringKpiDataEntry.getKey();
                            KpiData kpiData = stringKpiDataEntry.getValue();
                            // No row for this area: three zeros. Unlike the per-day builders, the
                            // zero row is not written back into the map; only the output lists
                            // receive it.
                            if (null == kpiData) {
                                kpiData = new KpiData();
                                kpiData.data.add(0F);
                                kpiData.data.add(0F);
                                kpiData.data.add(0F);
                            }
                            chartData.currentLabelList.add(areaName);
                            chartData.kpiDataList.add(kpiData);
                        }
                        // Success carries the ChartData; the err branch leaves object and type as
                        // parsed.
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
     * Builds a per-day stacked bar of age-band distributions for two series from rilingByTime, for
     * the product tag skuTagName. Each day gets two adjacent bars labelled "<day> MN" and "<day>
     * YL". Each bar's six values are the percentage of store_count in each fresh_day_count band.
     * Days or series without records, and tags other than the three handled, give six zeros.
     */
    public void getRilingByTime(String bigRegion, String provinceRegion, String taskId, long startTime, long endTime, String skuTagName, Observer<ErrorInfo> subscriber) {
        kpiApi.rilingByTime(CHART_VIEW_DAY, startTime, endTime, skuTagName, SSZQNetWork.getAccessToken(), taskId, bigRegion, provinceRegion)
                .map(jsonObject -> {
                    ErrorInfo errorInfo = new ErrorInfo();
                    if (jsonObject.has("err")) {
                        JsonObject errObj = jsonObject.getAsJsonObject("err");
                        errorInfo = gson.fromJson(errObj, ErrorInfo.class);
                    } else {
                        // The whole response is parsed, not chart_data: its top-level MN and YL
                        // lists hold one Brand record per day, each carrying count lists per
                        // product tag.
                        PatrolAgeInDaysBarChartData patrolAgeInDaysBarChartData = SSZQNetWork.getGson().fromJson(jsonObject, PatrolAgeInDaysBarChartData.class);
                        ChartData chartData = new ChartData();
                        // Band labels in order: under 30, 30–59, 60–89, 90–119, 120–149, 150 and
                        // over. The thresholds in the counting loop below must stay in step with
                        // these six positions.
                        String[] stackLabels = {"30-", "30-59", "60-89", "90-119", "120-149", "150+"};
                        chartData.stackLabels = stackLabels;
                        Date date0 = new Date(startTime);
                        Date date1 = new Date(endTime);
                        // The day count from TimeUtil is the only input the label loop needs.
                        int diffDay = TimeUtil.differentDays(date0, date1);

                        // Unlike the slot maps in other methods, this loop runs i from 0 to
                        // diffDay inclusive and adds no separate end-day label. The labels are
                        // therefore diffDay+1 consecutive days from the start, each twice: diffDay
                        // 1 gives day0 MN, day0 YL, day1 MN, day1 YL.
                        for (int i = 0; i <= diffDay; i++) {
                            Date date = TimeUtil.addDate(date0, i);
                            chartData.currentLabelList.add(dateFormat.format(date) + " MN");
                            chartData.currentLabelList.add(dateFormat.format(date) + " YL");
                        }

                        // Brand records are indexed by the same "<time> <series>" strings used as
                        // labels, so a record contributes only when its time equals dateFormat
                        // output exactly. A later record with the same key replaces the earlier
                        // one.
                        LinkedHashMap<String, PatrolAgeInDaysBarChartData.Brand> map = new LinkedHashMap<>();
                        for (PatrolAgeInDaysBarChartData.Brand MN : patrolAgeInDaysBarChartData.MN) {
                            map.put(MN.time + " MN", MN);
                        }

                        // YL records are added after MN ones; the suffix keeps the two series from
                        // overwriting each other on the same day.
                        for (PatrolAgeInDaysBarChartData.Brand YL : patrolAgeInDaysBarChartData.YL) {
                            map.put(YL.time + " YL", YL);
                        }

                        // One KpiData per label, created in label order, so kpiDataList stays
                        // aligned with currentLabelList, duplicates included.
                        for (String time : chartData.currentLabelList) {
                            KpiData kpiData = new KpiData();
                            // A label with no record falls through to the six-zero row in the else
                            // branch below.
                            if (map.containsKey(time)) {
                                PatrolAgeInDaysBarChartData.Brand brand = map.get(time);
                                List<PatrolAgeInDaysBarChartData.Count> countList = new ArrayList<>();
                                // skuTagName picks which pair of count lists is read, and the
                                // label suffix picks the series. The date part of a label holds
                                // only digits and dashes, so contains("MN") tests the suffix
                                // alone. An unlisted tag matches no case and leaves countList
                                // empty.
                                switch (skuTagName) {
                                    case "日龄_白奶":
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
                                // a through f accumulate store_count per band, and total sums
                                // every store_count. The six shares are fractions of the same
                                // total and add to about 100, apart from rounding.
                                int a = 0, b = 0, c = 0, d = 0, e = 0, f = 0, total = 0;
                                for (PatrolAgeInDaysBarChartData.Count count : countList) {
                                    total += count.store_count;
                                    // Each band includes its upper bound: fresh_day_count 59
                                    // counts in the second band, 60 in the third, and anything
                                    // above 149 in the last.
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
                                // A zero total arises from an empty list, an unhandled tag or
                                // all-zero counts. It produces six zeros instead of a division by
                                // zero.
                                if (total == 0) {
                                    kpiData.data.add(0F);
                                    kpiData.data.add(0F);
                                    kpiData.data.add(0F);
                                    kpiData.data.add(0F);
                                    kpiData.data.add(0F);
                                    kpiData.data.add(0F);
                                } else {
                                    // Shares are float divisions rounded half-up to three
                                    // decimals, then ×100: a = 3 with total 8 gives 0.375 and then
                                    // 37.5.
                                    kpiData.data.add((float) (new BigDecimal(((float) a) / total).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue() * 100));
                                    kpiData.data.add((float) (new BigDecimal(((float) b) / total).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue() * 100));
                                    kpiData.data.add((float) (new BigDecimal(((float) c) / total).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue() * 100));
                                    kpiData.data.add((float) (new BigDecimal(((float) d) / total).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue() * 100));
                                    kpiData.data.add((float) (new BigDecimal(((float) e) / total).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue() * 100));
                                    kpiData.data.add((float) (new BigDecimal(((float) f) / total).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue() * 100));
                                }
                            } else {
                                // No record for this day and series: six zeros keep the bar arity
                                // equal to the six band labels.
                                kpiData.data.add(0F);
                                kpiData.data.add(0F);
                                kpiData.data.add(0F);
                                kpiData.data.add(0F);
                                kpiData.data.add(0F);
                                kpiData.data.add(0F);
                            }
                            // Added once per label, whichever branch produced the values.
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
     * Same age-band computation as getRilingByTime, but the axis is areaList, with each area shown
     * twice as "<area> MN" and "<area> YL", and records are matched on area_name. Areas missing
     * from the response, and skuTagName values outside the three handled, yield six zeros per bar.
     */
    public void getRilingByArea(String bigRegion, String provinceRegion, String taskId, final List<String> areaList, long startTime, long endTime, final String skuTagName, Observer<ErrorInfo> subscriber){
        kpiApi.rilingByArea("day", startTime, endTime, skuTagName, SSZQNetWork.getAccessToken(), taskId, bigRegion, provinceRegion)
                .map(new Function<JsonObject, ErrorInfo>() {
                    @Override
                    public ErrorInfo apply(JsonObject jsonObject) throws Exception {
                        ErrorInfo errorInfo = new ErrorInfo();

                        if (jsonObject.has("err")) {
                            JsonObject errObj = jsonObject.getAsJsonObject("err");
                            errorInfo = gson.fromJson(errObj, ErrorInfo.class);
                        } else {
                            // Parsed as a whole object, like getRilingByTime; the MN and YL lists
                            // here are keyed by area_name instead of time.
                            PatrolAgeInDaysBarChartData patrolAgeInDaysBarChartData = SSZQNetWork.getGson().fromJson(jsonObject, PatrolAgeInDaysBarChartData.class);

                            ChartData chartData = new ChartData();
                            String[] stackLabels = new String[]{"30-", "30-59", "60-89", "90-119", "120-149", "150+"};
                            chartData.stackLabels = stackLabels;

                            // Labels follow areaList order. Because labels live in a list rather
                            // than a map, a repeated area yields repeated bars, each looked up in
                            // the same record.
                            for (int i = 0, l = areaList.size(); i < l; i++) {
                                String area = areaList.get(i);
                                chartData.currentLabelList.add(area + " MN");
                                chartData.currentLabelList.add(area + " YL");
                            }
                            // Records are indexed by "<area_name> <series>". A later record for
                            // the same area and series replaces the earlier one.
                            LinkedHashMap<String, PatrolAgeInDaysBarChartData.Brand> brandLinkedHashMap = new LinkedHashMap<>();
                            for (PatrolAgeInDaysBarChartData.Brand brand : patrolAgeInDaysBarChartData.MN) {
                                brandLinkedHashMap.put(brand.area_name + " MN", brand);
                            }
                            for (PatrolAgeInDaysBarChartData.Brand brand : patrolAgeInDaysBarChartData.YL) {
                                brandLinkedHashMap.put(brand.area_name + " YL", brand);
                            }

                            // One KpiData per label, in label order, keeping the two output lists
                            // aligned.
                            for (String label : chartData.currentLabelList) {
                                KpiData kpiData = new KpiData();
                                if (brandLinkedHashMap.containsKey(label)) {
                                    PatrolAgeInDaysBarChartData.Brand brand = brandLinkedHashMap.get(label);
                                    List<PatrolAgeInDaysBarChartData.Count> countList = new ArrayList<>();
                                    // c records which tag matched, 0, 1 or 2, and starts at 65535
                                    // for no match. Each hash comparison is followed by an equals
                                    // check on the same branch, so a matching hash alone never
                                    // sets c.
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
                                    // c == 0 reads the 白奶 lists. c == 1 reaches the final else-if
                                    // and reads the 高端 lists. c == 2 reads the 常温酸 lists. The
                                    // no-match value 65535 passes the c != 1 test but fails c ==
                                    // 2, so countList stays empty and the bar becomes zeros.
                                    if (c == 0) {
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
                                    // num0 through num5 are the six band totals, using the same
                                    // inclusive upper bounds as getRilingByTime: under 30, up to
                                    // 59, 89, 119, 149, and above.
                                    int num0 = 0;
                                    int num1 = 0;
                                    int num2 = 0;
                                    int num3 = 0;
                                    int num4 = 0;
                                    int num5 = 0;
                                    int total = 0;
                                    // total sums every store_count, so the shares below are
                                    // fractions of one total.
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
                                    // A zero total, including an empty countList, gives six zeros
                                    // rather than a division by zero.
                                    if (total == 0) {
                                        kpiData.data.add(Float.valueOf(0.0f));
                                        kpiData.data.add(Float.valueOf(0.0f));
                                        kpiData.data.add(Float.valueOf(0.0f));
                                        kpiData.data.add(Float.valueOf(0.0f));
                                        kpiData.data.add(Float.valueOf(0.0f));
                                        kpiData.data.add(Float.valueOf(0.0f));
                                    } else {
                                        // setScale(3, 4) uses rounding mode 4, the value of
                                        // BigDecimal.ROUND_HALF_UP, so this rounds like the other
                                        // methods. num0 / (float) total is a float division: 5 of
                                        // 16 gives 0.3125, rounds to 0.313, and becomes 31.3.
                                        kpiData.data.add(Float.valueOf((float) (new BigDecimal(num0 / ((float) total)).setScale(3, 4).doubleValue() * 100.0d)));
                                        kpiData.data.add(Float.valueOf((float) (new BigDecimal(num1 / ((float) total)).setScale(3, 4).doubleValue() * 100.0d)));
                                        kpiData.data.add(Float.valueOf((float) (new BigDecimal(num2 / ((float) total)).setScale(3, 4).doubleValue() * 100.0d)));
                                        kpiData.data.add(Float.valueOf((float) (new BigDecimal(num3 / ((float) total)).setScale(3, 4).doubleValue() * 100.0d)));
                                        kpiData.data.add(Float.valueOf((float) (new BigDecimal(num4 / ((float) total)).setScale(3, 4).doubleValue() * 100.0d)));
                                        kpiData.data.add(Float.valueOf((float) (new BigDecimal(num5 / ((float) total)).setScale(3, 4).doubleValue() * 100.0d)));
                                    }
                                } else {
                                    // A label without a record also gets six zeros.
                                    kpiData.data.add(Float.valueOf(0.0f));
                                    kpiData.data.add(Float.valueOf(0.0f));
                                    kpiData.data.add(Float.valueOf(0.0f));
                                    kpiData.data.add(Float.valueOf(0.0f));
                                    kpiData.data.add(Float.valueOf(0.0f));
                                    kpiData.data.add(Float.valueOf(0.0f));
                                }
                                // Appended for every label, so label i and value row i always
                                // refer to the same bar.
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
     * Builds a per-day stacked chart of four rate fields from modernZuoByTime. Each rate is
     * rounded half-up to three decimals and ×100, and days without a matching row show four zeros.
     * Slot construction matches getDuitouLine, and no standardLine is set.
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

                            // A missing chart_data makes the toString below throw, and map sends
                            // that exception to onError.
                            JsonArray jsonArray = jsonObject.getAsJsonArray("chart_data");
                            Type type = new TypeToken<List<PatrolModernZuoChartData>>() {}.getType();
                            List<PatrolModernZuoChartData> patrolModernZuoChartDataList = SSZQNetWork.getGson().fromJson(jsonArray.toString(), type);

                            ChartData chartData = new ChartData();

                            // Four stack labels; the four values per day are appended in the same
                            // positional order.
                            String[] stackLabels = new String[]{"ZUO", "海盐", "生姜", "黑巧"};
                            chartData.stackLabels = stackLabels;

                            // Day slots in axis order, seeded with null before any data is read.
                            LinkedHashMap<String, KpiData> kpiDataHashMap = new LinkedHashMap<>();

                            Date dateStart = new Date(startTime);
                            Date dateEnd = new Date(endTime);

                            // one entry per day from start to end, filled with zeros where no data came back
                            int diffDay = TimeUtil.differentDays(dateStart, dateEnd);
                            kpiDataHashMap.put(dateFormat.format(dateStart), null);
                            for (int i = 1; i <= diffDay; ++i) {
                                kpiDataHashMap.put(dateFormat.format(TimeUtil.addDate(dateStart, i)), null);
                            }
                            // The end day is put last. If it equals the final generated key, the
                            // LinkedHashMap keeps a single entry in place rather than adding
                            // another.
                            kpiDataHashMap.put(dateFormat.format(dateEnd), null);

                            // Only rows whose time equals a seeded key are used; a later row for
                            // the same day replaces the earlier one.
                            for (int i = 0, l = patrolModernZuoChartDataList.size(); i < l; ++i) {
                                PatrolModernZuoChartData patrolModernZuoChartData = patrolModernZuoChartDataList.get(i);
                                if (kpiDataHashMap.containsKey(patrolModernZuoChartData.time)) {
                                    // Rounding mode 4 is ROUND_HALF_UP: 0.1234 becomes 0.123 and
                                    // then 12.3. The four values are appended a, b, c, d, matching
                                    // the stack labels by position.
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
                            // Emits one label and one value row per day, in order.
                            for (Map.Entry<String, KpiData> entry : kpiDataHashMap.entrySet()) {
                                String time = entry.getKey();
                                KpiData kpiData = entry.getValue();
                                // A day without data becomes four zeros, written back into the
                                // map. Replacing an existing key's value during iteration is not a
                                // structural change, so iteration continues.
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

    /**
     * Per-area counterpart of getModernZuoByTime. Slots come from areaList, rows match on
     * area_name, and each matched area gets its four rounded, ×100 rates. Rows for unrequested
     * areas are ignored, and requested areas without data show four zeros.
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

                            String[] stackLabels = new String[]{"ZUO", "海盐", "生姜", "黑巧"};
                            chartData.stackLabels = stackLabels;

                            // Area slots in areaList order; duplicates collapse to the first
                            // position.
                            LinkedHashMap<String, KpiData> kpiDataHashMap = new LinkedHashMap<>();
                            for (String area : areaList) {
                                kpiDataHashMap.put(area, null);
                            }
                            // A later row with the same area_name overwrites an earlier one.
                            for (PatrolModernZuoChartData patrolModernZuoChartData : patrolModernZuoChartDataList) {
                                if (kpiDataHashMap.containsKey(patrolModernZuoChartData.area_name)) {
                                    // Here the four values are collected in a separate list and
                                    // then assigned to kpiData.data, replacing the list a new
                                    // KpiData starts with. The per-day variant appends to that
                                    // initial list instead; both end with the same four entries.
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
                                    // Assigning the list makes this KpiData own stackVolume;
                                    // nothing else keeps a reference to it.
                                    kpiData.data = stackVolume;
                                    kpiDataHashMap.put(patrolModernZuoChartData.area_name, kpiData);
                                }
                            }
                            // Emission in areaList order.
                            for (Map.Entry<String, KpiData> entry : kpiDataHashMap.entrySet()) {
                                String area_name = entry.getKey();
                                KpiData kpiData = entry.getValue();
                                // An area with no row gets four zeros in the output only; the map
                                // entry stays null.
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
     * Same per-day build as getModernZuoByTime, but against twentyZuoByTime and reading the four
     * v2_20 rate fields of PatrolTwentyZuoChartData.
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

                            // Parsed from chart_data into PatrolTwentyZuoChartData elements.
                            JsonArray jsonArray = jsonObject.getAsJsonArray("chart_data");
                            Type type = new TypeToken<List<PatrolTwentyZuoChartData>>() {}.getType();
                            List<PatrolTwentyZuoChartData> patrolModernZuoChartDataList = SSZQNetWork.getGson().fromJson(jsonArray.toString(), type);

                            ChartData chartData = new ChartData();

                            String[] stackLabels = new String[]{"ZUO", "海盐", "生姜", "黑巧"};
                            chartData.stackLabels = stackLabels;

                            // Slots for every day in the range, seeded empty in axis order.
                            LinkedHashMap<String, KpiData> kpiDataHashMap = new LinkedHashMap<>();

                            Date dateStart = new Date(startTime);
                            Date dateEnd = new Date(endTime);

                            // one entry per day from start to end, filled with zeros where no data came back
                            int diffDay = TimeUtil.differentDays(dateStart, dateEnd);
                            kpiDataHashMap.put(dateFormat.format(dateStart), null);
                            for (int i = 1; i <= diffDay; ++i) {
                                kpiDataHashMap.put(dateFormat.format(TimeUtil.addDate(dateStart, i)), null);
                            }
                            kpiDataHashMap.put(dateFormat.format(dateEnd), null);
                            // Rows matching a seeded day replace its null; rows outside the range
                            // are ignored.
                            for (int i = 0, l = patrolModernZuoChartDataList.size(); i < l; ++i) {
                                PatrolTwentyZuoChartData patrolModernZuoChartData = patrolModernZuoChartDataList.get(i);
                                if (kpiDataHashMap.containsKey(patrolModernZuoChartData.time)) {
                                    // Each of the four rates is rounded half-up to three places,
                                    // then ×100: 0.0456 gives 0.046 and then 4.6.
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
                            // Ordered emission, one label and one four-value row per day.
                            for (Map.Entry<String, KpiData> entry : kpiDataHashMap.entrySet()) {
                                String time = entry.getKey();
                                KpiData kpiData = entry.getValue();
                                if (kpiData == null) {
                                    kpiData = new KpiData();
                                    kpiData.data.add(Float.valueOf(0.0f));
                                    kpiData.data.add(Float.valueOf(0.0f));
                                    kpiData.data.add(Float.valueOf(0.0f));
                                    kpiData.data.add(Float.valueOf(0.0f));
                                    // The zero row is stored back; this is a value replacement,
                                    // not a structural change, during iteration.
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
     * 20-ZUO 按照区域查询
     */
    public void getTwentyZuoByArea(final String bigRegion, final String provinceRegion, String taskId,
                                   final List<String> areaList, final long beginTime, final long endTime, final Observer<ErrorInfo> subscriber) {
        // Per-area four-rate build for twentyZuoByArea. The err branch returns early instead of
        // using else, which gives the same two outcomes as the other methods.
        kpiApi.twentyZuoByArea("day", beginTime, endTime, SSZQNetWork.getAccessToken(),
                taskId, bigRegion, provinceRegion)
                .map((jsonObject) -> {
                    ErrorInfo errorInfo = new ErrorInfo();
                    // An err response returns immediately with the parsed error; type stays as
                    // parsed.
                    if (jsonObject.has("err")) {
                        JsonObject errObj = jsonObject.getAsJsonObject("err");
                        errorInfo = gson.fromJson(errObj, ErrorInfo.class);
                        return errorInfo;
                    }
                    // chart_data holds one PatrolTwentyZuoChartData per area.
                    JsonArray jsonArray = jsonObject.getAsJsonArray("chart_data");
                    Type type = new TypeToken<List<PatrolTwentyZuoChartData>>() {
                    }.getType();
                    List<PatrolTwentyZuoChartData> chartDataList = SSZQNetWork.getGson().fromJson(jsonArray.toString(), type);

                    ChartData chartData = new ChartData();
                    // Four labels; each area's values are appended in this positional order.
                    chartData.stackLabels = new String[]{"ZUO", "海盐", "生姜", "黑巧"};
                    // Area slots seeded from areaList; insertion order is the bar order.
                    LinkedHashMap<String, KpiData> map = new LinkedHashMap<>();
                    for (String area : areaList) {
                        map.put(area, null);
                    }

                    // Only requested areas are filled; a repeated area_name keeps the last row's
                    // values.
                    for (PatrolTwentyZuoChartData twentyZuoChartData : chartDataList) {
                        if (map.containsKey(twentyZuoChartData.area_name)) {
                            // A fresh list per matched area, later installed as the KpiData's
                            // data.
                            List<Float> list = new ArrayList<>();
                            // Half-up to three places, then ×100: 0.9995 rounds to 1.000 and
                            // becomes 100.0, the top of the scale.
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

                    // Emission in areaList order keeps labels and values paired by index.
                    for (Map.Entry<String, KpiData> entry : map.entrySet()) {
                        String key = entry.getKey();
                        KpiData value = entry.getValue();
                        // Missing areas get four zeros in the output; the map keeps its null.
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
     * 20-MA 按照时间查询
     */
    public void getMAZuoByTime(
            final String bigRegion, final String provinceRegion, String taskId,
            final long beginTime, final long endTime, final Observer<ErrorInfo> subscriber) {
        // Per-day four-rate chart from MAZuoByTime using the v2_ma rate fields; slot building and
        // zero filling follow getModernZuoByTime.
        kpiApi.MAZuoByTime("day", beginTime, endTime, SSZQNetWork.getAccessToken(),
                taskId, bigRegion, provinceRegion)
                .map((jsonObject) -> {
                    // An err response short-circuits with the parsed error object.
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
                    chartData.stackLabels = new String[]{"ZUO", "海盐", "生姜", "黑巧"};

                    // Day slots in axis order, each starting as null.
                    LinkedHashMap<String, KpiData> hashMap = new LinkedHashMap<>();
                    Date dateStart = new Date(beginTime);
                    Date dateEnd = new Date(endTime);
                    // Keys run from the start day through start+dayCount, then the end day, which
                    // merges with the last key when both format the same.
                    int dayCount = TimeUtil.differentDays(dateStart, dateEnd);
                    hashMap.put(dateFormat.format(dateStart), null);
                    for (int i = 1; i <= dayCount; i++) {
                        String time = dateFormat.format(TimeUtil.addDate(dateStart, i));
                        hashMap.put(time, null);
                    }
                    hashMap.put(dateFormat.format(dateEnd), null);

                    // Rows whose time matches no seeded day are dropped; a duplicate day keeps the
                    // last row.
                    for (PatrolMAZuoChartData mazuo : chartDataList) {
                        if (hashMap.containsKey(mazuo.time)) {
                            // Each rate is rounded half-up to three decimals and scaled by 100:
                            // 0.5 stays 0.500 and becomes 50.0.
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

                    // Emits labels and value rows in day order.
                    for (Map.Entry<String, KpiData> kpiDataEntry : hashMap.entrySet()) {
                        String time = kpiDataEntry.getKey();
                        KpiData kpiData = kpiDataEntry.getValue();
                        if (kpiData == null) {
                            kpiData = new KpiData();
                            kpiData.data.add(0.0f);
                            kpiData.data.add(0.0f);
                            kpiData.data.add(0.0f);
                            kpiData.data.add(0.0f);
                            // Writing the zero row back replaces a value only, so the ongoing
                            // entrySet iteration is unaffected.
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
        // Per-area counterpart of getMAZuoByTime for MAZuoByArea: slots from areaList, rows
        // matched on area_name, four rates each, and zeros for areas without data.
        kpiApi.MAZuoByArea("day", beginTime, endTime, SSZQNetWork.getAccessToken(),
                taskId, bigRegion, provinceRegion)
                .map((jsonObject) -> {
                    ErrorInfo errorInfo = new ErrorInfo();
                    if (jsonObject.has("err")) {
                        JsonObject errObj = jsonObject.getAsJsonObject("err");
                        errorInfo = gson.fromJson(errObj, ErrorInfo.class);
                        return errorInfo;
                    }
                    // chart_data elements are parsed as PatrolMAZuoChartData.
                    JsonArray jsonArray = jsonObject.getAsJsonArray("chart_data");
                    Type type = new TypeToken<List<PatrolMAZuoChartData>>() {
                    }.getType();
                    List<PatrolMAZuoChartData> chartDataList = SSZQNetWork.getGson().fromJson(jsonArray.toString(), type);

                    ChartData chartData = new ChartData();
                    chartData.stackLabels = new String[]{"ZUO", "海盐", "生姜", "黑巧"};
                    // Insertion order from areaList fixes the bar order; repeated names share one
                    // slot.
                    LinkedHashMap<String, KpiData> map = new LinkedHashMap<>();
                    for (String area : areaList) {
                        map.put(area, null);
                    }

                    // Rows for areas not in areaList never create new slots.
                    for (PatrolMAZuoChartData twentyZuoChartData : chartDataList) {
                        if (map.containsKey(twentyZuoChartData.area_name)) {
                            List<Float> list = new ArrayList<>();
                            // Half-up to three decimals, then ×100, for each of the four v2_ma
                            // rate fields.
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

                    // One label and one four-value row per area, in order.
                    for (Map.Entry<String, KpiData> entry : map.entrySet()) {
                        String key = entry.getKey();
                        KpiData value = entry.getValue();
                        // No data for the area: four zeros, not stored back into the map.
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
        // Per-day chart of four rate fields from CNYByTime, each rounded half-up to three decimals
        // and ×100. Every day in the range appears, with zeros where no row matched.
        kpiApi.CNYByTime("day", beginTime, endTime, SSZQNetWork.getAccessToken(),
                taskId, bigRegion, provinceRegion)
                .map((jsonObject) -> {
                    ErrorInfo errorInfo = new ErrorInfo();
                    if (jsonObject.has("err")) {
                        JsonObject errObj = jsonObject.getAsJsonObject("err");
                        errorInfo = gson.fromJson(errObj, ErrorInfo.class);
                        return errorInfo;
                    }
                    // chart_data is parsed into CNYChartData elements.
                    JsonArray jsonArray = jsonObject.getAsJsonArray("chart_data");
                    Type type = new TypeToken<List<CNYChartData>>() {
                    }.getType();
                    List<CNYChartData> chartDataList = SSZQNetWork.getGson().fromJson(jsonArray.toString(), type);

                    ChartData chartData = new ChartData();
                    // Four stack labels; the four CNYChartData fields below are appended in the
                    // same positional order.
                    chartData.stackLabels = new String[]{"基础品牌形象达标", "年货大街形象达标", "特仑苏形象达标", "纯甄形象达标"};

                    // Day slots, ordered, each starting null.
                    LinkedHashMap<String, KpiData> hashMap = new LinkedHashMap<>();
                    Date dateStart = new Date(beginTime);
                    Date dateEnd = new Date(endTime);
                    // The day count from TimeUtil bounds the generated keys; start and end days
                    // are put explicitly around them.
                    int dayCount = TimeUtil.differentDays(dateStart, dateEnd);
                    hashMap.put(dateFormat.format(dateStart), null);
                    for (int i = 1; i <= dayCount; i++) {
                        String time = dateFormat.format(TimeUtil.addDate(dateStart, i));
                        hashMap.put(time, null);
                    }
                    hashMap.put(dateFormat.format(dateEnd), null);

                    // A row contributes only if its time equals a seeded day; a later duplicate
                    // overwrites.
                    for (CNYChartData cnyChartData : chartDataList) {
                        if (hashMap.containsKey(cnyChartData.time)) {
                            // Example for each field: 0.6666 rounds half-up to 0.667 and becomes
                            // 66.7.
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

                    // Ordered emission keeps label i paired with value row i.
                    for (Map.Entry<String, KpiData> kpiDataEntry : hashMap.entrySet()) {
                        String time = kpiDataEntry.getKey();
                        KpiData kpiData = kpiDataEntry.getValue();
                        if (kpiData == null) {
                            kpiData = new KpiData();
                            kpiData.data.add(0.0f);
                            kpiData.data.add(0.0f);
                            kpiData.data.add(0.0f);
                            kpiData.data.add(0.0f);
                            // Zero rows are written back into the map as value replacements.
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
     * Per-area version of getCNYZuoByTime against CNYByArea. peroid_name goes where the other
     * methods send taskId. Areas follow areaNameList; unrequested rows are ignored and missing
     * areas show four zeros.
     */
    public void getCNYZuoByArea(String big_region, String province_region, String peroid_name, List<String> areaNameList, long beginTime, long endTime, Observer<ErrorInfo> subscriber) {
        // peroid_name, big_region and province_region are forwarded after the access token in the
        // same positions used by the other requests.
        kpiApi.CNYByArea("day", beginTime, endTime, SSZQNetWork.getAccessToken(), peroid_name, big_region, province_region)
                .map(new Function<JsonObject, ErrorInfo>() {
                    // apply declares only IOException; unchecked exceptions from parsing still
                    // reach onError through map.
                    @Override
                    public ErrorInfo apply(JsonObject jsonObject) throws IOException {
                        ErrorInfo errorInfo = new ErrorInfo<>();
                        // The err branch assigns Gson's parse of the err object, declared as
                        // ErrorInfo<JsonObject>, to the raw errorInfo returned below.
                        if(jsonObject.has("err")) {
                            JsonObject errObj = jsonObject.getAsJsonObject("err");
                            ErrorInfo<JsonObject> errInfo = gson.fromJson(errObj, ErrorInfo.class);
                            errorInfo = errInfo;
                        } else {
                            JsonArray jsonArray = jsonObject.getAsJsonArray("chart_data");
                            Type type = new TypeToken<List<CNYChartData>>() {
                            }.getType();
                            List<CNYChartData> list = SSZQNetWork.getGson().fromJson(jsonArray.toString(), type);


                            ChartData chartData = new ChartData();
                            String[] stackLabels = {"基础品牌形象达标", "年货大街形象达标", "特仑苏形象达标", "纯甄形象达标"};
                            chartData.stackLabels = stackLabels;
                            // Area slots in areaNameList order; a repeated name keeps one slot.
                            LinkedHashMap<String, KpiData> map = new LinkedHashMap<>();
                            for (String areaName : areaNameList
                                    ) {
                                map.put(areaName, null);
                            }
                            // Rows whose area_name was not requested are skipped.
                            for (CNYChartData cnyChartData : list) {
                                if (map.containsKey(cnyChartData.area_name)) {
                                    List<Float> dataList = new ArrayList<>();
                                    // Each field is wrapped in a BigDecimal, rounded half-up to
                                    // three decimals and scaled by 100: 0.125 becomes 0.125 and
                                    // then 12.5.
                                    BigDecimal base = new BigDecimal(cnyChartData.v2_专项_CNY_蒙牛_基础品牌_形象达标);
                                    float baseFloat = (float) (base.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue() * 100);
                                    BigDecimal month = new BigDecimal(cnyChartData.v2_专项_CNY_蒙牛_年货大街_形象达标);
                                    float monthFloat = (float) (month.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue() * 100);
                                    BigDecimal ter = new BigDecimal(cnyChartData.v2_专项_CNY_蒙牛_特仑苏_形象达标);
                                    float terFloat = (float) (ter.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue() * 100);
                                    BigDecimal pure = new BigDecimal(cnyChartData.v2_专项_CNY_蒙牛_纯甄_形象达标);
                                    float pureFloat = (float) (pure.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue() * 100);
                                    dataList.add(baseFloat);
                                    dataList.add(monthFloat);
                                    dataList.add(terFloat);
                                    dataList.add(pureFloat);
                                    KpiData data = new KpiData();
                                    data.data = dataList;
                                    map.put(cnyChartData.area_name, data);
                                }
                            }

                            // One label and one value row per area, in the seeded order.
                            for (Map.Entry<String, KpiData> entry : map.entrySet()
                                    ) {
                                String areaName = entry.getKey();
                                KpiData data = entry.getValue();
                                // A requested area with no row gets four zeros in the output lists
                                // only.
                                if (data == null) {
                                    data = new KpiData();
                                    data.data.add(0f);
                                    data.data.add(0f);
                                    data.data.add(0f);
                                    data.data.add(0f);
                                }
                                chartData.currentLabelList.add(areaName);
                                chartData.kpiDataList.add(data);
                            }

                            errorInfo.object = chartData;
                            errorInfo.setType("success");
                        }

                        return errorInfo;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Single-series per-day chart of the v2_ma total display rate from MAZhengxiangdabiaoByTime,
     * with standardLine 60. Each value is rounded half-up to three decimals and ×100; days without
     * a matching row show one zero.
     */
    public void getMAZhengxiangByTime(String big_region, String province_region, String peroid_name, long beginTime, long endTime, Observer<ErrorInfo> subscriber) {
        kpiApi.MAZhengxiangdabiaoByTime("day", beginTime, endTime, SSZQNetWork.getAccessToken(),peroid_name, big_region, province_region)
                .map(new Function<JsonObject, ErrorInfo>() {
                    @Override
                    public ErrorInfo apply(JsonObject jsonObject) throws IOException {
                        ErrorInfo errorInfo = new ErrorInfo<>();
                        if(jsonObject.has("err")) {
                            JsonObject errObj = jsonObject.getAsJsonObject("err");
                            ErrorInfo<JsonObject> errInfo = gson.fromJson(errObj, ErrorInfo.class);
                            errorInfo = errInfo;
                        } else {
                            // chart_data elements become PatrolMAFCLQualifiedRateChartData.
                            JsonArray jsonArray = jsonObject.getAsJsonArray("chart_data");
                            Type type = new TypeToken<List<PatrolMAFCLQualifiedRateChartData>>() {
                            }.getType();
                            List<PatrolMAFCLQualifiedRateChartData> list = SSZQNetWork.getGson().fromJson(jsonArray.toString(), type);

                            ChartData chartData = new ChartData();
                            // standardLine 60 sits on the ×100 scale of the values, so a rate of
                            // 0.6 lands exactly on it.
                            chartData.standardLine = 60;
                            String[] stackLabels = {"整箱达标"};
                            chartData.stackLabels = stackLabels;
                            // Ordered day slots, seeded null.
                            LinkedHashMap<String, KpiData> map = new LinkedHashMap<>();
                            Date beginDate = new Date(beginTime);
                            Date endDate = new Date(endTime);
                            // mDay comes from TimeUtil; generated keys run start+1 through
                            // start+mDay.
                            int mDay = TimeUtil.differentDays(beginDate, endDate);
                            map.put(dateFormat.format(beginDate), null);
                            for (int i = 1; i <= mDay; i++) {
                                Date date = TimeUtil.addDate(beginDate, i);
                                map.put(dateFormat.format(date), null);
                            }
                            // The end day merges with the last generated key when both format
                            // identically.
                            map.put(dateFormat.format(endDate), null);
                            int size = list.size();
                            // Rows outside the seeded days are ignored; a repeated day keeps the
                            // last row.
                            for (int i = 0; i < size; i++) {
                                PatrolMAFCLQualifiedRateChartData maData = list.get(i);
                                if (map.containsKey(maData.time)) {
                                    // 0.58349 rounds half-up to 0.583 and becomes 58.3, just under
                                    // the line at 60.
                                    BigDecimal base = new BigDecimal(maData.v2_ma_蒙牛_总_陈列达标);
                                    float basefloat = (float) (base.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue() * 100);
                                    KpiData data = new KpiData();
                                    data.data.add(basefloat);
                                    map.put(maData.time, data);
                                }
                            }

                            // Emits each day once, in order.
                            for (Map.Entry<String, KpiData> entry : map.entrySet()
                                    ) {
                                String dateStr = entry.getKey();
                                KpiData data = entry.getValue();
                                // A day without data gets a single zero, written back into the
                                // map.
                                if (data == null) {
                                    data = new KpiData();
                                    data.data.add(0f);
                                    map.put(dateStr, data);
                                }
                                chartData.currentLabelList.add(dateStr);
                                chartData.kpiDataList.add(data);
                            }
                            errorInfo.object = chartData;
                            errorInfo.setType("success");
                        }
                        return errorInfo;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Per-area counterpart of getMAZhengxiangByTime against MAZhengxiangdabiaoByArea: one rate per
     * requested area, standardLine 60, zero for areas without a row.
     */
    public void getMAZhengxiangByArea(String big_region, String province_region, String peroid_name, List<String> areaNameList, long beginTime, long endTime, Observer<ErrorInfo> subscriber) {
        kpiApi.MAZhengxiangdabiaoByArea("day", beginTime, endTime, SSZQNetWork.getAccessToken(),peroid_name, big_region, province_region)
                .map(jsonObject -> {
                    ErrorInfo errorInfo = new ErrorInfo<>();
                    if(jsonObject.has("err")) {
                        JsonObject errObj = jsonObject.getAsJsonObject("err");
                        ErrorInfo<JsonObject> errInfo = gson.fromJson(errObj, ErrorInfo.class);
                        errorInfo = errInfo;
                    } else {
                        // Missing chart_data throws at toString, surfacing as onError.
                        JsonArray jsonArray = jsonObject.getAsJsonArray("chart_data");
                        Type type = new TypeToken<List<PatrolMAFCLQualifiedRateChartData>>() {
                        }.getType();
                        List<PatrolMAFCLQualifiedRateChartData> list = SSZQNetWork.getGson().fromJson(jsonArray.toString(), type);


                        ChartData chartData = new ChartData();
                        // Same reference value as the per-day variant.
                        chartData.standardLine = 60;
                        String[] stackLabels = {"整箱达标"};
                        chartData.stackLabels = stackLabels;
                        // Areas seeded in areaNameList order; duplicates collapse.
                        LinkedHashMap<String, KpiData> map = new LinkedHashMap<>();
                        for (String areaName : areaNameList
                                ) {
                            map.put(areaName, null);
                        }
                        // Only requested areas are filled; the last row wins for a repeated
                        // area_name.
                        for (PatrolMAFCLQualifiedRateChartData niuData : list) {
                            if (map.containsKey(niuData.area_name)) {
                                List<Float> dataList = new ArrayList<>();
                                // Rounded half-up to three decimals, ×100, and installed as a
                                // one-element list.
                                BigDecimal base = new BigDecimal(niuData.v2_ma_蒙牛_总_陈列达标);
                                float basefloat = (float) (base.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue() * 100);
                                dataList.add(basefloat);
                                KpiData data = new KpiData();
                                data.data = dataList;
                                map.put(niuData.area_name, data);
                            }
                        }

                        for (Map.Entry<String, KpiData> entry : map.entrySet()
                                ) {
                            String areaName = entry.getKey();
                            KpiData data = entry.getValue();
                            // One zero for an area with no row, in the output only.
                            if (data == null) {
                                data = new KpiData();
                                data.data.add(0f);
                            }
                            chartData.currentLabelList.add(areaName);
                            chartData.kpiDataList.add(data);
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
     * Per-day single-rate chart like getMAZhengxiangByTime, but from twentyZhengxiangdabiaoByTime,
     * reading the v2_20 total display rate.
     */
    public void get20ZhengxiangByTime(String big_region, String province_region, String peroid_name, long beginTime, long endTime, Observer<ErrorInfo> subscriber) {
        kpiApi.twentyZhengxiangdabiaoByTime("day", beginTime, endTime, SSZQNetWork.getAccessToken(),peroid_name, big_region, province_region)
                .map(new Function<JsonObject, ErrorInfo>() {
                    @Override
                    public ErrorInfo apply(JsonObject jsonObject) throws IOException {
                        ErrorInfo errorInfo = new ErrorInfo<>();
                        if(jsonObject.has("err")) {
                            JsonObject errObj = jsonObject.getAsJsonObject("err");
                            ErrorInfo<JsonObject> errInfo = gson.fromJson(errObj, ErrorInfo.class);
                            errorInfo = errInfo;
                        } else {
                            JsonArray jsonArray = jsonObject.getAsJsonArray("chart_data");
                            // Elements parse as PatrolTwentyFCLQualifiedRateChartData.
                            Type type = new TypeToken<List<PatrolTwentyFCLQualifiedRateChartData>>() {
                            }.getType();
                            List<PatrolTwentyFCLQualifiedRateChartData> list = SSZQNetWork.getGson().fromJson(jsonArray.toString(), type);

                            ChartData chartData = new ChartData();
                            // Reference value 60 on the ×100 scale.
                            chartData.standardLine = 60;
                            String[] stackLabels = {"整箱达标"};
                            chartData.stackLabels = stackLabels;
                            // Day slots in order; the loop below fills start+1 through start+mDay
                            // and the end day is added last.
                            LinkedHashMap<String, KpiData> map = new LinkedHashMap<>();
                            Date beginDate = new Date(beginTime);
                            Date endDate = new Date(endTime);
                            int mDay = TimeUtil.differentDays(beginDate, endDate);
                            map.put(dateFormat.format(beginDate), null);
                            for (int i = 1; i <= mDay; i++) {
                                Date date = TimeUtil.addDate(beginDate, i);
                                map.put(dateFormat.format(date), null);
                            }
                            // A duplicate end-day key keeps its existing position.
                            map.put(dateFormat.format(endDate), null);
                            int size = list.size();
                            // Rows for days not in the range are dropped.
                            for (int i = 0; i < size; i++) {
                                PatrolTwentyFCLQualifiedRateChartData maData = list.get(i);
                                if (map.containsKey(maData.time)) {
                                    // Half-up to three decimals, then ×100: 0.6049 gives 0.605 and
                                    // then 60.5.
                                    BigDecimal base = new BigDecimal(maData.v2_20_蒙牛_总_陈列达标);
                                    float basefloat = (float) (base.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue() * 100);
                                    KpiData data = new KpiData();
                                    data.data.add(basefloat);
                                    map.put(maData.time, data);
                                }
                            }

                            for (Map.Entry<String, KpiData> entry : map.entrySet()
                                    ) {
                                String dateStr = entry.getKey();
                                KpiData data = entry.getValue();
                                // Zero row for a day without data, stored back as a value
                                // replacement.
                                if (data == null) {
                                    data = new KpiData();
                                    data.data.add(0f);
                                    map.put(dateStr, data);
                                }
                                chartData.currentLabelList.add(dateStr);
                                chartData.kpiDataList.add(data);
                            }
                            errorInfo.object = chartData;
                            errorInfo.setType("success");
                        }
                        return errorInfo;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Per-area single-rate chart from twentyZhengxiangdabiaoByArea, with standardLine 60, zeros
     * for requested areas the server did not return, and unrequested areas ignored.
     */
    public void get20ZhengxiangByArea(String big_region, String province_region, String peroid_name, List<String> areaNameList, long beginTime, long endTime, Observer<ErrorInfo> subscriber) {
        kpiApi.twentyZhengxiangdabiaoByArea("day", beginTime, endTime, SSZQNetWork.getAccessToken(),peroid_name, big_region, province_region)
                .map(new Function<JsonObject, ErrorInfo>() {
                    @Override
                    public ErrorInfo apply(JsonObject jsonObject) throws IOException {
                        ErrorInfo errorInfo = new ErrorInfo<>();
                        if(jsonObject.has("err")) {
                            JsonObject errObj = jsonObject.getAsJsonObject("err");
                            ErrorInfo<JsonObject> errInfo = gson.fromJson(errObj, ErrorInfo.class);
                            errorInfo = errInfo;
                        } else {
                            JsonArray jsonArray = jsonObject.getAsJsonArray("chart_data");
                            Type type = new TypeToken<List<PatrolTwentyFCLQualifiedRateChartData>>() {
                            }.getType();
                            // chart_data parsed as a typed list via the TypeToken above.
                            List<PatrolTwentyFCLQualifiedRateChartData> list = SSZQNetWork.getGson().fromJson(jsonArray.toString(), type);


                            ChartData chartData = new ChartData();
                            chartData.standardLine = 60;
                            String[] stackLabels = {"整箱达标"};
                            chartData.stackLabels = stackLabels;
                            // Slots from areaNameList fix the bar order.
                            LinkedHashMap<String, KpiData> map = new LinkedHashMap<>();
                            for (String areaName : areaNameList
                                    ) {
                                map.put(areaName, null);
                            }
                            // Matching on area_name; later duplicates replace earlier values.
                            for (PatrolTwentyFCLQualifiedRateChartData niuData : list) {
                                if (map.containsKey(niuData.area_name)) {
                                    List<Float> dataList = new ArrayList<>();
                                    // Same rounding as the per-day variant: half-up, three
                                    // decimals, ×100.
                                    BigDecimal base = new BigDecimal(niuData.v2_20_蒙牛_总_陈列达标);
                                    float basefloat = (float) (base.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue() * 100);
                                    dataList.add(basefloat);
                                    KpiData data = new KpiData();
                                    data.data = dataList;
                                    map.put(niuData.area_name, data);
                                }
                            }

                            for (Map.Entry<String, KpiData> entry : map.entrySet()
                                    ) {
                                String areaName = entry.getKey();
                                KpiData data = entry.getValue();
                                // Missing area: one zero, not written back.
                                if (data == null) {
                                    data = new KpiData();
                                    data.data.add(0f);
                                }
                                chartData.currentLabelList.add(areaName);
                                chartData.kpiDataList.add(data);
                            }
                            errorInfo.object = chartData;
                            errorInfo.setType("success");
                        }

                        return errorInfo;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * 促销形式饼图，分 MN 与 YL 两组，结果为 LinkedHashMap<String, ChartData>
     */
    public void getSalePromotionPie(String big_region, String province_region, String type, String peroid_name, long beginTime, long endTime, Observer<ErrorInfo> subscriber) {
        // type is sent as the first request argument, ahead of the "day" granularity and the time
        // range.
        kpiApi.promotionByPie(type, "day", beginTime, endTime,
                SSZQNetWork.getAccessToken(), peroid_name, big_region, province_region)
                .map(new Function<JsonObject, ErrorInfo>() {
                    @Override
                    public ErrorInfo apply(JsonObject jsonObject) throws IOException {
                        ErrorInfo errorInfo = new ErrorInfo<>();
                        // An err response yields the parsed error object, without the "success"
                        // type.
                        if(jsonObject.has("err")) {
                            JsonObject errObj = jsonObject.getAsJsonObject("err");
                            ErrorInfo<JsonObject> errInfo = gson.fromJson(errObj, ErrorInfo.class);
                            errorInfo = errInfo;
                        } else {
                            // The response is read from its top-level MN and YL objects, not from
                            // chart_data. If either is absent, getAsJsonObject returns null, Gson
                            // returns null for a null element, and the field reads below throw
                            // into onError.
                            JsonObject mnObj = jsonObject.getAsJsonObject("MN");
                            JsonObject ylObj = jsonObject.getAsJsonObject("YL");
                            // Both groups are parsed with the static gson into the same entity
                            // type, so they expose identical fields.
                            PatrolSalePromotionPieChartData mnData = gson.fromJson(mnObj, PatrolSalePromotionPieChartData.class);
                            PatrolSalePromotionPieChartData ylData = gson.fromJson(ylObj, PatrolSalePromotionPieChartData.class);
                            // Each group gets its own ChartData, named by its name field.
                            ChartData chartDataMN = new ChartData();
                            chartDataMN.name = "MN促销形式";
                            ChartData chartDataYL = new ChartData();
                            chartDataYL.name = "YL促销形式";
                            // One label array is shared by both charts; the eight values below are
                            // appended in this order, so label i names pie value i.
                            String[] stackLabels = {"买返减", "产品买赠", "其他", "无活动", "无铺市", "本品买赠", "特价", "礼品买赠"};
                            chartDataMN.stackLabels = stackLabels;
                            chartDataYL.stackLabels = stackLabels;
                            // Field values go in as read, with no rounding or ×100 scaling, unlike
                            // the bar and line builders.
                            chartDataMN.pieDataList.add(mnData.买返减);
                            chartDataMN.pieDataList.add(mnData.产品买赠);
                            chartDataMN.pieDataList.add(mnData.其他);
                            chartDataMN.pieDataList.add(mnData.无活动);
                            chartDataMN.pieDataList.add(mnData.无铺市);
                            chartDataMN.pieDataList.add(mnData.本品买赠);
                            chartDataMN.pieDataList.add(mnData.特价);
                            chartDataMN.pieDataList.add(mnData.礼品买赠);
                            // The YL chart receives the same eight fields in the same order.
                            chartDataYL.pieDataList.add(ylData.买返减);
                            chartDataYL.pieDataList.add(ylData.产品买赠);
                            chartDataYL.pieDataList.add(ylData.其他);
                            chartDataYL.pieDataList.add(ylData.无活动);
                            chartDataYL.pieDataList.add(ylData.无铺市);
                            chartDataYL.pieDataList.add(ylData.本品买赠);
                            chartDataYL.pieDataList.add(ylData.特价);
                            chartDataYL.pieDataList.add(ylData.礼品买赠);

                            // Insertion order puts MN first. The ErrorInfo object here is this
                            // map, not a ChartData, so a subscriber reads the two charts by the
                            // keys "MN" and "YL".
                            LinkedHashMap<String, ChartData> map = new LinkedHashMap<>();
                            map.put("MN", chartDataMN);
                            map.put("YL", chartDataYL);

                            // Success carries the two-entry map.
                            errorInfo.object = map;
                            errorInfo.setType("success");
                        }
                        return errorInfo;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Loads sale promotion bar chart data from the KPI API and builds, for MN and YL,
     * the share (in percent) of counts falling into each of five price bands.
     */
    public void getSalePromotionBar(String bigRegion, String provinceRegion, String promotionTagName, String priceType, String taskId, long startTime, long endTime, Observer<ErrorInfo> subscriber){

        // Requests promotionByStrcture with priceType and promotionTagName ahead of the
        // granularity, range, token and region filters.
        kpiApi.promotionByStrcture(priceType, promotionTagName, "day", startTime, endTime, SSZQNetWork.getAccessToken(), taskId, bigRegion, provinceRegion)
                .map(jsonObject -> {

                    // The chain below delivers on the main thread like the others; all computation
                    // happens inside this map.
                    ErrorInfo errorInfo = new ErrorInfo<>();
                    if (jsonObject.has("err")){
                        JsonObject errObj = jsonObject.getAsJsonObject("err");
                        errorInfo = gson.fromJson(errObj, ErrorInfo.class);
                    } else {
                        // The whole response is parsed with the static gson. Its MN and YL lists
                        // hold price points, each with a total_count.
                        PatrolSalePromotionBarChartData patrolSalePromotionBarChartData = gson.fromJson(jsonObject, PatrolSalePromotionBarChartData.class);

                        ChartData chartData = new ChartData();
                        // The two bar labels depend only on priceType: "原价" gives the 零售价 pair,
                        // and any other value, null included, the 促销价 pair. They are added before
                        // the tag switch, so an unknown promotionTagName still yields two labels
                        // but no stackLabels and no values.
                        if ("原价".equals(priceType)){
                            chartData.currentLabelList.add("MN零售价");
                            chartData.currentLabelList.add("YL零售价");
                        } else {
                            chartData.currentLabelList.add("MN促销价");
                            chartData.currentLabelList.add("YL促销价");
                        }

                        // Switching on a null promotionTagName throws, reaching onError. Each of
                        // the three tags has one band set for "原价" and another for every other
                        // price type.
                        switch (promotionTagName) {
                            case "促销_白奶":
                                // Inside the cases priceType is the receiver of equals, so a null
                                // priceType throws here even though the label check above accepted
                                // it.
                                if (priceType.equals("原价")) {
                                    // Bands for this case, each including its upper bound: up to
                                    // 2.8, above 2.8 to 2.9, above 2.9 to 3, above 3 to 3.1, and
                                    // above 3.1.
                                    chartData.stackLabels = new String[]{"2.8-","2.8-2.9", "2.9-3", "3-3.1", "3.1+"};
                                    KpiData kpiDataMN = new KpiData();
                                    KpiData kpiDataYL = new KpiData();

                                    // The five counters and the total are reused for the YL pass
                                    // and reset before it.
                                    int count_1 = 0;
                                    int count_2 = 0;
                                    int count_3 = 0;
                                    int count_4 = 0;
                                    int count_5 = 0;
                                    int totalCount = 0;
                                    for (PatrolSalePromotionBarChartData.SalePromotionCount object: patrolSalePromotionBarChartData.MN){
                                        // total_count weights each price point, and totalCount
                                        // sums them all, so the five shares are fractions of the
                                        // same total.
                                        totalCount += object.total_count;
                                        // The first true test wins: a price of 2.85 fails ≤ 2.8,
                                        // passes ≤ 2.9, and its count goes to count_2.
                                        if (object.price <= 2.8){
                                            count_1 += object.total_count;
                                        } else if (object.price <= 2.9){
                                            count_2 += object.total_count;
                                        } else if (object.price <= 3f){
                                            count_3 += object.total_count;
                                        } else if (object.price <= 3.1){
                                            count_4 += object.total_count;
                                        } else {
                                            count_5 += object.total_count;
                                        }
                                    }

                                    // No counts for this series: five zeros instead of a division
                                    // by zero.
                                    if (totalCount == 0){
                                        kpiDataMN.data.add(0f);
                                        kpiDataMN.data.add(0f);
                                        kpiDataMN.data.add(0f);
                                        kpiDataMN.data.add(0f);
                                        kpiDataMN.data.add(0f);
                                    } else {
                                        // The cast applies to count_1 before dividing, so the
                                        // division is floating-point: 3 of 8 gives 0.375, stays
                                        // 0.375 at three places, and becomes 37.5.
                                        kpiDataMN.data.add((float)(100 * (new BigDecimal((float) count_1 / totalCount).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue())));
                                        kpiDataMN.data.add((float)(100 * (new BigDecimal((float) count_2 / totalCount).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue())));
                                        kpiDataMN.data.add((float)(100 * (new BigDecimal((float) count_3 / totalCount).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue())));
                                        kpiDataMN.data.add((float)(100 * (new BigDecimal((float) count_4 / totalCount).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue())));
                                        kpiDataMN.data.add((float)(100 * (new BigDecimal((float) count_5 / totalCount).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue())));
                                    }

                                    // The MN row is added first, then YL, matching the order of
                                    // the two labels.
                                    chartData.kpiDataList.add(kpiDataMN);

                                    // Reset before the YL pass; without it, the YL shares would
                                    // include the MN counts.
                                    count_1 = 0;
                                    count_2 = 0;
                                    count_3 = 0;
                                    count_4 = 0;
                                    count_5 = 0;
                                    totalCount = 0;
                                    // Same bands and weighting as the MN pass, applied to the YL
                                    // price points.
                                    for (PatrolSalePromotionBarChartData.SalePromotionCount object: patrolSalePromotionBarChartData.YL){
                                        totalCount += object.total_count;
                                        if (object.price <= 2.8){
                                            count_1 += object.total_count;
                                        } else if (object.price <= 2.9){
                                            count_2 += object.total_count;
                                        } else if (object.price <= 3f){
                                            count_3 += object.total_count;
                                        } else if (object.price <= 3.1){
                                            count_4 += object.total_count;
                                        } else {
                                            count_5 += object.total_count;
                                        }
                                    }

                                    // No YL counts: five zeros.
                                    if (totalCount == 0){
                                        kpiDataYL.data.add(0f);
                                        kpiDataYL.data.add(0f);
                                        kpiDataYL.data.add(0f);
                                        kpiDataYL.data.add(0f);
                                        kpiDataYL.data.add(0f);
                                    } else {
                                        kpiDataYL.data.add((float)(100 * (new BigDecimal((float) count_1 / totalCount).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue())));
                                        kpiDataYL.data.add((float)(100 * (new BigDecimal((float) count_2 / totalCount).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue())));
                                        kpiDataYL.data.add((float)(100 * (new BigDecimal((float) count_3 / totalCount).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue())));
                                        kpiDataYL.data.add((float)(100 * (new BigDecimal((float) count_4 / totalCount).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue())));
                                        kpiDataYL.data.add((float)(100 * (new BigDecimal((float) count_5 / totalCount).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue())));
                                    }
                                    // Second row, aligned with the second label.
                                    chartData.kpiDataList.add(kpiDataYL);
                                } else {
                                    // Non-"原价" bands for this tag: up to 2.0, above 2.0 to 2.2, to
                                    // 2.4, to 2.6, and above 2.6.
                                    chartData.stackLabels = new String[]{"2.0-", "2.0-2.2", "2.2-2.4", "2.4-2.6", "2.6+"};

                                    KpiData kpiDataMN = new KpiData();
                                    KpiData kpiDataYL = new KpiData();

                                    int count_1 = 0;
                                    int count_2 = 0;
                                    int count_3 = 0;
                                    int count_4 = 0;
                                    int count_5 = 0;
                                    int totalCount = 0;
                                    // MN pass over the promotional-price bands.
                                    for (PatrolSalePromotionBarChartData.SalePromotionCount object: patrolSalePromotionBarChartData.MN){
                                        totalCount += object.total_count;
                                        // Example: a price of 2.1 fails ≤ 2.0, passes ≤ 2.2, and
                                        // is counted in count_2.
                                        if (object.price <= 2.0){
                                            count_1 += object.total_count;
                                        } else if (object.price <= 2.2){
                                            count_2 += object.total_count;
                                        } else if (object.price <= 2.4){
                                            count_3 += object.total_count;
                                        } else if (object.price <= 2.6){
                                            count_4 += object.total_count;
                                        } else {
                                            count_5 += object.total_count;
                                        }
                                    }

                                    // Zero total yields five zeros.
                                    if (totalCount == 0){
                                        kpiDataMN.data.add(0f);
                                        kpiDataMN.data.add(0f);
                                        kpiDataMN.data.add(0f);
                                        kpiDataMN.data.add(0f);
                                        kpiDataMN.data.add(0f);
                                    } else {
                                        // Shares are rounded half-up to three places and ×100: 1
                                        // of 3 gives 0.333 and then 33.3.
                                        kpiDataMN.data.add((float)(100 * (new BigDecimal((float) count_1 / totalCount).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue())));
                                        kpiDataMN.data.add((float)(100 * (new BigDecimal((float) count_2 / totalCount).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue())));
                                        kpiDataMN.data.add((float)(100 * (new BigDecimal((float) count_3 / totalCount).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue())));
                                        kpiDataMN.data.add((float)(100 * (new BigDecimal((float) count_4 / totalCount).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue())));
                                        kpiDataMN.data.add((float)(100 * (new BigDecimal((float) count_5 / totalCount).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue())));
                                    }

                                    // MN row first, as in every branch.
                                    chartData.kpiDataList.add(kpiDataMN);

                                    // Counters cleared so the YL shares use only YL counts.
                                    count_1 = 0;
                                    count_2 = 0;
                                    count_3 = 0;
                                    count_4 = 0;
                                    count_5 = 0;
                                    totalCount = 0;
                                    // YL pass over the same promotional-price bands.
                                    for (PatrolSalePromotionBarChartData.SalePromotionCount object: patrolSalePromotionBarChartData.YL){
                                        totalCount += object.total_count;
                                        if (object.price <= 2.0){
                                            count_1 += object.total_count;
                                        } else if (object.price <= 2.2){
                                            count_2 += object.total_count;
                                        } else if (object.price <= 2.4){
                                            count_3 += object.total_count;
                                        } else if (object.price <= 2.6){
                                            count_4 += object.total_count;
                                        } else {
                                            count_5 += object.total_count;
                                        }
                                    }

                                    if (totalCount == 0){
                                        kpiDataYL.data.add(0f);
                                        kpiDataYL.data.add(0f);
                                        kpiDataYL.data.add(0f);
                                        kpiDataYL.data.add(0f);
                                        kpiDataYL.data.add(0f);
                                    } else {
                                        kpiDataYL.data.add((float)(100 * (new BigDecimal((float) count_1 / totalCount).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue())));
                                        kpiDataYL.data.add((float)(100 * (new BigDecimal((float) count_2 / totalCount).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue())));
                                        kpiDataYL.data.add((float)(100 * (new BigDecimal((float) count_3 / totalCount).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue())));
                                        kpiDataYL.data.add((float)(100 * (new BigDecimal((float) count_4 / totalCount).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue())));
                                        kpiDataYL.data.add((float)(100 * (new BigDecimal((float) count_5 / totalCount).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue())));
                                    }
                                    // YL row second, matching the label order.
                                    chartData.kpiDataList.add(kpiDataYL);
                                }



                                // break keeps the 高端 and 常温酸 branches from also running and adding
                                // more rows.
                                break;
                            // Same structure as the 白奶 case with wider price bands.
                            case "促销_高端":
                                // Case branch chooses between the two band sets for this tag.
                                if (priceType.equals("原价")) {
                                    // "原价" bands: up to 64, above 64 to 65, to 66, to 67, and
                                    // above 67.
                                    chartData.stackLabels = new String[]{"64-", "64-65", "65-66", "66-67", "67+"};

                                    KpiData kpiDataMN = new KpiData();
                                    KpiData kpiDataYL = new KpiData();

                                    int count_1 = 0;
                                    int count_2 = 0;
                                    int count_3 = 0;
                                    int count_4 = 0;
                                    int count_5 = 0;
                                    int totalCount = 0;
                                    for (PatrolSalePromotionBarChartData.SalePromotionCount object: patrolSalePromotionBarChartData.MN){
                                        totalCount += object.total_count;
                                        // A price of exactly 64 lands in the first band, and 64.5
                                        // in the second.
                                        if (object.price <= 64){
                                            count_1 += object.total_count;
                                        } else if (object.price <= 65){
                                            count_2 += object.total_count;
                                        } else if (object.price <= 66){
                                            count_3 += object.total_count;
                                        } else if (object.price <= 67){
                                            count_4 += object.total_count;
                                        } else {
                                            count_5 += object.total_count;
                                        }
                                    }

                                    // No MN counts: five zeros.
                                    if (totalCount == 0){
                                        kpiDataMN.data.add((float)0);
                                        kpiDataMN.data.add((float)0);
                                        kpiDataMN.data.add((float)0);
                                        kpiDataMN.data.add((float)0);
                                        kpiDataMN.data.add((float)0);
                                    } else {
                                        // count_2 of 10 out of 40 gives 0.25 and then 25.0.
                                        kpiDataMN.data.add((float)(100 * (new BigDecimal((float) count_1 / totalCount).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue())));
                                        kpiDataMN.data.add((float)(100 * (new BigDecimal((float) count_2 / totalCount).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue())));
                                        kpiDataMN.data.add((float)(100 * (new BigDecimal((float) count_3 / totalCount).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue())));
                                        kpiDataMN.data.add((float)(100 * (new BigDecimal((float) count_4 / totalCount).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue())));
                                        kpiDataMN.data.add((float)(100 * (new BigDecimal((float) count_5 / totalCount).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue())));
                                    }
                                    // MN row first.
                                    chartData.kpiDataList.add(kpiDataMN);

                                    // Reset before counting YL.
                                    count_1 = 0;
                                    count_2 = 0;
                                    count_3 = 0;
                                    count_4 = 0;
                                    count_5 = 0;
                                    totalCount = 0;
                                    for (PatrolSalePromotionBarChartData.SalePromotionCount object: patrolSalePromotionBarChartData.YL){
                                        totalCount += object.total_count;
                                        // YL pass with the same 64–67 bounds.
                                        if (object.price <= 64){
                                            count_1 += object.total_count;
                                        } else if (object.price <= 65){
                                            count_2 += object.total_count;
                                        } else if (object.price <= 66){
                                            count_3 += object.total_count;
                                        } else if (object.price <= 67){
                                            count_4 += object.total_count;
                                        } else {
                                            count_5 += object.total_count;
                                        }
                                    }

                                    if (totalCount == 0){
                                        kpiDataYL.data.add((float)0);
                                        kpiDataYL.data.add((float)0);
                                        kpiDataYL.data.add((float)0);
                                        kpiDataYL.data.add((float)0);
                                        kpiDataYL.data.add((float)0);
                                    } else {
                                        kpiDataYL.data.add((float)(100 * (new BigDecimal((float) count_1 / totalCount).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue())));
                                        kpiDataYL.data.add((float)(100 * (new BigDecimal((float) count_2 / totalCount).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue())));
                                        kpiDataYL.data.add((float)(100 * (new BigDecimal((float) count_3 / totalCount).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue())));
                                        kpiDataYL.data.add((float)(100 * (new BigDecimal((float) count_4 / totalCount).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue())));
                                        kpiDataYL.data.add((float)(100 * (new BigDecimal((float) count_5 / totalCount).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue())));
                                    }
                                    chartData.kpiDataList.add(kpiDataYL);
                                } else {
                                    // Promotional bands for this tag: up to 50, above 50 to 54, to
                                    // 58, to 62, and above 62.
                                    chartData.stackLabels = new String[]{"50-", "50-54", "54-58", "58-62", "62+"};

                                    KpiData kpiDataMN = new KpiData();
                                    KpiData kpiDataYL = new KpiData();

                                    int count_1 = 0;
                                    int count_2 = 0;
                                    int count_3 = 0;
                                    int count_4 = 0;
                                    int count_5 = 0;
                                    int totalCount = 0;
                                    for (PatrolSalePromotionBarChartData.SalePromotionCount object: patrolSalePromotionBarChartData.MN){
                                        totalCount += object.total_count;
                                        // A price of 55 fails ≤ 50 and ≤ 54, passes ≤ 58, and goes
                                        // to count_3.
                                        if (object.price <= 50){
                                            count_1 += object.total_count;
                                        } else if (object.price <= 54){
                                            count_2 += object.total_count;
                                        } else if (object.price <= 58){
                                            count_3 += object.total_count;
                                        } else if (object.price <= 62){
                                            count_4 += object.total_count;
                                        } else {
                                            count_5 += object.total_count;
                                        }
                                    }

                                    if (totalCount == 0){
                                        kpiDataMN.data.add((float)0);
                                        kpiDataMN.data.add((float)0);
                                        kpiDataMN.data.add((float)0);
                                        kpiDataMN.data.add((float)0);
                                        kpiDataMN.data.add((float)0);
                                    } else {
                                        // Each share is rounded half-up to three decimals, then
                                        // ×100.
                                        kpiDataMN.data.add((float)(100 * (new BigDecimal((float) count_1 / totalCount).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue())));
                                        kpiDataMN.data.add((float)(100 * (new BigDecimal((float) count_2 / totalCount).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue())));
                                        kpiDataMN.data.add((float)(100 * (new BigDecimal((float) count_3 / totalCount).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue())));
                                        kpiDataMN.data.add((float)(100 * (new BigDecimal((float) count_4 / totalCount).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue())));
                                        kpiDataMN.data.add((float)(100 * (new BigDecimal((float) count_5 / totalCount).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue())));
                                    }

                                    chartData.kpiDataList.add(kpiDataMN);

                                    // Counters cleared so YL starts from zero.
                                    count_1 = 0;
                                    count_2 = 0;
                                    count_3 = 0;
                                    count_4 = 0;
                                    count_5 = 0;
                                    totalCount = 0;
                                    for (PatrolSalePromotionBarChartData.SalePromotionCount object: patrolSalePromotionBarChartData.YL){
                                        totalCount += object.total_count;
                                        // YL pass over the 50–62 bands.
                                        if (object.price <= 50){
                                            count_1 += object.total_count;
                                        } else if (object.price <= 54){
                                            count_2 += object.total_count;
                                        } else if (object.price <= 58){
                                            count_3 += object.total_count;
                                        } else if (object.price <= 62){
                                            count_4 += object.total_count;
                                        } else {
                                            count_5 += object.total_count;
                                        }
                                    }

                                    if (totalCount == 0){
                                        kpiDataYL.data.add((float)0);
                                        kpiDataYL.data.add((float)0);
                                        kpiDataYL.data.add((float)0);
                                        kpiDataYL.data.add((float)0);
                                        kpiDataYL.data.add((float)0);
                                    } else {
                                        kpiDataYL.data.add((float)(100 * (new BigDecimal((float) count_1 / totalCount).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue())));
                                        kpiDataYL.data.add((float)(100 * (new BigDecimal((float) count_2 / totalCount).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue())));
                                        kpiDataYL.data.add((float)(100 * (new BigDecimal((float) count_3 / totalCount).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue())));
                                        kpiDataYL.data.add((float)(100 * (new BigDecimal((float) count_4 / totalCount).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue())));
                                        kpiDataYL.data.add((float)(100 * (new BigDecimal((float) count_5 / totalCount).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue())));
                                    }
                                    chartData.kpiDataList.add(kpiDataYL);
                                }
                                // Ends the 高端 case.
                                break;
                            // Third tag, again with one band set per price type.
                            case "促销_常温酸":
                                if (priceType.equals("原价")) {
                                    // "原价" bands: up to 65, above 65 to 66, to 67, to 68, and
                                    // above 68.
                                    chartData.stackLabels = new String[]{"65-", "65-66", "66-67", "67-68", "68+"};

                                    KpiData kpiDataMN = new KpiData();
                                    KpiData kpiDataYL = new KpiData();

                                    int count_1 = 0;
                                    int count_2 = 0;
                                    int count_3 = 0;
                                    int count_4 = 0;
                                    int count_5 = 0;
                                    int totalCount = 0;
                                    for (PatrolSalePromotionBarChartData.SalePromotionCount object: patrolSalePromotionBarChartData.MN){
                                        totalCount += object.total_count;
                                        // A price of 67.5 passes only from ≤ 68 onward and counts
                                        // in count_4.
                                        if (object.price <= 65){
                                            count_1 += object.total_count;
                                        } else if (object.price <= 66){
                                            count_2 += object.total_count;
                                        } else if (object.price <= 67){
                                            count_3 += object.total_count;
                                        } else if (object.price <= 68){
                                            count_4 += object.total_count;
                                        } else {
                                            count_5 += object.total_count;
                                        }
                                    }

                                    // Zero total: five zeros for MN.
                                    if (totalCount == 0){
                                        kpiDataMN.data.add(0f);
                                        kpiDataMN.data.add(0f);
                                        kpiDataMN.data.add(0f);
                                        kpiDataMN.data.add(0f);
                                        kpiDataMN.data.add(0f);
                                    } else {
                                        // 7 of 20 gives 0.35 and then 35.0.
                                        kpiDataMN.data.add((float)(100 * (new BigDecimal((float) count_1 / totalCount).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue())));
                                        kpiDataMN.data.add((float)(100 * (new BigDecimal((float) count_2 / totalCount).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue())));
                                        kpiDataMN.data.add((float)(100 * (new BigDecimal((float) count_3 / totalCount).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue())));
                                        kpiDataMN.data.add((float)(100 * (new BigDecimal((float) count_4 / totalCount).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue())));
                                        kpiDataMN.data.add((float)(100 * (new BigDecimal((float) count_5 / totalCount).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue())));
                                    }

                                    chartData.kpiDataList.add(kpiDataMN);

                                    // Reset before the YL pass.
                                    count_1 = 0;
                                    count_2 = 0;
                                    count_3 = 0;
                                    count_4 = 0;
                                    count_5 = 0;
                                    totalCount = 0;
                                    for (PatrolSalePromotionBarChartData.SalePromotionCount object: patrolSalePromotionBarChartData.YL){
                                        totalCount += object.total_count;
                                        // YL pass with the same 65–68 bounds.
                                        if (object.price <= 65){
                                            count_1 += object.total_count;
                                        } else if (object.price <= 66){
                                            count_2 += object.total_count;
                                        } else if (object.price <= 67){
                                            count_3 += object.total_count;
                                        } else if (object.price <= 68){
                                            count_4 += object.total_count;
                                        } else {
                                            count_5 += object.total_count;
                                        }
                                    }

                                    // Zero total: five zeros for YL.
                                    if (totalCount == 0){
                                        kpiDataYL.data.add((float)0);
                                        kpiDataYL.data.add((float)0);
                                        kpiDataYL.data.add((float)0);
                                        kpiDataYL.data.add((float)0);
                                        kpiDataYL.data.add((float)0);
                                    } else {
                                        kpiDataYL.data.add((float)(100 * (new BigDecimal((float) count_1 / totalCount).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue())));
                                        kpiDataYL.data.add((float)(100 * (new BigDecimal((float) count_2 / totalCount).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue())));
                                        kpiDataYL.data.add((float)(100 * (new BigDecimal((float) count_3 / totalCount).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue())));
                                        kpiDataYL.data.add((float)(100 * (new BigDecimal((float) count_4 / totalCount).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue())));
                                        kpiDataYL.data.add((float)(100 * (new BigDecimal((float) count_5 / totalCount).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue())));
                                    }
                                    chartData.kpiDataList.add(kpiDataYL);

                                } else {
                                    // Promotional bands: up to 48, above 48 to 52, to 56, to 60,
                                    // and above 60.
                                    chartData.stackLabels = new String[]{"48-", "48-52", "52-56", "56-60", "60+"};

                                    KpiData kpiDataMN = new KpiData();
                                    KpiData kpiDataYL = new KpiData();

                                    int count_1 = 0;
                                    int count_2 = 0;
                                    int count_3 = 0;
                                    int count_4 = 0;
                                    int count_5 = 0;
                                    int totalCount = 0;
                                    for (PatrolSalePromotionBarChartData.SalePromotionCount object: patrolSalePromotionBarChartData.MN){
                                        totalCount += object.total_count;
                                        // A price of 61 fails every test and falls to count_5.
                                        if (object.price <= 48){
                                            count_1 += object.total_count;
                                        } else if (object.price <= 52){
                                            count_2 += object.total_count;
                                        } else if (object.price <= 56){
                                            count_3 += object.total_count;
                                        } else if (object.price <= 60){
                                            count_4 += object.total_count;
                                        } else {
                                            count_5 += object.total_count;
                                        }
                                    }

                                    if (totalCount == 0){
                                        kpiDataMN.data.add(0f);
                                        kpiDataMN.data.add(0f);
                                        kpiDataMN.data.add(0f);
                                        kpiDataMN.data.add(0f);
                                        kpiDataMN.data.add(0f);
                                    } else {
                                        // Same three-place half-up rounding and ×100 as the other
                                        // bands.
                                        kpiDataMN.data.add((float)(100 * (new BigDecimal((float) count_1 / totalCount).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue())));
                                        kpiDataMN.data.add((float)(100 * (new BigDecimal((float) count_2 / totalCount).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue())));
                                        kpiDataMN.data.add((float)(100 * (new BigDecimal((float) count_3 / totalCount).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue())));
                                        kpiDataMN.data.add((float)(100 * (new BigDecimal((float) count_4 / totalCount).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue())));
                                        kpiDataMN.data.add((float)(100 * (new BigDecimal((float) count_5 / totalCount).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue())));
                                    }

                                    chartData.kpiDataList.add(kpiDataMN);

                                    // Counters cleared before YL.
                                    count_1 = 0;
                                    count_2 = 0;
                                    count_3 = 0;
                                    count_4 = 0;
                                    count_5 = 0;
                                    totalCount = 0;
                                    for (PatrolSalePromotionBarChartData.SalePromotionCount object: patrolSalePromotionBarChartData.YL){
                                        totalCount += object.total_count;
                                        // YL pass over the 48–60 bands.
                                        if (object.price <= 48){
                                            count_1 += object.total_count;
                                        } else if (object.price <= 52){
                                            count_2 += object.total_count;
                                        } else if (object.price <= 56){
                                            count_3 += object.total_count;
                                        } else if (object.price <= 60){
                                            count_4 += object.total_count;
                                        } else {
                                            count_5 += object.total_count;
                                        }
                                    }

                                    if (totalCount == 0){
                                        kpiDataYL.data.add(0f);
                                        kpiDataYL.data.add(0f);
                                        kpiDataYL.data.add(0f);
                                        kpiDataYL.data.add(0f);
                                        kpiDataYL.data.add(0f);
                                    } else {
                                        kpiDataYL.data.add((float)(100 * (new BigDecimal((float) count_1 / totalCount).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue())));
                                        kpiDataYL.data.add((float)(100 * (new BigDecimal((float) count_2 / totalCount).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue())));
                                        kpiDataYL.data.add((float)(100 * (new BigDecimal((float) count_3 / totalCount).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue())));
                                        kpiDataYL.data.add((float)(100 * (new BigDecimal((float) count_4 / totalCount).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue())));
                                        kpiDataYL.data.add((float)(100 * (new BigDecimal((float) count_5 / totalCount).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue())));
                                    }
                                    chartData.kpiDataList.add(kpiDataYL);
                                }
                                // Last handled tag; any other tag leaves kpiDataList empty and
                                // stackLabels unset.
                                break;
                        }




                        // Success is set even when the tag matched no case.
                        errorInfo.object = chartData;
                        errorInfo.setType("success");
                    }
                    return errorInfo;
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);

    }

    /**
     * Per-day two-series chart of average distributed item counts for one channel. "现代", "20店" or
     * "MA" choose both the endpoint and which pair of fields is read. Values are rounded half-up
     * to one decimal without ×100, and isUnPercentage is set. Any other channel throws before a
     * request is made.
     */
    public void getSkuCountByTime(
            String channel,
            String bigRegion, String provinceRegion,
            String taskId, long time_begin, long time_end,
            Observer<ErrorInfo> subscribe) {
        // Stays null unless channel matches one of the three cases.
        Observable<JsonObject> observable = null;
        // channel selects the endpoint here and, inside map, the matching field pair.
        switch (channel) {
            case "现代":
                observable = kpiApi.ModernSkuCountByTime("day", time_begin, time_end, SSZQNetWork.getAccessToken(), taskId, bigRegion, provinceRegion);
                break;
            case "20店":
                observable = kpiApi.twentySkuCountByTime("day", time_begin, time_end, SSZQNetWork.getAccessToken(), taskId, bigRegion, provinceRegion);
                break;
            case "MA":
                observable = kpiApi.maSkuCountByTime("day", time_begin, time_end, SSZQNetWork.getAccessToken(), taskId, bigRegion, provinceRegion);
                break;
        }

        // The RuntimeException is thrown synchronously to the caller, not delivered to the
        // subscriber.
        if (observable == null) {
            throw new RuntimeException("getSkuCountByArea 渠道不存在！！！");
        }

        // Only reached with a non-null observable, so the inner switch below always finds its
        // channel.
        observable
                .map(jsonObject -> {
                    // result is declared ErrorInfo<ChartData>; the err branch replaces it with
                    // Gson's raw parse.
                    ErrorInfo<ChartData> result = new ErrorInfo<>();
                    if (jsonObject.has("err")) {
                        JsonObject errObj = jsonObject.getAsJsonObject("err");
                        result = gson.fromJson(errObj, ErrorInfo.class);
                    } else {
                        // chart_data rows carry the time and six average fields, two per channel.
                        JsonArray jsonArray = jsonObject.getAsJsonArray("chart_data");
                        Type typeOfSrc = new TypeToken<List<PatrolDistributionChartData>>() {
                        }.getType();
                        List<PatrolDistributionChartData> patrolDistributionChartDataList = SSZQNetWork.getGson().fromJson(jsonArray.toString(), typeOfSrc);
                        ChartData chartData = new ChartData();
                        // The values here are plain one-decimal averages, not ×100 rates, and the
                        // flag is set to match.
                        chartData.isUnPercentage = true;

                        // Two series, and each KpiData below holds two values in this order.
                        chartData.stackLabels = new String[]{"MN", "YL"};

                        // Day slots keyed by yyyy-MM-dd, in axis order.
                        LinkedHashMap<String, KpiData> kpiDataLinkedHashMap = new LinkedHashMap<>();

                        Date beginDate = new Date(time_begin);
                        Date endDate = new Date(time_end);
                        // deltaTime from TimeUtil bounds the generated keys; the start and end
                        // days are put explicitly around them.
                        int deltaTime = TimeUtil.differentDays(beginDate, endDate);

                        kpiDataLinkedHashMap.put(dateFormat.format(beginDate), null);
                        for (int i = 1; i <= deltaTime; i++) {
                            kpiDataLinkedHashMap.put(dateFormat.format(TimeUtil.addDate(beginDate, i)), null);
                        }
                        kpiDataLinkedHashMap.put(dateFormat.format(endDate), null);

                        // A KpiData is created for every row but stored only when the row's time
                        // is a seeded day.
                        for (int i = 0, n = patrolDistributionChartDataList.size(); i < n; i++) {
                            PatrolDistributionChartData patrolDistributionChartData = patrolDistributionChartDataList.get(i);
                            // Later rows with the same time overwrite earlier ones.
                            KpiData kpiData = new KpiData();
                            if (kpiDataLinkedHashMap.containsKey(patrolDistributionChartData.time)) {
                                // The inner switch repeats the channel test; the outer check
                                // already limited channel to these three values.
                                switch (channel) {
                                    case "现代":
                                        BigDecimal temp = new BigDecimal(patrolDistributionChartData.v2_现代_蒙牛_平均铺货品项数);
                                        // f is declared in the first case; Java's switch scope
                                        // lets the later cases reuse it, and each assigns it
                                        // before reading. Rounding is half-up to one decimal: 6.25
                                        // becomes 6.3.
                                        float f = (float) temp.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
                                        kpiData.data.add(f);
                                        f = (float) new BigDecimal(patrolDistributionChartData.v2_现代_伊犁_平均铺货品项数).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
                                        kpiData.data.add(f);
                                        break;
                                    case "20店":
                                        // The "20店" branch reads the v2_20 pair of averages.
                                        f = (float) new BigDecimal(patrolDistributionChartData.v2_20_蒙牛_平均铺货品项数).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
                                        kpiData.data.add(f);
                                        f = (float) new BigDecimal(patrolDistributionChartData.v2_20_伊犁_平均铺货品项数).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
                                        kpiData.data.add(f);
                                        break;
                                    case "MA":
                                        // The "MA" branch reads the v2_ma pair.
                                        f = (float) new BigDecimal(patrolDistributionChartData.v2_ma_蒙牛_平均铺货品项数).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
                                        kpiData.data.add(f);
                                        f = (float) new BigDecimal(patrolDistributionChartData.v2_ma_伊犁_平均铺货品项数).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
                                        kpiData.data.add(f);
                                        break;
                                }
                                // Stores the two-value row under its day.
                                kpiDataLinkedHashMap.put(patrolDistributionChartData.time, kpiData);

                            }

                        }

                        // Emits every day in order, pairing label and row by index.
                        for (Map.Entry<String, KpiData> entry : kpiDataLinkedHashMap.entrySet()) {
                            String area_name = entry.getKey();
                            KpiData kpiData = entry.getValue();
                            if (kpiData == null) {
                                kpiData = new KpiData();
                                kpiData.data.add(0F);
                                kpiData.data.add(0F);
                                // A day without data gets two zeros, written back as a value
                                // replacement.
                                kpiDataLinkedHashMap.put(area_name, kpiData);
                            }
                            chartData.currentLabelList.add(area_name);
                            chartData.kpiDataList.add(kpiData);
                        }

                        result.object = chartData;
                        result.setType("success");
                    }
                    return result;
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscribe);

    }

    /**
     * Per-area counterpart of getSkuCountByTime. The channel picks only the endpoint; each area's
     * values are the MN and YL figures divided by total_count, rounded half-up to one decimal.
     * Unknown channels throw before any request.
     */
    public void getSkuCountByArea(
            String channel,
            String bigRegion, String provinceRegion,
            String taskId,
            List<String> areaList,
            long time_begin, long time_end, Observer<ErrorInfo> subscribe) {
        // Null unless one of the three channel cases matches.
        Observable<JsonObject> observable = null;
        switch (channel) {
            case "现代":
                observable = kpiApi.ModernSkuCountByArea("day", time_begin, time_end, SSZQNetWork.getAccessToken(), taskId, bigRegion, provinceRegion);
                break;
            case "20店":
                observable = kpiApi.twentySkuCountByArea("day", time_begin, time_end, SSZQNetWork.getAccessToken(), taskId, bigRegion, provinceRegion);
                break;
            case "MA":
                observable = kpiApi.maSkuCountByArea("day", time_begin, time_end, SSZQNetWork.getAccessToken(), taskId, bigRegion, provinceRegion);
                break;
        }

        // Thrown on the calling thread, before subscribe.
        if (observable == null) {
            throw new RuntimeException("getSkuCountByArea 渠道不存在！！！");
        }

        observable
                .map(jsonObject -> {
                    ErrorInfo<ChartData> result = new ErrorInfo<>();
                    if (jsonObject.has("err")) {
                        JsonObject errObj = jsonObject.getAsJsonObject("err");
                        result = gson.fromJson(errObj, ErrorInfo.class);
                    } else {
                        JsonArray jsonArray = jsonObject.getAsJsonArray("chart_data");
                        java.lang.reflect.Type typeOfSrc = new TypeToken<List<PatrolDistributionChartData>>() {
                        }.getType();
                        List<PatrolDistributionChartData> patrolDistributionChartDataList = SSZQNetWork.getGson().fromJson(jsonArray.toString(), typeOfSrc);
                        ChartData chartData = new ChartData();
                        // Values are one-decimal ratios, not ×100 rates.
                        chartData.isUnPercentage = true;

                        chartData.stackLabels = new String[]{"MN", "YL"};

                        // Area slots in areaList order; a repeated name keeps one slot.
                        LinkedHashMap<String, KpiData> kpiDataLinkedHashMap = new LinkedHashMap<>();
                        for (String s : areaList) {
                            kpiDataLinkedHashMap.put(s, null);
                        }

                        // Rows for areas not in areaList are skipped.
                        for (PatrolDistributionChartData patrolDistributionChartData : patrolDistributionChartDataList) {
                            if (kpiDataLinkedHashMap.containsKey(patrolDistributionChartData.area_name)) {
                                KpiData kpiData = new KpiData();
                                // The quotient is formed in the declared types of MN, YL and
                                // total_count before BigDecimal rounds it half-up to one place.
                                double f = new BigDecimal(patrolDistributionChartData.MN / patrolDistributionChartData.total_count).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
                                kpiData.data.add((float) f);
                                f = new BigDecimal(patrolDistributionChartData.YL / patrolDistributionChartData.total_count).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
                                kpiData.data.add((float) f);

                                kpiDataLinkedHashMap.put(patrolDistributionChartData.area_name, kpiData);
                            }

                        }
                        for (Map.Entry<String, KpiData> entry : kpiDataLinkedHashMap.entrySet()) {
                            String area_name = entry.getKey();
                            KpiData kpiData = entry.getValue();
                            // An area without a row gets two zeros in the output only.
                            if (kpiData == null) {
                                kpiData = new KpiData();
                                kpiData.data.add(0F);
                                kpiData.data.add(0F);
                            }
                            chartData.currentLabelList.add(area_name);
                            chartData.kpiDataList.add(kpiData);
                        }

                        result.object = chartData;
                        result.setType("success");
                    }
                    return result;
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscribe);

    }

    /**
     * Builds a five-channel count chart from personKPIs. With queryType "day" the axis is every
     * day in the range, and rows match on display_name. With any other queryType the axis starts
     * with areaList and then grows with every returned display_name, null names going under "其他".
     * Counts are used as-is, isUnPercentage is set, and chartData.type is "person".
     */
    public void getPersonKPIs(
            String userRole,
            String queryType,
            long time_begin, long time_end,
            String statistical,
            String bigRegion, String provinceRegion, String marketRegion,
            String area,
            String group,
            List<String> areaList,
            Observer<ErrorInfo> subscribe) {
        // Unlike the other requests, the access token is the first argument, and "day" is sent
        // alongside the separate queryType.
        kpiApi.personKPIs(SSZQNetWork.getAccessToken(), userRole, queryType,
                "day", time_begin, time_end,
                statistical, bigRegion, provinceRegion,
                marketRegion, area, group)
                .map(jsonObject -> {
                    // result is replaced by Gson's parse in the err branch.
                    ErrorInfo<ChartData> result = new ErrorInfo<>();
                    if (jsonObject.has("err")) {
                        JsonObject errObj = jsonObject.getAsJsonObject("err");
                        result = gson.fromJson(errObj, ErrorInfo.class);
                    } else {
                        // Each chart_data element carries a display_name and a statistics list of
                        // per-channel counts.
                        JsonArray jsonArray = jsonObject.getAsJsonArray("chart_data");
                        java.lang.reflect.Type typeOfSrc = new TypeToken<List<PersonChartData>>() {
                        }.getType();
                        List<PersonChartData> personChartDataList = SSZQNetWork.getGson().fromJson(jsonArray.toString(), typeOfSrc);
                        ChartData chartData = new ChartData();
                        // Counts, not ×100 rates.
                        chartData.isUnPercentage = true;

                        // Five channel labels; every KpiData below holds five counts in this
                        // order.
                        chartData.stackLabels = new String[]{"现代", "20店", "MA", "传统", "校园"};

                        LinkedHashMap<String, KpiData> kpiDataLinkedHashMap = new LinkedHashMap<>();

                        // queryType is the receiver of equals, so a null value throws here and
                        // reaches onError.
                        if (queryType.equals("day")) {
                            Date beginDate = new Date(time_begin);
                            Date endDate = new Date(time_end);
                            int deltaTime = TimeUtil.differentDays(beginDate, endDate);

                            // Day slots like the other per-day builders: start, generated days,
                            // then end.
                            kpiDataLinkedHashMap.put(dateFormat.format(beginDate), null);
                            for (int i = 1; i <= deltaTime; i++) {
                                kpiDataLinkedHashMap.put(dateFormat.format(TimeUtil.addDate(beginDate, i)), null);
                            }
                            kpiDataLinkedHashMap.put(dateFormat.format(endDate), null);

                            // In this branch only rows whose display_name is a seeded day are
                            // used.
                            for (int i = 0, n = personChartDataList.size(); i < n; i++) {
                                PersonChartData personChartData = personChartDataList.get(i);
                                KpiData kpiData = new KpiData();
                                // Counters restart at zero for each row, so channels missing from
                                // its statistics stay 0.
                                int modernData = 0, twentyData = 0, maData = 0, traditionData = 0, schoolData = 0;
                                // A null display_name never matches, since every key here is a
                                // formatted date.
                                if (kpiDataLinkedHashMap.containsKey(personChartData.display_name)) {
                                    for (PersonChartData.Statistics statistics : personChartData.statistics) {
                                        // Statistics without a channel are skipped.
                                        if (statistics.mengniu_first_channel == null) continue;
                                        // Counts are assigned, not summed, so a channel repeated
                                        // within one row keeps its last count.
                                        switch (statistics.mengniu_first_channel) {
                                            case "现代":
                                                modernData = statistics.count;
                                                break;
                                            case "20店":
                                                twentyData = statistics.count;
                                                break;
                                            case "MA":
                                                maData = statistics.count;
                                                break;
                                            case "传统":
                                                traditionData = statistics.count;
                                                break;
                                            case "校园":
                                                schoolData = statistics.count;
                                                break;
                                        }
                                    }
                                    // Appended in the same order as the five stack labels.
                                    kpiData.data.add((float) modernData);
                                    kpiData.data.add((float) twentyData);
                                    kpiData.data.add((float) maData);
                                    kpiData.data.add((float) traditionData);
                                    kpiData.data.add((float) schoolData);
                                    kpiDataLinkedHashMap.put(personChartData.display_name, kpiData);

                                }

                            }

                            // Emits days in order, one label and one five-count row each.
                            for (Map.Entry<String, KpiData> entry : kpiDataLinkedHashMap.entrySet()) {
                                String display_name = entry.getKey();
                                KpiData kpiData = entry.getValue();
                                if (kpiData == null) {
                                    kpiData = new KpiData();
                                    kpiData.data.add(0F);
                                    kpiData.data.add(0F);
                                    kpiData.data.add(0F);
                                    kpiData.data.add(0F);
                                    kpiData.data.add(0F);
                                    // The zero row is stored back as a value replacement during
                                    // iteration.
                                    kpiDataLinkedHashMap.put(display_name, kpiData);
                                }
                                chartData.currentLabelList.add(display_name);
                                chartData.kpiDataList.add(kpiData);
                            }
                        } else {
                            // areaList seeds the first slots in this branch; areaList is read
                            // here, so it must be non-null.
                            if (areaList.size() != 0) {
                                for (String s : areaList) {
                                    kpiDataLinkedHashMap.put(s, null);
                                }
                            }

                            // Every row is stored, requested or not: a name already seeded fills
                            // that slot, and any other name is appended after the seeded ones. Two
                            // rows with the same name leave the later row's counts.
                            for (PersonChartData personChartData : personChartDataList) {
                                KpiData kpiData = new KpiData();
                                int modernData = 0, twentyData = 0, maData = 0, traditionData = 0, schoolData = 0;
                                // Same per-channel assignment as the day branch: null channels
                                // skipped, and the last count per channel wins.
                                for (PersonChartData.Statistics statistics : personChartData.statistics) {
                                    if (statistics.mengniu_first_channel == null) continue;
                                    switch (statistics.mengniu_first_channel) {
                                        case "现代":
                                            modernData = statistics.count;
                                            break;
                                        case "20店":
                                            twentyData = statistics.count;
                                            break;
                                        case "MA":
                                            maData = statistics.count;
                                            break;
                                        case "传统":
                                            traditionData = statistics.count;
                                            break;
                                        case "校园":
                                            schoolData = statistics.count;
                                            break;
                                    }
                                }
                                kpiData.data.add((float) modernData);
                                kpiData.data.add((float) twentyData);
                                kpiData.data.add((float) maData);
                                kpiData.data.add((float) traditionData);
                                kpiData.data.add((float) schoolData);
                                // A null display_name is stored under "其他", so all null-named rows
                                // share that one slot.
                                kpiDataLinkedHashMap.put(personChartData.display_name == null ? "其他" : personChartData.display_name, kpiData);
                            }

                            // Emission in map order: seeded areas first, then names added by rows.
                            for (Map.Entry<String, KpiData> entry : kpiDataLinkedHashMap.entrySet()) {
                                String display_name = entry.getKey();
                                KpiData kpiData = entry.getValue();
                                // Only seeded areas can still be null here; they get five zeros.
                                if (kpiData == null) {
                                    kpiData = new KpiData();
                                    kpiData.data.add(0F);
                                    kpiData.data.add(0F);
                                    kpiData.data.add(0F);
                                    kpiData.data.add(0F);
                                    kpiData.data.add(0F);
                                }
                                chartData.currentLabelList.add(display_name);
                                chartData.kpiDataList.add(kpiData);
                            }
                        }

                        // Marks the chart as coming from this builder; set on both branches.
                        chartData.type = "person";
                        result.object = chartData;
                        result.setType("success");
                    }
                    return result;
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscribe);
    }

    /**
     * Dispatches market KPIs by kpiTag. It requests marketKPIs with dimension "time" or "area" and
     * seeds the slot map with the days in range or with areaList. It then parses the response into
     * the entity the tag needs and hands both to a private builder, which fills the map in place
     * and returns the ChartData. A tag matching no case leaves chartData null.
     */
    public void getBusinessKPIs(final boolean isByTime, final String kpiTag, String mengniuFirstChannel, final long time_start, final long time_end,
                                final String bigRegion, final String provinceRegion, final List<String> areaList, Observer<ErrorInfo> subscriber) {
        // isByTime drives three things consistently: the dimension sent, the kind of slot keys,
        // and whether builders match on time or area_name.
        String dimension = isByTime ? "time" : "area";
        // The Observable is raw, so jsonObject inside map is typed Object and cast to JsonObject
        // at each use.
        Observable observable = kpiApi.marketKPIs(SSZQNetWork.getAccessToken(), dimension, kpiTag, mengniuFirstChannel, "day", time_start, time_end, bigRegion, provinceRegion);
        observable.map(jsonObject -> {
                    ErrorInfo errorInfo = new ErrorInfo();
                    // An err member short-circuits to the parsed error; no builder runs.
                    if (((JsonObject) jsonObject).has("err")) {
                        JsonObject errObj = ((JsonObject) jsonObject).getAsJsonObject("err");
                        errorInfo = gson.fromJson(errObj, ErrorInfo.class);
                    } else {
                        // 获取的数据
                        JsonArray jsonArray = ((JsonObject) jsonObject).getAsJsonArray("chart_data");
                        // One slot map shared with whichever builder runs, which mutates it while
                        // filling.
                        LinkedHashMap<String, KpiData> hashMap = new LinkedHashMap<>();
                        // Slots are laid out before the tag is examined, so the axis depends only
                        // on isByTime, the range and areaList.
                        if (isByTime) {
                            Date dateStart = new Date(time_start);
                            Date dateEnd = new Date(time_end);
                            int diffDay = TimeUtil.differentDays(dateStart, dateEnd);
                            hashMap.put(dateFormat.format(dateStart), null);
                            for (int i = 1; i <= diffDay; i++) {
                                hashMap.put(dateFormat.format(TimeUtil.addDate(dateStart, i)), null);
                            }
                            hashMap.put(dateFormat.format(dateEnd), null);
                        } else {
                            // By area, slots come from areaList in order; repeated names collapse.
                            for (String area : areaList) {
                                hashMap.put(area, null);
                            }
                        }
                        // Stays null when kpiTag matches none of the cases below.
                        ChartData chartData = null;
                        // Compared against the escaped constants. Paired cases share a builder,
                        // and mengniuFirstChannel then decides which fields that builder reads.
                        switch (kpiTag) {
                            case "v2_\u5927\u533a_\u73b0\u4ee3_\u4efb\u52a1\u91cf\u5b8c\u6210\u7387":
                            case "v2_20\u5e97MA_\u9655\u7518\u5b81\u9752_\u4efb\u52a1\u91cf\u5b8c\u6210\u7387": {
                                // A raw TypeToken, so the fromJson result below is untyped and
                                // cast to the list the builder expects.
                                TypeToken token = new TypeToken<List<BusinessTaskCompletionChartData>>() {
                                };
                                // getType returns the captured
                                // List<BusinessTaskCompletionChartData> type.
                                Type type = token.getType();
                                // 对获取到的数据与（时间或区域做校验判断），并拼凑成需要的格式
                                chartData = getModernTaskCompletionChartData(mengniuFirstChannel, (List<BusinessTaskCompletionChartData>) SSZQNetWork.getGson().fromJson(jsonArray.toString(), type), isByTime, hashMap);

                                // The task completion builder keeps its values as ×100 rates, so
                                // isUnPercentage is not set.
                                break;
                            }
                            case "v2_\u5927\u533a_\u73b0\u4ee3_\u5806\u5934\u8d44\u6e90\u5360\u6709\u7387":
                            case "v2_20\u5e97MA_\u9655\u7518\u5b81\u9752_\u5806\u5934\u8d44\u6e90\u5360\u6709\u7387":{
                                TypeToken token = new TypeToken<List<BusinessPileHeadResourceShareChartData>>() {
                                };
                                Type type = token.getType();
                                // Pile-head shares: three values per slot, by time or area.
                                chartData = getModernPileHeadResourceShareChartData(mengniuFirstChannel,(List<BusinessPileHeadResourceShareChartData>) SSZQNetWork.getGson().fromJson(jsonArray.toString(), type), isByTime, hashMap);
                                break;
                            }
                            case "v2_\u5927\u533a_\u73b0\u4ee3_\u5355\u5e97\u9500\u91cf\u6bd4":{
                                TypeToken token = new TypeToken<List<BusinessSingleStoreSalesChartData>>() {
                                };
                                Type type = token.getType();
                                // Single-store ratio parsed from chart_data; the builder rounds to
                                // one decimal.
                                chartData = getSingleStoreSalesChartData((List<BusinessSingleStoreSalesChartData>) SSZQNetWork.getGson().fromJson(jsonArray.toString(), type), isByTime, hashMap);
                                // Set after the builder returns, since the ratio is not a ×100
                                // rate.
                                chartData.isUnPercentage=true;
                                break;
                            }
                            case "v2_\u5927\u533a_\u73b0\u4ee3_\u94fa\u8d27\u54c1\u9879":
                            case "v2_20\u5e97MA_\u9655\u7518\u5b81\u9752_\u5e73\u5747\u94fa\u8d27\u54c1\u9879\u6570":{
                                TypeToken token = new TypeToken<List<BusinessShopGoodsItemChartData>>() {
                                };
                                Type type = token.getType();
                                // Distributed item counts, two series, one decimal.
                                chartData = getShopGoodsItemChartData(mengniuFirstChannel,(List<BusinessShopGoodsItemChartData>) SSZQNetWork.getGson().fromJson(jsonArray.toString(), type), isByTime, hashMap);
                                // Counts, so isUnPercentage is set.
                                chartData.isUnPercentage = true;
                                break;
                            }
                            case "v2_\u5927\u533a_\u73b0\u4ee3_\u5e38\u6e29\u9178\u65e5\u9f84": {
                                TypeToken token = new TypeToken<BusinessAgeInDaysChartData>() {
                                };
                                Type type = token.getType();
                                // Age-in-days tags parse the whole response object, whose MN and
                                // YL lists carry the values, instead of chart_data. The same
                                // kpiTag goes to the builder, whose own switch picks the field; a
                                // tag it does not list leaves every value at 0.
                                chartData = getAgeInDaysChartData(kpiTag,(BusinessAgeInDaysChartData) SSZQNetWork.getGson().fromJson((JsonObject) jsonObject, type), isByTime, hashMap);
                                // Age values are one-decimal figures, not ×100 rates.
                                chartData.isUnPercentage = true;
                                break;
                            }
                            case "v2_\u5927\u533a_\u73b0\u4ee3_\u767d\u5976\u65e5\u9f84": {
                                TypeToken token = new TypeToken<BusinessAgeInDaysChartData>() {
                                };
                                Type type = token.getType();
                                // Second age tag, routed through the same builder and flag.
                                chartData = getAgeInDaysChartData(kpiTag,(BusinessAgeInDaysChartData) SSZQNetWork.getGson().fromJson((JsonObject) jsonObject, type), isByTime, hashMap);
                                chartData.isUnPercentage = true;
                                break;
                            }
                            case "v2_\u5927\u533a_\u73b0\u4ee3_\u9ad8\u7aef\u5976\u65e5\u9f84": {
                                TypeToken token = new TypeToken<BusinessAgeInDaysChartData>() {
                                };
                                Type type = token.getType();
                                // Third age tag; only the field the builder reads differs.
                                chartData = getAgeInDaysChartData(kpiTag,(BusinessAgeInDaysChartData) SSZQNetWork.getGson().fromJson((JsonObject) jsonObject, type), isByTime, hashMap);
                                chartData.isUnPercentage = true;
                                break;
                            }
                            case "v2_\u5927\u533a_\u73b0\u4ee3_\u5e38\u6e29\u9178\u4fc3\u9500\u529b\u5ea6": {
                                TypeToken token = new TypeToken<BusinessPromotionsChartData>() {
                                };
                                Type type = token.getType();
                                // Promotion-strength tags also parse the whole object and use a
                                // builder with the same pre-fill structure as the age builder.
                                chartData = getPromotionsChartData(kpiTag,(BusinessPromotionsChartData) SSZQNetWork.getGson().fromJson((JsonObject) jsonObject, type), isByTime, hashMap);
                                chartData.isUnPercentage = true;
                                break;
                            }
                            case "v2_\u5927\u533a_\u73b0\u4ee3_\u767d\u5976\u4fc3\u9500\u529b\u5ea6": {
                                TypeToken token = new TypeToken<BusinessPromotionsChartData>() {
                                };
                                Type type = token.getType();
                                // Second promotion tag, same builder.
                                chartData = getPromotionsChartData(kpiTag,(BusinessPromotionsChartData) SSZQNetWork.getGson().fromJson((JsonObject) jsonObject, type), isByTime, hashMap);
                                chartData.isUnPercentage = true;
                                break;
                            }
                            case "v2_\u5927\u533a_\u73b0\u4ee3_\u9ad8\u7aef\u5976\u4fc3\u9500\u529b\u5ea6": {
                                TypeToken token = new TypeToken<BusinessPromotionsChartData>() {
                                };
                                Type type = token.getType();
                                // Third promotion tag, same builder and flag.
                                chartData = getPromotionsChartData(kpiTag,(BusinessPromotionsChartData) SSZQNetWork.getGson().fromJson((JsonObject) jsonObject, type), isByTime, hashMap);
                                chartData.isUnPercentage = true;
                                break;
                            }
                            case "v2_20\u5e97MA_\u9655\u7518\u5b81\u9752_\u54c1\u724c\u94fa\u5e02\u7387": {
                                TypeToken token = new TypeToken<List<BusinessBrandMarketRateChartData>>() {
                                };
                                Type type = token.getType();
                                // Brand market rates: two ×100 rates per slot, from chart_data.
                                chartData = getBrandMarketRateChartData((List<BusinessBrandMarketRateChartData>) SSZQNetWork.getGson().fromJson(jsonArray.toString(), type), isByTime, hashMap);
                                break;
                            }
                            case "v2_20\u5e97MA_\u9655\u7518\u5b81\u9752_4\u54c1\u94fa\u5e02\u8fbe\u6807": {
                                TypeToken token = new TypeToken<List<BusinessFourBrandMarketRateChartData>>() {
                                };
                                Type type = token.getType();
                                // Single ×100 rate per slot.
                                chartData = getFourBrandMarketRateChartData((List<BusinessFourBrandMarketRateChartData>) SSZQNetWork.getGson().fromJson(jsonArray.toString(), type), isByTime, hashMap);
                                break;
                            }
                            case "v2_20\u5e97MA_\u9655\u7518\u5b81\u9752_ZUO\u9178\u5976\u94fa\u5e02": {
                                TypeToken token = new TypeToken<List<BusinessZUOMarketRateChartData>>() {
                                };
                                Type type = token.getType();
                                // Single ×100 rate per slot from a different field.
                                chartData = getZUOMarketRateChartData((List<BusinessZUOMarketRateChartData>) SSZQNetWork.getGson().fromJson(jsonArray.toString(), type), isByTime, hashMap);
                                break;
                            }
                            case "v2_20\u5e97MA_\u9655\u7518\u5b81\u9752_\u6574\u7bb1\u8fbe\u6807\u7387": {
                                TypeToken token = new TypeToken<List<BusinessFCLQualifiedChartData>>() {
                                };
                                Type type = token.getType();
                                // Full-case qualified rate, one value per slot.
                                chartData = getFCLQualifiedChartData((List<BusinessFCLQualifiedChartData>) SSZQNetWork.getGson().fromJson(jsonArray.toString(), type), isByTime, hashMap);
                                break;
                            }
                            case "v2_20\u5e97MA_\u9655\u7518\u5b81\u9752_\u6574\u7bb1\u7b2c\u4e00\u4f4d\u7f6e\u54c1\u724c":{
                                TypeToken token = new TypeToken<List<BusinessFirstBrandOfFCLChartData>>() {
                                };
                                Type type = token.getType();
                                // Two ×100 rates per slot.
                                chartData = getFirstBrandOfFCLChartData((List<BusinessFirstBrandOfFCLChartData>) SSZQNetWork.getGson().fromJson(jsonArray.toString(), type), isByTime, hashMap);
                                break;
                            }
                            case "v2_20\u5e97MA_\u9655\u7518\u5b81\u9752_\u5806\u5934\u7b2c\u4e00\u4f4d\u7f6e\u54c1\u724c":{
                                TypeToken token = new TypeToken<List<BusinessFirstBrandOfPileHeadChartData>>() {
                                };
                                Type type = token.getType();
                                // Three ×100 rates per slot.
                                chartData = getFirstBrandOfPileHeadChartData((List<BusinessFirstBrandOfPileHeadChartData>) SSZQNetWork.getGson().fromJson(jsonArray.toString(), type), isByTime, hashMap);
                                break;
                            }
                        }
                        // With an unmatched tag, object is null while type is still "success".
                        errorInfo.object = chartData;
                        errorInfo.setType("success");
                    }
                    // Delivered on the main thread through the chain below.
                    return errorInfo;
                }).subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(subscriber);
    }
    // 任务量完成率
    private ChartData getModernTaskCompletionChartData(String mengniuFirstChannel, List<BusinessTaskCompletionChartData> list, boolean isByTime, LinkedHashMap<String, KpiData> LabelsMap) {
        // Single-series builder for the task completion rate. "MA" and "20店" read the v2_20店MA
        // field, and any other channel reads the v2_大区_现代 field. Values are rounded half-up to
        // three decimals and ×100. LabelsMap, the caller's slot map, is filled in place, then
        // walked to emit labels and values with zeros for empty slots.
        ChartData chartData = new ChartData();
        String[] stackLabels = new String[]{"任务量完成率"};

        chartData.stackLabels = stackLabels;
        // Time mode matches rows on time and area mode on area_name; both need keys formatted the
        // way the caller seeded them.
        if (isByTime) {
            // 迭代
            int l = list.size();

            // Rows whose time is not a seeded key are skipped; a later duplicate overwrites.
            for (int i = 0; i < l; i++) {
                BusinessTaskCompletionChartData data = list.get(i);
                // LabelsMap存在time
                if (LabelsMap.containsKey(data.time)) {
                    float value;
                    // The channel test is repeated per row but depends only on the argument.
                    // Example: 0.8567 becomes 0.857 and then 85.7.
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
                // Rows for areas not seeded are ignored.
                if (LabelsMap.containsKey(data.area_name)) {
                    float value ;
                    // The one-value list becomes the new KpiData's data.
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
                    kpiData.data = floatList;
                    LabelsMap.put(data.area_name, kpiData);
                }
            }
        }
        // 全部标签循环，空数据补0
        Iterator<Map.Entry<String, KpiData>> iterator = LabelsMap.entrySet().iterator();
        // Walks LabelsMap in insertion order so labels and values pair by index.
        while (iterator.hasNext()) {
            Map.Entry<String, KpiData> entry = iterator.next();
            String label = entry.getKey();
            KpiData kpiData = entry.getValue();
            // No row for this slot: one zero, used in the output only.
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
     * Three-series builder for pile-head resource share. By time, only channel "MA" reads the
     * v2_20店MA rate fields; every other value, "20店" included, reads the v2_大区_现代 fields. Each
     * rate is rounded half-up to three decimals and ×100. By area the channel is ignored and each
     * value is MN, YL or QT over total_count. Empty slots become three zeros.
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
                    // Only the exact string "MA" takes this branch.
                    if("MA".equals(mengniuFirstChannel)){
                        // Each of the three MA rates is rounded half-up to three places and ×100:
                        // 0.4444 gives 0.444 and then 44.4.
                        BigDecimal Bv2_20店MA_陕甘宁青_蒙牛_堆头资源占有率 = new BigDecimal(data.v2_20店MA_陕甘宁青_蒙牛_堆头资源占有率);
                        float v2_20店MA_陕甘宁青_蒙牛_堆头资源占有率 = (float) (Bv2_20店MA_陕甘宁青_蒙牛_堆头资源占有率.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue() * 100);
                        float v2_20店MA_陕甘宁青_YL_堆头资源占有率 = (float) (new BigDecimal(data.v2_20店MA_陕甘宁青_YL_堆头资源占有率).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue() * 100);
                        // Third value, read after the first two so the order stays first, YL,
                        // other.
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
                        // Same rounding for the v2_大区_现代 fields.
                        float v2_大区_现代_YL_堆头资源占有率 = (float) (Bv2_大区_现代_YL_堆头资源占有率.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue() * 100);
                        // other 堆头资源占有率
                        float v2_大区_现代_other_堆头资源占有率 = (float) (new BigDecimal(data.v2_大区_现代_其它_堆头资源占有率).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue() * 100);
                        // kpiData 填充进三个数字
                        kpiData.data.add(v2_大区_现代_蒙牛_堆头资源占有率);
                        kpiData.data.add(v2_大区_现代_YL_堆头资源占有率);
                        kpiData.data.add(v2_大区_现代_other_堆头资源占有率);
                    }
                    // Stores the three-value row under its day.
                    LabelsMap.put(data.time, kpiData);
                }
            }
        } else {
            // Area mode ignores mengniuFirstChannel entirely.
            for (BusinessPileHeadResourceShareChartData data : list) {
                // Rows for unseeded areas are skipped.
                if (LabelsMap.containsKey(data.area_name)) {
                    // Each share below is computed in the declared types of the count fields,
                    // rounded half-up to three places, then ×100.
                    KpiData kpiData = new KpiData();
                    // MN 堆头资源占有率< 保留3位小数，四舍五入> 乘100
                    float MN = (float) (new BigDecimal(data.MN / data.total_count).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue() * 100);
                    // YL 堆头资源占有率
                    float YL = (float) (new BigDecimal(data.YL / data.total_count).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue() * 100);
                    // other 堆头资源占有率
                    float QT = (float) (new BigDecimal(data.QT / data.total_count).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue() * 100);
                    // kpiData 填充进三个数字
                    kpiData.data.add(MN);
                    // Appended in MN, YL, QT order, matching stackLabels by position.
                    kpiData.data.add(YL);
                    kpiData.data.add(QT);
                    LabelsMap.put(data.area_name, kpiData);
                }
            }

        }
        // Ordered walk of the slot map.
        Iterator<Map.Entry<String, KpiData>> iterator = LabelsMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, KpiData> entry = iterator.next();
            String label = entry.getKey();
            KpiData kpiData = entry.getValue();
            // Three zeros for a slot without data, in the output only.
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
     * Single-series builder for the single-store sales ratio, the same field in both modes. Values
     * are rounded half-up to one decimal with no ×100 scaling, so 1.25 becomes 1.3; the caller
     * sets isUnPercentage.
     */
    private ChartData getSingleStoreSalesChartData(List<BusinessSingleStoreSalesChartData> list, boolean isByTime, LinkedHashMap<String, KpiData> LabelsMap) {
        ChartData chartData = new ChartData();
        String[] stackLabels = new String[]{"单店销量比"};
        chartData.stackLabels = stackLabels;
        // Time mode matches rows by time, area mode by area_name.
        if (isByTime) {
            // 迭代
            int l = list.size();
            for (int i = 0; i < l; i++) {
                BusinessSingleStoreSalesChartData data = list.get(i);
                // LabelsMap存在time
                if (LabelsMap.containsKey(data.time)) {
                    // 单店销量比，保留1位小数，四舍五入
                    BigDecimal b = new BigDecimal(data.v2_大区_现代_单店销量比);
                    // One decimal, half-up.
                    float value = (float) (b.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue());
                    KpiData kpiData = new KpiData();
                    kpiData.data.add(value);
                    LabelsMap.put(data.time, kpiData);
                }
            }
        } else {
            // LabelList数组时间或区域 与数据内时间或区域 相同，则添加进数组
            for (BusinessSingleStoreSalesChartData data : list) {
                // Only seeded areas are filled; a later duplicate wins.
                if (LabelsMap.containsKey(data.area_name)) {
                    List<Float> floatList = new ArrayList<>();
                    BigDecimal b = new BigDecimal(data.v2_大区_现代_单店销量比);
                    // Same one-decimal rounding as the time mode.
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
        // Emits every slot in insertion order.
        while (iterator.hasNext()) {
            Map.Entry<String, KpiData> entry = iterator.next();
            String label = entry.getKey();
            KpiData kpiData = entry.getValue();
            // A slot without data gets one zero.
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
	 * Two-series (MN, YL) builder of distributed item counts at one decimal. By time, "MA" and
	 * "20店" read the v2_20店MA averages, and other channels the v2_大区_现代 counts. By area the
	 * channel is ignored and each value is the MN or YL figure over total_count. Empty slots
	 * become two zeros.
	 */
	private ChartData getShopGoodsItemChartData(String mengniuFirstChannel,
			List<BusinessShopGoodsItemChartData> datas, boolean isByTime, 
			LinkedHashMap<String, KpiData> LabelsMap) {
		ChartData data = new ChartData();	
		// Two series; every KpiData here holds two values in this order.
		data.stackLabels = new String[] { "MN", "YL" };//堆积标签
		if(isByTime) {
			int l = datas.size();
			for (int i = 0; i < l; i++) {
				BusinessShopGoodsItemChartData chartData = datas.get(i);
				// Rows are matched on time in this mode; unseeded days are skipped.
				if(LabelsMap.containsKey(chartData.time)) {
					KpiData kpiData = new KpiData();
					// Either of the two channel strings selects the v2_20店MA fields.
					if("MA".equals(mengniuFirstChannel) || "20店".equals(mengniuFirstChannel)) {//20店MA
						// One decimal, half-up: 7.45 rounds to 7.5 when the stored value is at or
						// above the half.
						float mengniu = (float) new BigDecimal(chartData.v2_20店MA_陕甘宁青_蒙牛_平均铺货品项数).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
						float yili = (float) new BigDecimal(chartData.v2_20店MA_陕甘宁青_YL_平均铺货品项数).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
						kpiData.data.add(mengniu);	
						kpiData.data.add(yili);	    
								
					}else {
						// Other channels read the v2_大区_现代 fields with the same rounding.
						float mengniu = (float) new BigDecimal(chartData.v2_大区_现代_蒙牛_铺货品项).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
						float yili = (float) new BigDecimal(chartData.v2_大区_现代_YL_铺货品项).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
						kpiData.data.add(mengniu);	
						kpiData.data.add(yili);
					}										
					LabelsMap.put(chartData.time, kpiData);
				}
			}			
		}else {
			for(BusinessShopGoodsItemChartData chartData: datas) {
				// Area mode matches on area_name; the channel argument is not consulted.
				if(LabelsMap.containsKey(chartData.area_name)) {
					KpiData kpiData = new KpiData();
					
					// The quotient is formed in the fields' own types before one-decimal rounding.
					double mengniu = new BigDecimal(chartData.MN/chartData.total_count).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
					kpiData.data.add((float) mengniu);	
					
					double yili;
					// Second value, YL over total_count, rounded the same way.
					yili = new BigDecimal(chartData.YL/chartData.total_count).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();				
					kpiData.data.add((float) yili);	
					
									
					LabelsMap.put(chartData.area_name, kpiData);
				}
			}
		}
	     
	    // Emits slots in order; label i pairs with row i.
	    for(Map.Entry<String, KpiData> e : LabelsMap.entrySet()) {
	    	String key = e.getKey();
	    	KpiData kpiData = e.getValue();
	    	// No data: two zeros.
	    	if(kpiData == null) {
	    		kpiData = new KpiData();
	    		kpiData.data.add(0f);//无数据
	    		kpiData.data.add(0f);//无数据
	    	}
	    	
	    	//坐标轴标签
	    	data.currentLabelList.add(key);
	    	
	    	//堆积数据
	    	data.kpiDataList.add(kpiData);
	    }
	    		
		return data;
	}
	//日龄 坐标轴:区域或时间 堆积标签：MN YL
	private ChartData getAgeInDaysChartData(String kpi_name, BusinessAgeInDaysChartData printSourceData, boolean isByTime,
		LinkedHashMap<String, KpiData> LabelsMap) {
		
		// Every slot is first replaced with [0, 0], so the loops below can call set(0, …) and
		// set(1, …) even when a slot has only one series or none. Replacing values of existing
		// keys during iteration is not a structural change to the LinkedHashMap.
		for (Map.Entry<String, KpiData> e : LabelsMap.entrySet()) {
			String key = e.getKey();
			KpiData kpiData = new KpiData();
			kpiData.data.add(0f);
			kpiData.data.add(0f);			
			LabelsMap.put(key, kpiData);
		}
		// Two series, MN at index 0 and YL at index 1.
		ChartData data = new ChartData();
		data.stackLabels = new String[] { "MN", "YL" };
		
		//蒙牛
		for(BusinessAgeInDaysChartData.Brand brand: printSourceData.MN) {
			// tmp starts at 0, so a kpi_name outside the three cases writes 0.0.
			BigDecimal tmp = new BigDecimal(0);
			// kpi_name is the tag passed from getBusinessKPIs; these cases choose which per-brand
			// age field is read.
			switch (kpi_name) {
			case "v2_大区_现代_白奶日龄":
				tmp = new BigDecimal(brand.v2_大区_现代_蒙牛_日龄_白奶);
				break;
			case "v2_大区_现代_高端奶日龄":
				tmp = new BigDecimal(brand.v2_大区_现代_蒙牛_日龄_高端);
				break;
			case "v2_大区_现代_常温酸日龄":
				tmp = new BigDecimal(brand.v2_大区_现代_蒙牛_日龄_常温酸);
				break;

			default:
				break;
			}
			
			// One decimal, half-up, no scaling: 45.67 becomes 45.7.
			float mengniu = (float) tmp.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
			// The key follows the axis: time by day, area_name by area.
			String key;
			if(isByTime) {
				key = brand.time;
			}else {
				key = brand.area_name;
			}
			// Records for unseeded keys are skipped; a later record for the same key overwrites
			// index 0.
			if(LabelsMap.containsKey(key)) {
				KpiData kpiData = LabelsMap.get(key);				
				// Writes only the MN position, leaving YL's seeded zero or a value set earlier.
				kpiData.data.set(0, mengniu);					
				
			}						
		}
		//伊利
		for(BusinessAgeInDaysChartData.Brand brand: printSourceData.YL) {
			// The YL pass uses the same tag switch, defaulting to 0.
			BigDecimal tmp = new BigDecimal(0);
			switch (kpi_name) {
			case "v2_大区_现代_白奶日龄":
				tmp = new BigDecimal(brand.v2_大区_现代_YL_日龄_白奶);
				break;
			case "v2_大区_现代_高端奶日龄":
				tmp = new BigDecimal(brand.v2_大区_现代_YL_日龄_高端);
				break;
			case "v2_大区_现代_常温酸日龄":
				tmp = new BigDecimal(brand.v2_大区_现代_YL_日龄_常温酸);
				break;

			default:
				break;
			}
			
			// Same one-decimal rounding for YL.
			float yili = (float) tmp.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
			
			String key;
			if(isByTime) {
				key = brand.time;
			}else {
				key = brand.area_name;
			}
			// Unseeded keys are ignored here too.
			if(LabelsMap.containsKey(key)) {
				KpiData kpiData = LabelsMap.get(key);				
				// Fills index 1 without touching the MN value at index 0.
				kpiData.data.set(1, yili);					
				
			}								
		}	
		 // Emits the slots in order.
		 for(Map.Entry<String, KpiData> e : LabelsMap.entrySet()) {
		    	String key = e.getKey();
		    	KpiData kpiData = e.getValue();
		    	if(kpiData == null) {
		    		kpiData = new KpiData();
		    		kpiData.data.add(0f);//无数据
		    		kpiData.data.add(0f);
		    		LabelsMap.put(key, kpiData);
		    	}
		    	
		    	//坐标轴标签
		    	data.currentLabelList.add(key);
		    	
		    	//堆积数据
		    	data.kpiDataList.add(kpiData);
		    }
		return data;
	}

	//坐标轴:区域或时间 堆积标签：MN YL
	private ChartData getPromotionsChartData(String kpi_name,BusinessPromotionsChartData printSourceData, boolean isByTime,
			LinkedHashMap<String, KpiData> LabelsMap) {
		// Same pre-fill step as the age builder: each slot becomes [0, 0] so the brand loops can
		// set either index.
		for (Map.Entry<String, KpiData> e : LabelsMap.entrySet()) {
			String key = e.getKey();
			KpiData kpiData = new KpiData();
			kpiData.data.add(0f);
			kpiData.data.add(0f);			
			LabelsMap.put(key, kpiData);
		}
		// MN values at index 0, YL at index 1.
		ChartData data = new ChartData();
		data.stackLabels = new String[] { "MN", "YL" };
		
		//蒙牛
		for(BusinessPromotionsChartData.Brand brand: printSourceData.MN) {
			// Unlisted tags leave tmp at zero.
			BigDecimal tmp = new BigDecimal(0);
			// The three cases pick the MN promotion-strength field for the tag.
			switch (kpi_name) {
			case "v2_大区_现代_白奶促销力度":
				tmp = new BigDecimal(brand.v2_大区_现代_蒙牛_促销力度_白奶);
				break;
			case "v2_大区_现代_高端奶促销力度":
				tmp = new BigDecimal(brand.v2_大区_现代_蒙牛_促销力度_高端);
				break;
			case "v2_大区_现代_常温酸促销力度":
				tmp = new BigDecimal(brand.v2_大区_现代_蒙牛_促销力度_常温酸);
				break;

			default:
				break;
			}
			
			// Rounded half-up to one decimal, not scaled.
			float mengniu = (float) tmp.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
			String key;
			// Key by time or area_name, matching how the caller seeded the slots.
			if(isByTime) {
				key = brand.time;
			}else {
				key = brand.area_name;
			}
			// Only seeded keys are updated; the last record for a key wins.
			if(LabelsMap.containsKey(key)) {
				KpiData kpiData = LabelsMap.get(key);				
				kpiData.data.set(0, mengniu);					
				
			}						
		}
		//伊利
		for(BusinessPromotionsChartData.Brand brand: printSourceData.YL) {
			// YL pass with the YL fields.
			BigDecimal tmp = new BigDecimal(0);
			switch (kpi_name) {
			case "v2_大区_现代_白奶促销力度":
				tmp = new BigDecimal(brand.v2_大区_现代_YL_促销力度_白奶);
				break;
			case "v2_大区_现代_高端奶促销力度":
				tmp = new BigDecimal(brand.v2_大区_现代_YL_促销力度_高端);
				break;
			case "v2_大区_现代_常温酸促销力度":
				tmp = new BigDecimal(brand.v2_大区_现代_YL_促销力度_常温酸);
				break;

			default:
				break;
			}
			
			// One decimal, half-up.
			float yili = (float) tmp.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
			String key;
			if(isByTime) {
				key = brand.time;
			}else {
				key = brand.area_name;
			}
			// Sets index 1 only, keeping the MN value.
			if(LabelsMap.containsKey(key)) {
				KpiData kpiData = LabelsMap.get(key);				
				kpiData.data.set(1, yili);					
				
			}								
		}		
	     
	    // Ordered emission of labels and two-value rows.
	    for(Map.Entry<String, KpiData> e : LabelsMap.entrySet()) {
	    	String key = e.getKey();
	    	KpiData kpiData = e.getValue();
	    	if(kpiData == null) {
	    		kpiData = new KpiData();
	    		kpiData.data.add(0f);//无数据
	    		kpiData.data.add(0f);//无数据
	    	}
	    	
	    	//坐标轴标签
	    	data.currentLabelList.add(key);
	    	
	    	//堆积数据
	    	data.kpiDataList.add(kpiData);
	    }
	    		
		return data;
	}
	//坐标轴:区域或时间 堆积标签：MN YL
	private ChartData getBrandMarketRateChartData(List<BusinessBrandMarketRateChartData> datas, 
			boolean isByTime, LinkedHashMap<String, KpiData> LabelsMap) {
		// Two-series brand market rate builder. By time it reads two rate fields, rounded half-up
		// to three decimals and ×100. By area it uses MN and YL counts over total_count with the
		// same rounding. Empty slots get two zeros.
		ChartData data = new ChartData();	
		data.stackLabels = new String[] { "MN", "YL" };//堆积标签
		// Time mode matches rows by time.
		if(isByTime) {
			int l = datas.size();
			for (int i = 0; i < l; i++) {
				BusinessBrandMarketRateChartData chartData = datas.get(i);
				// Unseeded days are skipped.
				if(LabelsMap.containsKey(chartData.time)) {
					// 0.7214 rounds to 0.721 and becomes 72.1.
					float mengniu = (float) (new BigDecimal(chartData.v2_20店MA_陕甘宁青_蒙牛_品牌铺市率).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue() * 100.0);//%
					float yili = (float) (new BigDecimal(chartData.v2_20店MA_陕甘宁青_YL_品牌铺市率).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue() * 100.0);//%
					
					KpiData kpiData = new KpiData();
					kpiData.data.add(mengniu);	
					kpiData.data.add(yili);						
					LabelsMap.put(chartData.time, kpiData);
				}
			}			
		}else {
			// Area mode matches on area_name.
			for(BusinessBrandMarketRateChartData chartData: datas) {
				if(LabelsMap.containsKey(chartData.area_name)) {
					KpiData kpiData = new KpiData();
					
					// The cast binds to MN before the division, making it floating-point: 3 of 8
					// gives 0.375 and then 37.5.
					double mengniu = new BigDecimal((float) chartData.MN/chartData.total_count).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue() * 100;//%
					kpiData.data.add((float) mengniu);	
					
					double yili;
					// YL share computed the same way.
					yili = new BigDecimal((float) chartData.YL/chartData.total_count).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue() * 100;//%
					kpiData.data.add((float) yili);	
					
									
					LabelsMap.put(chartData.area_name, kpiData);
				}
			}
		}
	     
	    // Emits slots in order, two zeros where no row matched.
	    for(Map.Entry<String, KpiData> e : LabelsMap.entrySet()) {
	    	String key = e.getKey();
	    	KpiData kpiData = e.getValue();
	    	if(kpiData == null) {
	    		kpiData = new KpiData();
	    		kpiData.data.add(0f);//无数据
	    		kpiData.data.add(0f);//无数据
	    	}
	    	
	    	//坐标轴标签
	    	data.currentLabelList.add(key);
	    	
	    	//堆积数据
	    	data.kpiDataList.add(kpiData);
	    }
	    		
		return data;
	}
	//坐标轴:区域或时间 堆积标签：4品铺市达标
	private ChartData getFourBrandMarketRateChartData(List<BusinessFourBrandMarketRateChartData> datas,boolean isByTime, 
			LinkedHashMap<String, KpiData> LabelsMap) {
		// Single-series builder. Both modes read the same rate field, rounded half-up to three
		// decimals and ×100, differing only in whether rows match on time or area_name.
		ChartData data = new ChartData();
		data.stackLabels = new String[] { "4品铺市达标"};//堆积标签
		if(isByTime) {
			int l = datas.size();
			for (int i = 0; i < l; i++) {
				BusinessFourBrandMarketRateChartData chartData = datas.get(i);
				// Days not seeded by the caller are ignored.
				if(LabelsMap.containsKey(chartData.time)) {
					// 0.666 stays 0.666 and becomes 66.6.
					float mengniu = (float) (new BigDecimal(chartData.v2_20店MA_陕甘宁青_4品铺市达标).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue() * 100.0);//%
					
					KpiData kpiData = new KpiData();
					kpiData.data.add(mengniu);	
					
					LabelsMap.put(chartData.time, kpiData);
				}
			}			
		}else {
			// Area mode reads the same rate field, not a count ratio.
			for(BusinessFourBrandMarketRateChartData chartData: datas) {
				if(LabelsMap.containsKey(chartData.area_name)) {
					
					// The value list is built first and then installed as a new KpiData's data.
					List<Float> kpiData = new ArrayList<>();
					//堆积数据
					
					
					float mengniu = (float) (new BigDecimal(chartData.v2_20店MA_陕甘宁青_4品铺市达标).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue() * 100.0);//%
					kpiData.add((float) mengniu);						
					
					KpiData KpiData = new KpiData();
					KpiData.data = kpiData;			
					LabelsMap.put(chartData.area_name, KpiData);
				}
			}
		}
	     
	    // One value per slot; zero where no row matched.
	    for(Map.Entry<String, KpiData> e : LabelsMap.entrySet()) {
	    	String key = e.getKey();
	    	KpiData kpiData = e.getValue();
	    	if(kpiData == null) {
	    		kpiData = new KpiData();
	    		kpiData.data.add(0f);//无数据
	    	}
	    	
	    	//坐标轴标签
	    	data.currentLabelList.add(key);
	    	
	    	//堆积数据
	    	data.kpiDataList.add(kpiData);
	    }
	    		
		return data;
	}
	// 坐标轴：区域或时间 堆积系:ZUO酸奶铺市
	private ChartData getZUOMarketRateChartData(List<BusinessZUOMarketRateChartData> datas,boolean isByTime, 
			LinkedHashMap<String, KpiData> LabelsMap) {
		
		// Single-series builder of one rate field. Rows are matched by time or area_name, each
		// value rounded half-up to three decimals and ×100, and empty slots are zero.
		ChartData data = new ChartData();
		data.stackLabels = new String[] { "ZUO酸奶铺市" };//堆积标签
		if(isByTime) {
			int l = datas.size();
			for (int i = 0; i < l; i++) {
				BusinessZUOMarketRateChartData chartData = datas.get(i);
				// Only seeded days receive values.
				if(LabelsMap.containsKey(chartData.time)) {
					// 0.1005 rounds half-up to three places and is then scaled by 100.
					float mengniu = (float) (new BigDecimal(chartData.v2_20店MA_陕甘宁青_ZUO酸奶铺市).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue() * 100.0);//%
					
					KpiData kpiData = new KpiData();
					kpiData.data.add(mengniu);	
					
					LabelsMap.put(chartData.time, kpiData);
				}
			}			
		}else {
			// Area mode uses the same field as time mode.
			for(BusinessZUOMarketRateChartData chartData: datas) {
				if(LabelsMap.containsKey(chartData.area_name)) {
					
					// Fresh list per area, later set as the KpiData's data.
					List<Float> kpiData = new ArrayList<>();
					//堆积数据					
					
					float mengniu = (float) (new BigDecimal(chartData.v2_20店MA_陕甘宁青_ZUO酸奶铺市).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue() * 100.0); //%
					kpiData.add((float) mengniu);						
					
					KpiData KpiData = new KpiData();
					KpiData.data = kpiData;			
					LabelsMap.put(chartData.area_name, KpiData);
				}
			}
		}
	     
	    // Ordered emission with zero fill.
	    for(Map.Entry<String, KpiData> e : LabelsMap.entrySet()) {
	    	String key = e.getKey();
	    	KpiData kpiData = e.getValue();
	    	if(kpiData == null) {
	    		kpiData = new KpiData();
	    		kpiData.data.add(0f);//无数据
	    	}
	    	
	    	//坐标轴标签
	    	data.currentLabelList.add(key);
	    	
	    	//堆积数据
	    	data.kpiDataList.add(kpiData);
	    }
	    		
		return data;
	}

    /**
     * Single-series builder for the full-case qualified rate. Unlike the other builders, each mode
     * has its own emission loop: time mode writes zero rows back into the map, while area mode
     * does not. Values are rounded half-up to three decimals and ×100.
     */
    private ChartData getFCLQualifiedChartData(List<BusinessFCLQualifiedChartData> rawChartData,
                                               boolean isTimeLabels,
                                               LinkedHashMap<String, KpiData> rawLabelsMap) {
        ChartData chartData = new ChartData();
        String[] stackLabels = {"整箱达标"};

        //陕甘宁青
        chartData.stackLabels = stackLabels;
        // isTimeLabels selects matching on time versus area_name and which emission loop runs.
        if (isTimeLabels) {//按照时间坐标类型

            int count = rawChartData.size();
            for (int i = 0; i < count; i++) {
                BusinessFCLQualifiedChartData rawDataItem = rawChartData.get(i);
                // Rows for unseeded days are skipped.
                if (rawLabelsMap.containsKey(rawDataItem.time)) {
                    // 0.605 rounds half-up to three places and is then scaled to about 60.5.
                    BigDecimal bcd2 = new BigDecimal(rawDataItem.v2_20店MA_陕甘宁青_整箱达标率);
                    float f2 = (float) (bcd2.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue() * 100);
                    KpiData itemKpiData = new KpiData();
                    itemKpiData.data.add(f2);
                    rawLabelsMap.put(rawDataItem.time, itemKpiData);
                }
            }

            // Time-mode emission in slot order.
            for (Map.Entry<String, KpiData> entryItem : rawLabelsMap.entrySet()) {
                String key = entryItem.getKey();
                KpiData value = entryItem.getValue();

                // A zero row is stored back as a value replacement during iteration.
                if (value == null) {
                    value = new KpiData();
                    value.data.add(0.0f);
                    rawLabelsMap.put(key, value);
                }

                chartData.currentLabelList.add(key);
                chartData.kpiDataList.add(value);
            }

        } else {//按照地区坐标类型

            // Area-mode fill; unseeded areas are ignored.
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

            // Area-mode emission in slot order.
            for (Map.Entry<String, KpiData> entryItem : rawLabelsMap.entrySet()) {
                String key = entryItem.getKey();
                KpiData value = entryItem.getValue();
                // One zero for an area without data, not stored back.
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

    /**
     * Two-series builder of first-position brand rates, reading the same two fields in both modes
     * and matching rows by time or area_name. Values are rounded half-up to three decimals and
     * ×100, and empty slots get two zeros.
     */
    private ChartData getFirstBrandOfFCLChartData(List<BusinessFirstBrandOfFCLChartData> rawChartData,
                                                  boolean isTimeLabels,
                                                  LinkedHashMap<String, KpiData> rawLabelsMap) {
        ChartData chartData = new ChartData();
        String[] stackLabels = {"MN", "YL"};


        //陕甘宁青
        chartData.stackLabels = stackLabels;
        if (isTimeLabels) {//按照时间坐标类型

            int count = rawChartData.size();
            for (int i = 0; i < count; i++) {
                BusinessFirstBrandOfFCLChartData rawDataItem = rawChartData.get(i);
                // Only seeded days are filled; a later duplicate wins.
                if (rawLabelsMap.containsKey(rawDataItem.time)) {
                    KpiData itemKpiData = new KpiData();
                    //陕甘宁青
                    BigDecimal bcd1 = new BigDecimal(rawDataItem.v2_20店MA_陕甘宁青_蒙牛_整箱第一位置品牌);
                    // 0.4567 rounds to 0.457 and becomes 45.7.
                    float f1 = (float) (bcd1.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue() * 100);
                    BigDecimal bcd2 = new BigDecimal(rawDataItem.v2_20店MA_陕甘宁青_YL_整箱第一位置品牌);
                    float f2 = (float) (bcd2.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue() * 100);
                    itemKpiData.data.add(f1);
                    itemKpiData.data.add(f2);
                    rawLabelsMap.put(rawDataItem.time, itemKpiData);
                }
            }

        } else {//按照地区坐标类型

            // Area mode reads the same two fields, matched on area_name.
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

        // A single emission loop serves both modes.
        for (Map.Entry<String, KpiData> entryItem : rawLabelsMap.entrySet()) {
            String key = entryItem.getKey();
            KpiData value = entryItem.getValue();
            // Two zeros for a slot without a row, not stored back.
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

    /**
     * Three-series builder of first-position pile-head rates, reading the same three fields in
     * both modes. Values are rounded half-up to three decimals and ×100, and empty slots get three
     * zeros.
     */
    private ChartData getFirstBrandOfPileHeadChartData(List<BusinessFirstBrandOfPileHeadChartData> rawChartData,
                                                       boolean isTimeLabels,
                                                       LinkedHashMap<String, KpiData> rawLabelsMap) {
        ChartData chartData = new ChartData();
        String[] stackLabels = {"MN", "YL", "QT"};


        //陕甘宁青
        chartData.stackLabels = stackLabels;
        if (isTimeLabels) {//按照时间坐标类型

            int count = rawChartData.size();
            for (int i = 0; i < count; i++) {
                BusinessFirstBrandOfPileHeadChartData rawDataItem = rawChartData.get(i);
                // Rows for unseeded days are skipped.
                if (rawLabelsMap.containsKey(rawDataItem.time)) {
                    KpiData itemKpiData = new KpiData();
                    //陕甘宁青
                    BigDecimal bcd1 = new BigDecimal(rawDataItem.v2_20店MA_陕甘宁青_蒙牛_堆头第一位置品牌);
                    // Each rate is rounded half-up to three places, then ×100: 0.3335 as stored
                    // rounds to 0.334 when at or above the half.
                    float f1 = (float) (bcd1.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue() * 100);
                    BigDecimal bcd2 = new BigDecimal(rawDataItem.v2_20店MA_陕甘宁青_YL_堆头第一位置品牌);
                    float f2 = (float) (bcd2.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue() * 100);
                    // Third value completes the three positions matching stackLabels.
                    float f3 = (float) (new BigDecimal(rawDataItem.v2_20店MA_陕甘宁青_QT_堆头第一位置品牌).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue() * 100);
                    itemKpiData.data.add(f1);
                    itemKpiData.data.add(f2);
                    itemKpiData.data.add(f3);
                    rawLabelsMap.put(rawDataItem.time, itemKpiData);
                }
            }

        } else {//按照地区坐标类型

            // Area mode uses the same three fields.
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

        // One shared emission loop for both modes, in slot order.
        for (Map.Entry<String, KpiData> entryItem : rawLabelsMap.entrySet()) {
            String key = entryItem.getKey();
            KpiData value = entryItem.getValue();
            // Three zeros for a slot without data.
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
