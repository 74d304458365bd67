package com.galdelio.mengniu.boss_model.network;
import com.galdelio.mengniu.boss_model.entities.CNYChartData;
import com.galdelio.mengniu.boss_model.entities.ChartData;
import com.galdelio.mengniu.boss_model.entities.KpiData;
import com.galdelio.mengniu.boss_model.entities.PatrolMAFCLQualifiedRateChartData;
import com.galdelio.mengniu.boss_model.entities.PatrolSalePromotionPieChartData;
import com.galdelio.mengniu.boss_model.entities.PatrolTwentyFCLQualifiedRateChartData;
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

import java.io.IOException;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Turns KPI responses into ChartData for the boss charts. Every method follows the same shape: the
 * request and the mapping run on an io scheduler, the Observer is called on the Android main
 * thread, and an exception thrown inside map reaches onError instead of producing an ErrorInfo.
 */
public class KPIApiImpl {

    private static KpiApi kpiApi;

    /**
     * Builds the day keys that are matched against each row's time field, so both must use the
     * same yyyy-MM-dd text. It formats in the device's default time zone.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");


    /**
     * Parses the "err" object and the pie groups. The chart_data arrays use SSZQNetWork.getGson()
     * instead, so the two may be configured differently.
     */
    protected static Gson gson;

    /**
     * Builds one four-part stacked bar per area in areaNameList, in that list's order. The server
     * is always asked for "day" granularity.
     */
    public void getCNYZuoByArea(String big_region, String province_region, String peroid_name, List<String> areaNameList, long beginTime, long endTime, Observer<ErrorInfo> subscriber) {
        kpiApi.CNYByArea("day", beginTime, endTime, SSZQNetWork.getAccessToken(), peroid_name, big_region, province_region)
                .map(new Function<JsonObject, ErrorInfo>() {
                    @Override
                    public ErrorInfo apply(JsonObject jsonObject) throws IOException {
                        ErrorInfo errorInfo = new ErrorInfo<>();
                        // On an error payload the parsed ErrorInfo is returned as it stands. Its
                        // type is never set to "success" and object holds no ChartData, which is
                        // how the subscriber can tell the two outcomes apart.
                        if(jsonObject.has("err")) {
                            JsonObject errObj = jsonObject.getAsJsonObject("err");
                            ErrorInfo<JsonObject> errInfo = gson.fromJson(errObj, ErrorInfo.class);
                            errorInfo = errInfo;
                        } else {
                            // If chart_data is absent this is null and the toString call throws,
                            // so the stream ends in onError.
                            JsonArray jsonArray = jsonObject.getAsJsonArray("chart_data");
                            Type type = new TypeToken<List<CNYChartData>>() {
                            }.getType();
                            List<CNYChartData> list = SSZQNetWork.getGson().fromJson(jsonArray.toString(), type);


                            ChartData chartData = new ChartData();
                            // The label order must match the order in which the four values are
                            // added to dataList below.
                            String[] stackLabels = {"基础品牌形象达标", "年货大街形象达标", "特仑苏形象达标", "纯甄形象达标"};
                            chartData.stackLabels = stackLabels;
                            // Seeding the map from areaNameList fixes the bar order and the set of
                            // bars. Duplicate names collapse into one entry, and an empty list
                            // yields an empty chart.
                            LinkedHashMap<String, KpiData> map = new LinkedHashMap<>();
                            for (String areaName : areaNameList
                                    ) {
                                map.put(areaName, null);
                            }
                            for (CNYChartData cnyChartData : list) {
                                // Rows for areas not in areaNameList are dropped. If the response
                                // repeats an area, the last row wins.
                                if (map.containsKey(cnyChartData.area_name)) {
                                    List<Float> dataList = new ArrayList<>();
                                    BigDecimal base = new BigDecimal(cnyChartData.v2_专项_CNY_蒙牛_基础品牌_形象达标);
                                    // Rounds the ratio to three places and then scales it to a
                                    // percent with one decimal: 0.12345 becomes 0.123, then 12.3.
                                    // The double product may carry float noise before the cast.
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
                                    // Replaces the list KpiData starts with, so the values appear
                                    // exactly in label order.
                                    data.data = dataList;
                                    map.put(cnyChartData.area_name, data);
                                }
                            }

                            for (Map.Entry<String, KpiData> entry : map.entrySet()
                                    ) {
                                String areaName = entry.getKey();
                                KpiData data = entry.getValue();
                                // Areas with no row still get a bar. The four zeros keep the value
                                // count equal to the four stack labels.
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
     * Builds one bar per calendar day from beginTime to endTime, with zero for days the response
     * leaves out.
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
                            JsonArray jsonArray = jsonObject.getAsJsonArray("chart_data");
                            Type type = new TypeToken<List<PatrolMAFCLQualifiedRateChartData>>() {
                            }.getType();
                            List<PatrolMAFCLQualifiedRateChartData> list = SSZQNetWork.getGson().fromJson(jsonArray.toString(), type);

                            ChartData chartData = new ChartData();
                            // The reference line sits on the same 0 to 100 scale as the scaled
                            // values.
                            chartData.standardLine = 60;
                            String[] stackLabels = {"整箱达标"};
                            chartData.stackLabels = stackLabels;
                            LinkedHashMap<String, KpiData> map = new LinkedHashMap<>();
                            Date beginDate = new Date(beginTime);
                            Date endDate = new Date(endTime);
                            // The day labels are begin, then begin plus 1 through begin plus mDay.
                            // With mDay of 2 that gives three keys.
                            int mDay = TimeUtil.differentDays(beginDate, endDate);
                            map.put(dateFormat.format(beginDate), null);
                            for (int i = 1; i <= mDay; i++) {
                                Date date = TimeUtil.addDate(beginDate, i);
                                map.put(dateFormat.format(date), null);
                            }
                            // Adds endDate's label only when it is not already present. Putting an
                            // existing key keeps that key's first position, so the order stays
                            // chronological.
                            map.put(dateFormat.format(endDate), null);
                            int size = list.size();
                            for (int i = 0; i < size; i++) {
                                PatrolMAFCLQualifiedRateChartData maData = list.get(i);
                                // Rows whose time is not one of the generated day strings are
                                // ignored.
                                if (map.containsKey(maData.time)) {
                                    BigDecimal base = new BigDecimal(maData.v2_ma_蒙牛_总_陈列达标);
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
                                if (data == null) {
                                    data = new KpiData();
                                    data.data.add(0f);
                                    // Replacing the value of an existing key is not a structural
                                    // change, so this does not break the entrySet iteration.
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
     * Same single-series variant as the by-area CNY chart, with one value per area and a 60
     * reference line.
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
                        JsonArray jsonArray = jsonObject.getAsJsonArray("chart_data");
                        Type type = new TypeToken<List<PatrolMAFCLQualifiedRateChartData>>() {
                        }.getType();
                        List<PatrolMAFCLQualifiedRateChartData> list = SSZQNetWork.getGson().fromJson(jsonArray.toString(), type);


                        ChartData chartData = new ChartData();
                        chartData.standardLine = 60;
                        String[] stackLabels = {"整箱达标"};
                        chartData.stackLabels = stackLabels;
                        LinkedHashMap<String, KpiData> map = new LinkedHashMap<>();
                        for (String areaName : areaNameList
                                ) {
                            map.put(areaName, null);
                        }
                        // Rows for areas outside areaNameList are skipped, and for a repeated area
                        // the last row wins.
                        for (PatrolMAFCLQualifiedRateChartData niuData : list) {
                            if (map.containsKey(niuData.area_name)) {
                                List<Float> dataList = new ArrayList<>();
                                BigDecimal base = new BigDecimal(niuData.v2_ma_蒙牛_总_陈列达标);
                                // Rounds to three places and then multiplies by 100. For example,
                                // 0.6666 becomes 0.667, then 66.7.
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
                            // A missing area still gets a single zero, so every bar has one value
                            // to match the single stack label.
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
     * Works like getMAZhengxiangByTime, but reads the v2_20 ratio from the twenty-series endpoint.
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
                            Type type = new TypeToken<List<PatrolTwentyFCLQualifiedRateChartData>>() {
                            }.getType();
                            List<PatrolTwentyFCLQualifiedRateChartData> list = SSZQNetWork.getGson().fromJson(jsonArray.toString(), type);

                            ChartData chartData = new ChartData();
                            chartData.standardLine = 60;
                            String[] stackLabels = {"整箱达标"};
                            chartData.stackLabels = stackLabels;
                            LinkedHashMap<String, KpiData> map = new LinkedHashMap<>();
                            Date beginDate = new Date(beginTime);
                            Date endDate = new Date(endTime);
                            // The day keys here follow the same rule as in getMAZhengxiangByTime.
                            // A day with no matching row gets 0.
                            int mDay = TimeUtil.differentDays(beginDate, endDate);
                            map.put(dateFormat.format(beginDate), null);
                            for (int i = 1; i <= mDay; i++) {
                                Date date = TimeUtil.addDate(beginDate, i);
                                map.put(dateFormat.format(date), null);
                            }
                            map.put(dateFormat.format(endDate), null);
                            int size = list.size();
                            for (int i = 0; i < size; i++) {
                                PatrolTwentyFCLQualifiedRateChartData maData = list.get(i);
                                if (map.containsKey(maData.time)) {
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
                                if (data == null) {
                                    data = new KpiData();
                                    data.data.add(0f);
                                    // Setting the value of a key that already exists during
                                    // iteration is allowed here, because no key is added or
                                    // removed.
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
     * Works like getMAZhengxiangByArea, but reads the v2_20 ratio from the twenty-series endpoint.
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
                            List<PatrolTwentyFCLQualifiedRateChartData> list = SSZQNetWork.getGson().fromJson(jsonArray.toString(), type);


                            ChartData chartData = new ChartData();
                            chartData.standardLine = 60;
                            String[] stackLabels = {"整箱达标"};
                            chartData.stackLabels = stackLabels;
                            LinkedHashMap<String, KpiData> map = new LinkedHashMap<>();
                            for (String areaName : areaNameList
                                    ) {
                                map.put(areaName, null);
                            }
                            // Only areas listed by the caller are kept. The map's insertion order,
                            // not the response order, decides the bar order.
                            for (PatrolTwentyFCLQualifiedRateChartData niuData : list) {
                                if (map.containsKey(niuData.area_name)) {
                                    List<Float> dataList = new ArrayList<>();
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
        // The promotion type is passed through unchanged as the first request argument. The
        // period, regions and token follow the same order as in the bar requests.
        kpiApi.promotionByPie(type, "day", beginTime, endTime,
                SSZQNetWork.getAccessToken(), peroid_name, big_region, province_region)
                .map(new Function<JsonObject, ErrorInfo>() {
                    @Override
                    public ErrorInfo apply(JsonObject jsonObject) throws IOException {
                        ErrorInfo errorInfo = new ErrorInfo<>();
                        if(jsonObject.has("err")) {
                            JsonObject errObj = jsonObject.getAsJsonObject("err");
                            ErrorInfo<JsonObject> errInfo = gson.fromJson(errObj, ErrorInfo.class);
                            errorInfo = errInfo;
                        } else {
                            // If MN or YL is missing, the parsed data is null and the field reads
                            // below throw, so the stream ends in onError.
                            JsonObject mnObj = jsonObject.getAsJsonObject("MN");
                            JsonObject ylObj = jsonObject.getAsJsonObject("YL");
                            PatrolSalePromotionPieChartData mnData = gson.fromJson(mnObj, PatrolSalePromotionPieChartData.class);
                            PatrolSalePromotionPieChartData ylData = gson.fromJson(ylObj, PatrolSalePromotionPieChartData.class);
                            ChartData chartDataMN = new ChartData();
                            chartDataMN.name = "MN促销形式";
                            ChartData chartDataYL = new ChartData();
                            chartDataYL.name = "YL促销形式";
                            // One array is shared by both charts, so changing it changes both. Its
                            // order must match the order of the pieDataList adds for each group.
                            String[] stackLabels = {"买返减", "产品买赠", "其他", "无活动", "无铺市", "本品买赠", "特价", "礼品买赠"};
                            chartDataMN.stackLabels = stackLabels;
                            chartDataYL.stackLabels = stackLabels;
                            chartDataMN.pieDataList.add(mnData.买返减);
                            chartDataMN.pieDataList.add(mnData.产品买赠);
                            chartDataMN.pieDataList.add(mnData.其他);
                            chartDataMN.pieDataList.add(mnData.无活动);
                            chartDataMN.pieDataList.add(mnData.无铺市);
                            chartDataMN.pieDataList.add(mnData.本品买赠);
                            chartDataMN.pieDataList.add(mnData.特价);
                            chartDataMN.pieDataList.add(mnData.礼品买赠);
                            chartDataYL.pieDataList.add(ylData.买返减);
                            chartDataYL.pieDataList.add(ylData.产品买赠);
                            chartDataYL.pieDataList.add(ylData.其他);
                            chartDataYL.pieDataList.add(ylData.无活动);
                            chartDataYL.pieDataList.add(ylData.无铺市);
                            chartDataYL.pieDataList.add(ylData.本品买赠);
                            chartDataYL.pieDataList.add(ylData.特价);
                            chartDataYL.pieDataList.add(ylData.礼品买赠);

                            // The subscriber receives a LinkedHashMap keyed "MN" then "YL" instead
                            // of a single ChartData.
                            LinkedHashMap<String, ChartData> map = new LinkedHashMap<>();
                            map.put("MN", chartDataMN);
                            map.put("YL", chartDataYL);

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

}
