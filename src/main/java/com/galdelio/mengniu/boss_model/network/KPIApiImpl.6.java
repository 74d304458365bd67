package com.galdelio.mengniu.boss_model.network;
import com.galdelio.mengniu.boss_model.entities.ChartData;
import com.galdelio.mengniu.boss_model.entities.KpiData;
import com.galdelio.mengniu.boss_model.entities.PatrolDistributionChartData;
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
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class KPIApiImpl {
    protected static Gson gson;
    private static KpiApi kpiApi;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Requests the per-day SKU averages for one channel and delivers an ErrorInfo whose object is
     * a ChartData with one MN/YL pair per day from time_begin to time_end. The request and parsing
     * run on the io scheduler, and the observer is called on the Android main thread.
     */
    public void getSkuCountByTime(
            String channel,
            String bigRegion, String provinceRegion,
            String taskId, long time_begin, long time_end,
            Observer<ErrorInfo> subscribe) {
        Observable<JsonObject> observable = null;
        // A null channel throws NullPointerException from the String switch. An unknown channel
        // leaves observable null and fails just below.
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

        if (observable == null) {
            // This is thrown synchronously to the caller, before anything is subscribed, so the
            // observer sees neither onNext nor onError.
            throw new RuntimeException("getSkuCountByArea 渠道不存在！！！");
        }

        observable
                .map(jsonObject -> {
                    ErrorInfo<ChartData> result = new ErrorInfo<>();
                    // A response carrying "err" is turned into an ErrorInfo built from that
                    // object, and no chart is built.
                    if (jsonObject.has("err")) {
                        JsonObject errObj = jsonObject.getAsJsonObject("err");
                        result = gson.fromJson(errObj, ErrorInfo.class);
                    } else {
                        JsonArray jsonArray = jsonObject.getAsJsonArray("chart_data");
                        Type typeOfSrc = new TypeToken<List<PatrolDistributionChartData>>() {
                        }.getType();
                        List<PatrolDistributionChartData> patrolDistributionChartDataList = SSZQNetWork.getGson().fromJson(jsonArray.toString(), typeOfSrc);
                        ChartData chartData = new ChartData();
                        chartData.isUnPercentage = true;

                        // The order of these labels must match the order of the values added to
                        // each KpiData: MN first, then YL.
                        chartData.stackLabels = new String[]{"MN", "YL"};

                        // LinkedHashMap keeps the order in which keys were first inserted, and a
                        // later put on the same key keeps its slot. That is why the chart labels
                        // stay in day order after server rows fill them in.
                        LinkedHashMap<String, KpiData> kpiDataLinkedHashMap = new LinkedHashMap<>();

                        Date beginDate = new Date(time_begin);
                        Date endDate = new Date(time_end);
                        int deltaTime = TimeUtil.differentDays(beginDate, endDate);

                        kpiDataLinkedHashMap.put(dateFormat.format(beginDate), null);
                        for (int i = 1; i <= deltaTime; i++) {
                            kpiDataLinkedHashMap.put(dateFormat.format(TimeUtil.addDate(beginDate, i)), null);
                        }
                        // If the loop already produced the end day, this put adds no new entry,
                        // because a repeated key keeps its slot. For example, start day D with
                        // deltaTime 2 gives D, D+1, D+2, and then D+2 again.
                        kpiDataLinkedHashMap.put(dateFormat.format(endDate), null);

                        for (int i = 0, n = patrolDistributionChartDataList.size(); i < n; i++) {
                            PatrolDistributionChartData patrolDistributionChartData = patrolDistributionChartDataList.get(i);
                            KpiData kpiData = new KpiData();
                            // Only rows whose time string exactly matches one of the yyyy-MM-dd
                            // day keys are kept. Rows for other times are dropped.
                            if (kpiDataLinkedHashMap.containsKey(patrolDistributionChartData.time)) {
                                switch (channel) {
                                    case "现代":
                                        // Values are rounded half-up to one decimal before being
                                        // cast to float. For example, 3.25 becomes 3.3 and 3.24
                                        // becomes 3.2.
                                        BigDecimal temp = new BigDecimal(patrolDistributionChartData.v2_现代_蒙牛_平均铺货品项数);
                                        float f = (float) temp.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
                                        kpiData.data.add(f);
                                        f = (float) new BigDecimal(patrolDistributionChartData.v2_现代_伊犁_平均铺货品项数).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
                                        kpiData.data.add(f);
                                        break;
                                    case "20店":
                                        f = (float) new BigDecimal(patrolDistributionChartData.v2_20_蒙牛_平均铺货品项数).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
                                        kpiData.data.add(f);
                                        f = (float) new BigDecimal(patrolDistributionChartData.v2_20_伊犁_平均铺货品项数).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
                                        kpiData.data.add(f);
                                        break;
                                    case "MA":
                                        f = (float) new BigDecimal(patrolDistributionChartData.v2_ma_蒙牛_平均铺货品项数).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
                                        kpiData.data.add(f);
                                        f = (float) new BigDecimal(patrolDistributionChartData.v2_ma_伊犁_平均铺货品项数).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
                                        kpiData.data.add(f);
                                        break;
                                }
                                kpiDataLinkedHashMap.put(patrolDistributionChartData.time, kpiData);

                            }

                        }

                        // Replacing the value of a key that is already present is not a structural
                        // change to a LinkedHashMap, so the put below does not cause a
                        // ConcurrentModificationException during this iteration.
                        for (Map.Entry<String, KpiData> entry : kpiDataLinkedHashMap.entrySet()) {
                            String area_name = entry.getKey();
                            KpiData kpiData = entry.getValue();
                            // Days with no server row get two zeros, so every entry has as many
                            // values as stackLabels.
                            if (kpiData == null) {
                                kpiData = new KpiData();
                                kpiData.data.add(0F);
                                kpiData.data.add(0F);
                                kpiDataLinkedHashMap.put(area_name, kpiData);
                            }
                            // Here the key is the formatted day string, despite the variable name.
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
     * Requests SKU figures for one channel and charts them per area, in areaList order, as MN and
     * YL each divided by total_count. The threading is the same as in getSkuCountByTime.
     */
    public void getSkuCountByArea(
            String channel,
            String bigRegion, String provinceRegion,
            String taskId,
            List<String> areaList,
            long time_begin, long time_end, Observer<ErrorInfo> subscribe) {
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
                        chartData.isUnPercentage = true;

                        chartData.stackLabels = new String[]{"MN", "YL"};

                        LinkedHashMap<String, KpiData> kpiDataLinkedHashMap = new LinkedHashMap<>();
                        // areaList fixes both which areas appear and their order. Duplicate names
                        // collapse into one entry. An empty list yields an empty chart, because
                        // every row is then dropped.
                        for (String s : areaList) {
                            kpiDataLinkedHashMap.put(s, null);
                        }

                        for (PatrolDistributionChartData patrolDistributionChartData : patrolDistributionChartDataList) {
                            // Rows for areas not in areaList are discarded.
                            if (kpiDataLinkedHashMap.containsKey(patrolDistributionChartData.area_name)) {
                                KpiData kpiData = new KpiData();
                                // A total_count of zero makes this line throw. RxJava catches an
                                // exception thrown inside map and passes it to the observer's
                                // onError instead of a result.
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
                            // Areas with no server row are charted as two zeros. The map itself is
                            // not updated, because only the chart lists are read afterwards.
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
     * Requests per-person visit counts and charts five channel counts per label. The labels are
     * days when queryType is "day", and otherwise areaList entries followed by any other returned
     * names. The observer is called on the main thread.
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
        kpiApi.personKPIs(SSZQNetWork.getAccessToken(), userRole, queryType,
                "day", time_begin, time_end,
                statistical, bigRegion, provinceRegion,
                marketRegion, area, group)
                .map(jsonObject -> {
                    ErrorInfo<ChartData> result = new ErrorInfo<>();
                    if (jsonObject.has("err")) {
                        JsonObject errObj = jsonObject.getAsJsonObject("err");
                        result = gson.fromJson(errObj, ErrorInfo.class);
                    } else {
                        JsonArray jsonArray = jsonObject.getAsJsonArray("chart_data");
                        java.lang.reflect.Type typeOfSrc = new TypeToken<List<PersonChartData>>() {
                        }.getType();
                        List<PersonChartData> personChartDataList = SSZQNetWork.getGson().fromJson(jsonArray.toString(), typeOfSrc);
                        ChartData chartData = new ChartData();
                        chartData.isUnPercentage = true;

                        // The order of these labels must match the order of the five values added
                        // per row below.
                        chartData.stackLabels = new String[]{"现代", "20店", "MA", "传统", "校园"};

                        LinkedHashMap<String, KpiData> kpiDataLinkedHashMap = new LinkedHashMap<>();

                        // Only "day" builds one label per calendar day between the bounds. Any
                        // other queryType labels by areaList and row names instead, and a null
                        // queryType throws here.
                        if (queryType.equals("day")) {
                            Date beginDate = new Date(time_begin);
                            Date endDate = new Date(time_end);
                            int deltaTime = TimeUtil.differentDays(beginDate, endDate);

                            kpiDataLinkedHashMap.put(dateFormat.format(beginDate), null);
                            for (int i = 1; i <= deltaTime; i++) {
                                kpiDataLinkedHashMap.put(dateFormat.format(TimeUtil.addDate(beginDate, i)), null);
                            }
                            kpiDataLinkedHashMap.put(dateFormat.format(endDate), null);

                            for (int i = 0, n = personChartDataList.size(); i < n; i++) {
                                PersonChartData personChartData = personChartDataList.get(i);
                                KpiData kpiData = new KpiData();
                                int modernData = 0, twentyData = 0, maData = 0, traditionData = 0, schoolData = 0;
                                if (kpiDataLinkedHashMap.containsKey(personChartData.display_name)) {
                                    // If several statistics entries share a channel, the last one
                                    // wins. Channels not listed here are ignored.
                                    for (PersonChartData.Statistics statistics : personChartData.statistics) {
                                        // Switching on a null String throws NullPointerException,
                                        // so entries with no channel are skipped first.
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
                                    kpiDataLinkedHashMap.put(personChartData.display_name, kpiData);

                                }

                            }

                            // Missing days get five zeros, matching the five stack labels.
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
                                    kpiDataLinkedHashMap.put(display_name, kpiData);
                                }
                                chartData.currentLabelList.add(display_name);
                                chartData.kpiDataList.add(kpiData);
                            }
                        } else {
                            if (areaList.size() != 0) {
                                for (String s : areaList) {
                                    kpiDataLinkedHashMap.put(s, null);
                                }
                            }

                            for (PersonChartData personChartData : personChartDataList) {
                                KpiData kpiData = new KpiData();
                                int modernData = 0, twentyData = 0, maData = 0, traditionData = 0, schoolData = 0;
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
                                // In this branch every row is kept, even names that are not in
                                // areaList. Such names are appended after the areaList entries.
                                // All rows with a null display_name share the key "其他", so the
                                // last of them replaces the earlier ones.
                                kpiDataLinkedHashMap.put(personChartData.display_name == null ? "其他" : personChartData.display_name, kpiData);
                            }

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
                                }
                                chartData.currentLabelList.add(display_name);
                                chartData.kpiDataList.add(kpiData);
                            }
                        }

                        // This marks the chart as the person variant. The SKU charts leave type
                        // unset here.
                        chartData.type = "person";
                        result.object = chartData;
                        result.setType("success");
                    }
                    return result;
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscribe);
    }

}
