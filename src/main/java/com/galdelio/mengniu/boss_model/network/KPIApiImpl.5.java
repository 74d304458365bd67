package com.galdelio.mengniu.boss_model.network;
import com.galdelio.mengniu.boss_model.entities.ChartData;
import com.galdelio.mengniu.boss_model.entities.KpiData;
import com.galdelio.mengniu.boss_model.entities.PatrolSalePromotionBarChartData;
import com.galdelio.sszq.common.entities.ErrorInfo;
import com.galdelio.sszq.common.network.SSZQNetWork;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import java.math.BigDecimal;

/**
 * This class builds chart-ready KPI data from API responses and delivers it to the caller through
 * an RxJava Observer.
 */
public class KPIApiImpl {
    /**
     * The API client is static and shared by all instances. getSalePromotionBar dereferences it
     * directly, so it must be assigned before the first call.
     */
    private static KpiApi kpiApi;

    /**
     * The Gson instance is also static and shared, and it is used inside the map step. It must be
     * set before any response arrives.
     */
    protected static Gson gson;

    /**
     * Loads sale promotion bar chart data from the KPI API and builds, for MN and YL,
     * the share (in percent) of counts falling into each of five price bands.
     */
    public void getSalePromotionBar(String bigRegion, String provinceRegion, String promotionTagName, String priceType, String taskId, long startTime, long endTime, Observer<ErrorInfo> subscriber){

        // The request and the mapping below run on the io scheduler, and the subscriber is called
        // back on the Android main thread. All parsing and bucketing therefore stay off the UI
        // thread, and only the finished result reaches it.
        kpiApi.promotionByStrcture(priceType, promotionTagName, "day", startTime, endTime, SSZQNetWork.getAccessToken(), taskId, bigRegion, provinceRegion)
                .map(jsonObject -> {

                    // This object is what the method returns in every case. In the error path it
                    // is replaced by the parsed "err" object, and it is never marked as success
                    // there.
                    ErrorInfo errorInfo = new ErrorInfo<>();
                    // A response that carries an "err" member is treated as a failure even if it
                    // also holds chart fields, so no chart is built for it.
                    if (jsonObject.has("err")){
                        JsonObject errObj = jsonObject.getAsJsonObject("err");
                        // Only the contents of "err" are mapped into ErrorInfo. The rest of the
                        // response is ignored on this path.
                        errorInfo = gson.fromJson(errObj, ErrorInfo.class);
                    } else {
                        // The whole response body is mapped into the bar chart entity. The MN and
                        // YL lists read below come from this mapping, and both are iterated with
                        // enhanced for loops, so both must be present.
                        PatrolSalePromotionBarChartData patrolSalePromotionBarChartData = gson.fromJson(jsonObject, PatrolSalePromotionBarChartData.class);

                        // currentLabelList gets its two legend labels before any series is built.
                        // Their order, MN then YL, must match the order in which the series are
                        // added to kpiDataList.
                        ChartData chartData = new ChartData();
                        // Written as a constant-first equals, so a null priceType selects the
                        // promotional labels here. The branches inside the switch call
                        // priceType.equals directly, though, and those would throw on null.
                        if ("原价".equals(priceType)){
                            chartData.currentLabelList.add("MN零售价");
                            chartData.currentLabelList.add("YL零售价");
                        } else {
                            chartData.currentLabelList.add("MN促销价");
                            chartData.currentLabelList.add("YL促销价");
                        }

                        // promotionTagName must be non-null, because a Java switch on a null
                        // String throws NullPointerException. A tag that matches no case falls
                        // through with only the legend labels set: no stack labels and no series
                        // are assigned, and the result is still marked as success below.
                        switch (promotionTagName) {
                            case "促销_白奶":
                                // Each category has two band layouts. The "原价" branch uses one set
                                // of bounds, and any other priceType uses the second set.
                                if (priceType.equals("原价")) {
                                    // There are five labels, one per band. The first covers prices
                                    // up to and including 2.8, the middle three are half-open
                                    // ranges that include their upper bound, and the last covers
                                    // everything above 3.1.
                                    chartData.stackLabels = new String[]{"2.8-","2.8-2.9", "2.9-3", "3-3.1", "3.1+"};
                                    KpiData kpiDataMN = new KpiData();
                                    KpiData kpiDataYL = new KpiData();

                                    int count_1 = 0;
                                    int count_2 = 0;
                                    int count_3 = 0;
                                    int count_4 = 0;
                                    int count_5 = 0;
                                    int totalCount = 0;
                                    // totalCount sums the total_count of every entry, not the
                                    // number of entries. So each price point is weighted by its
                                    // count, and the shares below are shares of counts.
                                    for (PatrolSalePromotionBarChartData.SalePromotionCount object: patrolSalePromotionBarChartData.MN){
                                        totalCount += object.total_count;
                                        // Each bound is an inclusive upper limit, tested in rising
                                        // order, so a price equal to a bound falls into the lower
                                        // band. A price of exactly 2.8 counts in "2.8-", and 2.85
                                        // counts in "2.8-2.9". Anything above 3.1 lands in the
                                        // last band. Reordering these tests would move boundary
                                        // prices into the wrong band.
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

                                    // The zero guard is needed here, not only for looks. Without
                                    // it, 0/0 in float is NaN, and new BigDecimal(NaN) throws
                                    // NumberFormatException, which would fail the whole map step.
                                    // With it, an empty or all-zero series still yields exactly
                                    // five zero entries, so the series length keeps matching the
                                    // five stack labels.
                                    if (totalCount == 0){
                                        kpiDataMN.data.add(0f);
                                        kpiDataMN.data.add(0f);
                                        kpiDataMN.data.add(0f);
                                        kpiDataMN.data.add(0f);
                                        kpiDataMN.data.add(0f);
                                    } else {
                                        // Each share is a float quotient widened to double,
                                        // rounded half-up to three decimals, then multiplied by
                                        // 100, so it is a percent with one decimal place. For
                                        // example, 1 of 3 gives 0.33333334f, which rounds to 0.333
                                        // and then becomes 33.3. Likewise 2 of 3 gives 0.6666667f,
                                        // then 0.667, then 66.7. Because each band is rounded on
                                        // its own, the five values need not add up to exactly 100.
                                        // Three equal bands of 1/3 give 33.3 + 33.3 + 33.3 = 99.9.
                                        kpiDataMN.data.add((float)(100 * (new BigDecimal((float) count_1 / totalCount).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue())));
                                        kpiDataMN.data.add((float)(100 * (new BigDecimal((float) count_2 / totalCount).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue())));
                                        kpiDataMN.data.add((float)(100 * (new BigDecimal((float) count_3 / totalCount).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue())));
                                        kpiDataMN.data.add((float)(100 * (new BigDecimal((float) count_4 / totalCount).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue())));
                                        kpiDataMN.data.add((float)(100 * (new BigDecimal((float) count_5 / totalCount).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue())));
                                    }

                                    // kpiDataList is filled MN first and YL second, matching the
                                    // order of currentLabelList set above. Swapping the two adds
                                    // would pair each series with the other brand's label.
                                    chartData.kpiDataList.add(kpiDataMN);

                                    // The counters must be cleared before the YL pass. Otherwise
                                    // the YL series would include the MN counts and its shares
                                    // would be computed against the combined total.
                                    count_1 = 0;
                                    count_2 = 0;
                                    count_3 = 0;
                                    count_4 = 0;
                                    count_5 = 0;
                                    totalCount = 0;
                                    // This loop uses the same five bounds as the MN pass, so the
                                    // two series line up band by band under the same stack labels.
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
                                    // After this add the chart holds exactly two series of five
                                    // values each, one per entry in stackLabels.
                                    chartData.kpiDataList.add(kpiDataYL);
                                } else {
                                    // These promotional-price bands are 0.2 wide, from up to 2.0
                                    // to above 2.6, and the bounds are again inclusive at the top.
                                    chartData.stackLabels = new String[]{"2.0-", "2.0-2.2", "2.2-2.4", "2.4-2.6", "2.6+"};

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
                                        // The tests follow the same inclusive, rising order as the
                                        // "原价" branch, just with the promotional-price bounds.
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

                                    // This is the same zero guard and one-decimal percent rounding
                                    // as in the MN branch above.
                                    if (totalCount == 0){
                                        kpiDataMN.data.add(0f);
                                        kpiDataMN.data.add(0f);
                                        kpiDataMN.data.add(0f);
                                        kpiDataMN.data.add(0f);
                                        kpiDataMN.data.add(0f);
                                    } else {
                                        kpiDataMN.data.add((float)(100 * (new BigDecimal((float) count_1 / totalCount).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue())));
                                        kpiDataMN.data.add((float)(100 * (new BigDecimal((float) count_2 / totalCount).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue())));
                                        kpiDataMN.data.add((float)(100 * (new BigDecimal((float) count_3 / totalCount).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue())));
                                        kpiDataMN.data.add((float)(100 * (new BigDecimal((float) count_4 / totalCount).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue())));
                                        kpiDataMN.data.add((float)(100 * (new BigDecimal((float) count_5 / totalCount).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue())));
                                    }

                                    // MN is added first here as well, keeping the series order
                                    // aligned with the legend labels.
                                    chartData.kpiDataList.add(kpiDataMN);

                                    // The reset is needed for the same reason as before, so the YL
                                    // totals start from zero.
                                    count_1 = 0;
                                    count_2 = 0;
                                    count_3 = 0;
                                    count_4 = 0;
                                    count_5 = 0;
                                    totalCount = 0;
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
                                    chartData.kpiDataList.add(kpiDataYL);
                                }



                                break;
                            // This case has the same structure as "促销_白奶". Only the band bounds
                            // differ, and they are one unit wide here.
                            case "促销_高端":
                                if (priceType.equals("原价")) {
                                    // Prices up to 64 go in the first band, and prices above 67 go
                                    // in the last.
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
                                        // Whole-number bounds are compared the same inclusive way.
                                        // A price of exactly 65 goes into "64-65".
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

                                    // (float)0 and 0f are the same value, so this guard matches
                                    // the zero guards in the other branches.
                                    if (totalCount == 0){
                                        kpiDataMN.data.add((float)0);
                                        kpiDataMN.data.add((float)0);
                                        kpiDataMN.data.add((float)0);
                                        kpiDataMN.data.add((float)0);
                                        kpiDataMN.data.add((float)0);
                                    } else {
                                        kpiDataMN.data.add((float)(100 * (new BigDecimal((float) count_1 / totalCount).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue())));
                                        kpiDataMN.data.add((float)(100 * (new BigDecimal((float) count_2 / totalCount).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue())));
                                        kpiDataMN.data.add((float)(100 * (new BigDecimal((float) count_3 / totalCount).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue())));
                                        kpiDataMN.data.add((float)(100 * (new BigDecimal((float) count_4 / totalCount).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue())));
                                        kpiDataMN.data.add((float)(100 * (new BigDecimal((float) count_5 / totalCount).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue())));
                                    }
                                    chartData.kpiDataList.add(kpiDataMN);

                                    count_1 = 0;
                                    count_2 = 0;
                                    count_3 = 0;
                                    count_4 = 0;
                                    count_5 = 0;
                                    totalCount = 0;
                                    for (PatrolSalePromotionBarChartData.SalePromotionCount object: patrolSalePromotionBarChartData.YL){
                                        totalCount += object.total_count;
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
                                    // The promotional bands for this category are four units wide,
                                    // from up to 50 to above 62.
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
                                        // A price of exactly 54 goes into "50-54", not "54-58".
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
                                        kpiDataMN.data.add((float)(100 * (new BigDecimal((float) count_1 / totalCount).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue())));
                                        kpiDataMN.data.add((float)(100 * (new BigDecimal((float) count_2 / totalCount).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue())));
                                        kpiDataMN.data.add((float)(100 * (new BigDecimal((float) count_3 / totalCount).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue())));
                                        kpiDataMN.data.add((float)(100 * (new BigDecimal((float) count_4 / totalCount).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue())));
                                        kpiDataMN.data.add((float)(100 * (new BigDecimal((float) count_5 / totalCount).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue())));
                                    }

                                    chartData.kpiDataList.add(kpiDataMN);

                                    count_1 = 0;
                                    count_2 = 0;
                                    count_3 = 0;
                                    count_4 = 0;
                                    count_5 = 0;
                                    totalCount = 0;
                                    for (PatrolSalePromotionBarChartData.SalePromotionCount object: patrolSalePromotionBarChartData.YL){
                                        totalCount += object.total_count;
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
                                break;
                            // This case follows the same pattern again: MN then YL, with five
                            // inclusive bands for each price type.
                            case "促销_常温酸":
                                if (priceType.equals("原价")) {
                                    // These bands are one unit wide. Prices up to 65 go first, and
                                    // prices above 68 go last.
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
                                        // These are the same bounds as the stack labels. Changing
                                        // one without the other would mislabel the bars.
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

                                    if (totalCount == 0){
                                        kpiDataMN.data.add(0f);
                                        kpiDataMN.data.add(0f);
                                        kpiDataMN.data.add(0f);
                                        kpiDataMN.data.add(0f);
                                        kpiDataMN.data.add(0f);
                                    } else {
                                        kpiDataMN.data.add((float)(100 * (new BigDecimal((float) count_1 / totalCount).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue())));
                                        kpiDataMN.data.add((float)(100 * (new BigDecimal((float) count_2 / totalCount).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue())));
                                        kpiDataMN.data.add((float)(100 * (new BigDecimal((float) count_3 / totalCount).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue())));
                                        kpiDataMN.data.add((float)(100 * (new BigDecimal((float) count_4 / totalCount).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue())));
                                        kpiDataMN.data.add((float)(100 * (new BigDecimal((float) count_5 / totalCount).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue())));
                                    }

                                    chartData.kpiDataList.add(kpiDataMN);

                                    count_1 = 0;
                                    count_2 = 0;
                                    count_3 = 0;
                                    count_4 = 0;
                                    count_5 = 0;
                                    totalCount = 0;
                                    for (PatrolSalePromotionBarChartData.SalePromotionCount object: patrolSalePromotionBarChartData.YL){
                                        totalCount += object.total_count;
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
                                    // The promotional bands for this category are four units wide,
                                    // from up to 48 to above 60.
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
                                        // A price of exactly 52 goes into "48-52".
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
                                        kpiDataMN.data.add((float)(100 * (new BigDecimal((float) count_1 / totalCount).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue())));
                                        kpiDataMN.data.add((float)(100 * (new BigDecimal((float) count_2 / totalCount).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue())));
                                        kpiDataMN.data.add((float)(100 * (new BigDecimal((float) count_3 / totalCount).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue())));
                                        kpiDataMN.data.add((float)(100 * (new BigDecimal((float) count_4 / totalCount).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue())));
                                        kpiDataMN.data.add((float)(100 * (new BigDecimal((float) count_5 / totalCount).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue())));
                                    }

                                    chartData.kpiDataList.add(kpiDataMN);

                                    count_1 = 0;
                                    count_2 = 0;
                                    count_3 = 0;
                                    count_4 = 0;
                                    count_5 = 0;
                                    totalCount = 0;
                                    for (PatrolSalePromotionBarChartData.SalePromotionCount object: patrolSalePromotionBarChartData.YL){
                                        totalCount += object.total_count;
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
                                break;
                        }




                        // The chart is attached only on the success path. Callers get a ChartData
                        // in object when no "err" member was present, including when the tag
                        // matched no case.
                        errorInfo.object = chartData;
                        // The success type is set only here. An error ErrorInfo keeps whatever
                        // type the parsed "err" object carried.
                        errorInfo.setType("success");
                    }
                    // The map step always emits exactly one ErrorInfo per response, whether it is
                    // a success or an error, so the subscriber never needs to handle an empty
                    // result from this step.
                    return errorInfo;
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);

    }
}
