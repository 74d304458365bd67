/*
 * Shows one KPI as charts, either as a trend over time or compared across the areas under the
 * current filter, and keeps the two results apart. switchDimension sends control to the
 * city-manager path or the patroller path, chosen by an intent flag. Each path draws cached data
 * for the chosen dimension or starts a KPIApiImpl request whose success callback stores the result
 * and draws it. Charts are fragments added once to R.id.fragmentContent and then shown, hidden or
 * refilled. The screening screen returns a new big area and province, which clear the caches so
 * the next draw fetches again.
 */
package com.galdelio.mengniu.boss_model.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.galdelio.mengniu.R;
import com.galdelio.mengniu.boss_model.entities.ChartData;
import com.galdelio.mengniu.boss_model.fragments.BarChartFragment;
import com.galdelio.mengniu.boss_model.fragments.LineChartFragment;
import com.galdelio.mengniu.boss_model.fragments.SalesPromotionFragment;
import com.galdelio.mengniu.boss_model.network.KPIApiImpl;
import com.galdelio.sszq.common.entities.BigRegion;
import com.galdelio.sszq.common.entities.ErrorInfo;
import com.galdelio.sszq.common.network.SSZQObserver;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * Uses state inherited from BaseChartActivity: kpi, the time ranges and calendars for both
 * dimensions, currentDimension, bigRegionList, safePd, fm and the header views. This class only
 * reads that state and never creates it.
 */
public class MarketChartActivity extends BaseChartActivity {
    //巡查员kpi的taskId
    private static final String taskId_xiandai = "5a48439642dccf5c4b1f5479";   //现代
    private static final String taskId_20 = "5a47399642dccf5c4b18a01e";        //20店
    private static final String taskId_ma = "5a4739a4481bd46553cb7191";        //MA
    private static final String taskId_zhuanxiang = "5a5454d58dc12d9e7dd43f43";//当期核心

    /**
     * Both are null for the nationwide view and are set only from the screening result in
     * onActivityResult. A province is only looked up under its big area, so a province without a
     * matching big area yields an empty area list.
     */
    private String currentBigArea, currentProvinceArea;   //当前的大区，省大区
    /**
     * Stays null for city-manager KPIs, and also for patroller KPIs whose channel matches none of
     * the four cases in initVariables.
     */
    private String taskId;          //当前的kpi所属的任务ID，可以标记该kpi是属于哪个渠道的。

    /**
     * Null means "not fetched yet". The switch methods draw a non-null cache without a request,
     * and clearChartData resets both when the area filter changes. On failure nothing is stored,
     * so the next switch to that dimension requests again.
     */
    private ChartData byTimeData, byAreaData;   //按时间走势、按区域的图表数据

    /**
     * Read once from the intent and defaults to false. When true, the taskId mapping, the header
     * hiding and the patroller dispatch are all skipped in favour of the single getBusinessKPIs
     * request.
     */
    private boolean isBusinessKPIs;


    /**
     * Intent extra key that callers set to true to open this screen for a city-manager KPI.
     */
    public static final String IS_BUSINESS_KPIS = "isBusinessKPIs";

    @Override
    public void initVariables() {
        // super runs first because kpi is read right after it, so kpi must be non-null by the time
        // the switch below runs.
        super.initVariables();
        Intent intent = getIntent();
        isBusinessKPIs = intent.getBooleanExtra(IS_BUSINESS_KPIS,false);

        if (!isBusinessKPIs){
            // A Java switch on a String throws NullPointerException if kpi.channel is null. A
            // channel outside these four cases leaves taskId null without an error.
            switch (kpi.channel){
                case "现代":
                    taskId = taskId_xiandai;
                    break;
                case "20店":
                    taskId = taskId_20;
                    break;
                case "MA":
                    taskId = taskId_ma;
                    break;
                case "当期核心":
                    taskId = taskId_zhuanxiang;
                    break;
            }
        }

    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        // Runs the base setup first so tvTitle, tvKPIName and tvPeriodTime exist before they are
        // changed here.
        super.initViews(savedInstanceState);
        tvTitle.setText(kpi.channel);
        if (!isBusinessKPIs){
            // Only patroller promotion KPIs in the 现代 channel reach this. The bottom bar, KPI name
            // and period are hidden, and salesPromotionKPI passes its own title and time string to
            // the promotion fragment instead.
            if (kpi.channel.equals("现代") && kpi.name.contains("促销")) {//需要能特殊处理，都隐藏，
                findViewById(R.id.llBottom).setVisibility(View.GONE);
                tvKPIName.setVisibility(View.GONE);
                tvPeriodTime.setVisibility(View.GONE);
            }
        }

    }

    //从bigRegionList中获取区域列表
    private List<String> getSelectAreaList() {
        // Builds the list of names to compare in the area dimension, one level below the current
        // filter. With a province set, it returns that province's market names. With only a big
        // area, it returns that region's province names. With "所有大区" or no filter, it returns
        // every big region's name. For example, big area "A" with provinces P1 and P2 and no
        // province gives [P1, P2]. A province with null markets gives an empty list.
        List<String> selectList = new ArrayList<>();
        if (currentProvinceArea != null) {
            for (BigRegion bigRegion : bigRegionList) {
                // The break below only leaves the province loop, so the outer loop still checks
                // the remaining big regions.
                if (bigRegion.name.equals(currentBigArea)) {
                    for (BigRegion.ProvinceRegion provinceRegion : bigRegion.province_regions) {
                        if (currentProvinceArea.equals(provinceRegion.name) && provinceRegion.markets != null) {
                            for (BigRegion.ProvinceRegion.Market market : provinceRegion.markets) {
                                selectList.add(market.name);
                            }
                            break;
                        }
                    }
                }
            }
        } else if (currentBigArea != null) {
            // This literal selects every big region, the same result as having no filter at all.
            if ("所有大区".equals(currentBigArea)) {
                for (BigRegion bigRegion : bigRegionList) {
                    selectList.add(bigRegion.name);
                }
            } else {
                for (BigRegion bigRegion : bigRegionList) {
                    if (bigRegion.name.equals(currentBigArea)) {
                        for (BigRegion.ProvinceRegion provinceRegion : bigRegion.province_regions) {
                            selectList.add(provinceRegion.name);
                        }
                        break;
                    }
                }
            }
        } else {
            //全国——所有大区
            for (BigRegion bigRegion : bigRegionList) {
                // Nationwide: compare every big region.
                selectList.add(bigRegion.name);
            }
        }
        return selectList;
    }


    //***********************************巡查员的kpi****************************************////////////

    //堆头资源占有率 按时间走势的线性图，按区域的柱形图
    //按时间获取堆头资源占有率的y坐标
    private void getDuitouLine() {
        // Each fetch method follows the same pattern. It shows the dialog, hands it to the
        // SSZQObserver, stores msg.object into the cache for its dimension and draws it. The time
        // variants send startTimeByTime and endTimeByTime, and the area variants send the area
        // range plus the area list.
        safePd.show();
        KPIApiImpl.getKPIApiImpl().getDuitouLine(currentBigArea, currentProvinceArea, taskId,
                startTimeByTime, endTimeByTime, new SSZQObserver<ChartData>(mActivity, safePd, null) {
                    @Override
                    public void nextSuccess(ErrorInfo<ChartData> msg) {
                        byTimeData = msg.object;
                        // In BarAndLineKPI, time data goes to a line chart and area data to a bar
                        // chart, so this KPI switches chart type with the dimension.
                        BarAndLineKPI(byTimeData);
                    }

                    @Override
                    public void nextFailed(ErrorInfo<ChartData> msg) {

                    }
                });
    }

    //按区域获取堆头资源占有率的y坐标
    private void getDuitouBar() {
        safePd.show();
        // getSelectAreaList is computed when the request is built, so it reflects the filter in
        // effect at that moment.
        KPIApiImpl.getKPIApiImpl().getDuitouBar(currentBigArea, currentProvinceArea, taskId,
                startTimeByArea, endTimeByArea, getSelectAreaList(), new SSZQObserver<ChartData>(mActivity, safePd, null) {
                    @Override
                    public void nextSuccess(ErrorInfo<ChartData> msg) {
                        byAreaData = msg.object;
                        BarAndLineKPI(byAreaData);
                    }

                    @Override
                    public void nextFailed(ErrorInfo<ChartData> msg) {

                    }
                });
    }

    //按时间从后台获取日龄数据-两柱形图
    private void getRilingBarChartDataByTime() {
        // Maps the KPI display name to the request key by dropping the brackets and joining with
        // an underscore: "【日龄】白奶" becomes "日龄_白奶".
        String productKey = null;
        switch (kpi.name) {
            case "【日龄】白奶":
                productKey = "日龄_白奶";
                break;
            case "【日龄】高端":
                productKey = "日龄_高端";
                break;
            case "【日龄】常温酸":
                productKey = "日龄_常温酸";
                break;
        }
        // Any other name returns here, before the dialog is shown, so no request is made and
        // byTimeData stays null.
        if (productKey == null) return;
        safePd.show();
        KPIApiImpl.getKPIApiImpl().getRilingByTime(currentBigArea, currentProvinceArea, taskId,
                startTimeByTime, endTimeByTime, productKey, new SSZQObserver<ChartData>(mActivity, safePd, null) {
                    @Override
                    public void nextSuccess(ErrorInfo<ChartData> msg) {
                        byTimeData = msg.object;
                        // Both 日龄 dimensions draw with twoBarKPI, which keeps a separate bar
                        // fragment per dimension.
                        twoBarKPI(byTimeData);
                    }

                    @Override
                    public void nextFailed(ErrorInfo<ChartData> msg) {

                    }
                });
    }

    //按区域从后台获取日龄数据-两柱形图
    private void getRilingBarChartDataByArea() {
        // Uses the same name-to-key mapping as the time variant.
        String productKey = null;
        switch (kpi.name) {
            case "【日龄】白奶":
                productKey = "日龄_白奶";
                break;
            case "【日龄】高端":
                productKey = "日龄_高端";
                break;
            case "【日龄】常温酸":
                productKey = "日龄_常温酸";
                break;
        }
        safePd.show();
        KPIApiImpl.getKPIApiImpl().getRilingByArea(currentBigArea, currentProvinceArea, taskId, getSelectAreaList(),
                startTimeByArea, endTimeByArea, productKey,
                new SSZQObserver<ChartData>(mActivity, safePd, null) {
                    @Override
                    public void nextSuccess(ErrorInfo<ChartData> msg) {
                        byAreaData = msg.object;
                        twoBarKPI(byAreaData);
                    }

                    @Override
                    public void nextFailed(ErrorInfo<ChartData> msg) {

                    }
                });
    }

    //按时间走势从后台获取现代的ZUO酸奶铺市 数据 （两个线形图）
    private void getModernZuoChartDataByTime() {
        safePd.show();
        // Used for "新品铺市" in the 现代 channel. The result is drawn as line charts, in the
        // time-dimension line fragment.
        KPIApiImpl.getKPIApiImpl().getModernZuoByTime(currentBigArea, currentProvinceArea, taskId,
                startTimeByTime, endTimeByTime,
                new SSZQObserver<ChartData>(mActivity, safePd, null) {
                    @Override
                    public void nextSuccess(ErrorInfo<ChartData> msg) {
                        byTimeData = msg.object;
                        twoLineKPI(byTimeData);
                    }

                    @Override
                    public void nextFailed(ErrorInfo<ChartData> msg) {

                    }
                });
    }

    //按区域从后台获取现代的 ZUO酸奶铺市 数据 （两个线形图）
    private void getModernZuoChartDataByArea() {
        safePd.show();
        // Area counterpart of the 现代 "新品铺市" request; its result fills the area line fragment.
        KPIApiImpl.getKPIApiImpl().getModernZuoByArea(currentBigArea, currentProvinceArea,
                taskId, getSelectAreaList(), startTimeByArea, endTimeByArea,
                new SSZQObserver<ChartData>(mActivity, safePd, null) {
                    @Override
                    public void nextSuccess(ErrorInfo<ChartData> msg) {
                        byAreaData = msg.object;
                        twoLineKPI(byAreaData);
                    }

                    @Override
                    public void nextFailed(ErrorInfo<ChartData> msg) {

                    }
                });
    }

    //***********************************20店的kpi****************************************////////////

    //按区域从后台获取20店ZUO铺市 两线性图数据
    private void get20ZuoChartDataByArea() {
        safePd.show();
        // Used for "新品铺市" in the 20店 channel; same request shape as the 现代 and MA variants, only
        // the API method differs.
        KPIApiImpl.getKPIApiImpl().getTwentyZuoByArea(currentBigArea, currentProvinceArea,
                taskId, getSelectAreaList(), startTimeByArea, endTimeByArea,
                new SSZQObserver<ChartData>(mActivity, safePd, null) {
                    @Override
                    public void nextSuccess(ErrorInfo<ChartData> msg) {
                        byAreaData = msg.object;
                        twoLineKPI(byAreaData);
                    }

                    @Override
                    public void nextFailed(ErrorInfo<ChartData> msg) {

                    }
                });
    }

    //按时间走势从后台获取20店的ZUO铺市 两线性图数据。
    private void get20ZuoChartDataByTime() {
        safePd.show();
        // Time-dimension request for 20店 "新品铺市"; drawn with twoLineKPI like the others in this
        // group.
        KPIApiImpl.getKPIApiImpl().getTwentyZuoByTime(currentBigArea, currentProvinceArea, taskId,
                startTimeByTime, endTimeByTime, new SSZQObserver<ChartData>(mActivity, safePd, null) {
                    @Override
                    public void nextSuccess(ErrorInfo<ChartData> msg) {
                        byTimeData = msg.object;
                        twoLineKPI(byTimeData);
                    }

                    @Override
                    public void nextFailed(ErrorInfo<ChartData> msg) {

                    }
                });
    }

    //***********************************MA的kpi****************************************////////////

    //按区域从后台获取ma的ZUO酸奶铺市 两线性图数据
    private void getMAZuoChartDataByArea() {
        safePd.show();
        // Used for "新品铺市" in the MA channel.
        KPIApiImpl.getKPIApiImpl().getMAZuoByArea(currentBigArea, currentProvinceArea,
                taskId, getSelectAreaList(), startTimeByArea, endTimeByArea,
                new SSZQObserver<ChartData>(mActivity, safePd, null) {
                    @Override
                    public void nextSuccess(ErrorInfo<ChartData> msg) {
                        byAreaData = msg.object;
                        twoLineKPI(byAreaData);
                    }

                    @Override
                    public void nextFailed(ErrorInfo<ChartData> msg) {

                    }
                });
    }

    //按时间走势从后台获取MA的ZUO铺市 两线性图数据。
    private void getMAZuoChartDataByTime() {
        safePd.show();
        KPIApiImpl.getKPIApiImpl().getMAZuoByTime(currentBigArea, currentProvinceArea, taskId,
                startTimeByTime, endTimeByTime, new SSZQObserver<ChartData>(mActivity, safePd, null) {
                    @Override
                    public void nextSuccess(ErrorInfo<ChartData> msg) {
                        byTimeData = msg.object;
                        twoLineKPI(byTimeData);
                    }

                    @Override
                    public void nextFailed(ErrorInfo<ChartData> msg) {

                    }
                });
    }

    //***********************************当期核心的kpi****************************************////////////

    private void getCNYBYArea() {
        // Serves the "当期核心" patroller KPI in the area dimension.
        safePd.show();
        KPIApiImpl.getKPIApiImpl().getCNYZuoByArea(currentBigArea, currentProvinceArea,
                taskId, getSelectAreaList(), startTimeByArea, endTimeByArea,
                new SSZQObserver<ChartData>(mActivity, safePd, null) {
                    @Override
                    public void nextSuccess(ErrorInfo<ChartData> msg) {
                        byAreaData = msg.object;
                        twoLineKPI(byAreaData);
                    }

                    @Override
                    public void nextFailed(ErrorInfo<ChartData> msg) {

                    }
                });
    }

    //按时间走势从后台获取当期核心 两线性图数据。
    private void getCNYBYTime() {
        safePd.show();
        // Time-dimension request for "当期核心". Its taskId comes from the "当期核心" channel mapping in
        // initVariables.
        KPIApiImpl.getKPIApiImpl().getCNYZuoByTime(currentBigArea, currentProvinceArea, taskId,
                startTimeByTime, endTimeByTime,
                new SSZQObserver<ChartData>(mActivity, safePd, null) {
                    @Override
                    public void nextSuccess(ErrorInfo<ChartData> msg) {
                        byTimeData = msg.object;
                        twoLineKPI(byTimeData);
                    }

                    @Override
                    public void nextFailed(ErrorInfo<ChartData> msg) {

                    }
                });
    }


    //***********************************整箱的kpi****************************************////////////

    //按区域获取MA的整箱达标率
    private void getMAzhengxiangByArea() {
        safePd.show();
        // Reached from the "整箱达标" case only when the channel is MA.
        KPIApiImpl.getKPIApiImpl().getMAZhengxiangByArea(currentBigArea, currentProvinceArea, taskId,
                getSelectAreaList(), startTimeByArea, endTimeByArea,
                new SSZQObserver<ChartData>(mActivity, safePd, null) {
                    @Override
                    public void nextSuccess(ErrorInfo<ChartData> msg) {
                        byAreaData = msg.object;
                        twoLineKPI(byAreaData);
                    }

                    @Override
                    public void nextFailed(ErrorInfo<ChartData> msg) {

                    }
                });
    }

    //按时间走势获取MA的整箱达标率
    private void getMAzhengxiangByTime() {
        safePd.show();
        KPIApiImpl.getKPIApiImpl().getMAZhengxiangByTime(currentBigArea, currentProvinceArea, taskId,
                startTimeByTime, endTimeByTime,
                new SSZQObserver<ChartData>(mActivity, safePd, null) {
                    @Override
                    public void nextSuccess(ErrorInfo<ChartData> msg) {
                        byTimeData = msg.object;
                        twoLineKPI(byTimeData);
                    }

                    @Override
                    public void nextFailed(ErrorInfo<ChartData> msg) {

                    }
                });
    }


    //按区域获取20店的整箱达标率
    private void get20zhengxiangByArea() {
        safePd.show();
        // Reached from the "整箱达标" case only when the channel is 20店.
        KPIApiImpl.getKPIApiImpl().get20ZhengxiangByArea(currentBigArea, currentProvinceArea, taskId,
                getSelectAreaList(), startTimeByArea, endTimeByArea,
                new SSZQObserver<ChartData>(mActivity, safePd, null) {
                    @Override
                    public void nextSuccess(ErrorInfo<ChartData> msg) {
                        byAreaData = msg.object;
                        twoLineKPI(byAreaData);
                    }

                    @Override
                    public void nextFailed(ErrorInfo<ChartData> msg) {

                    }
                });
    }

    //按时间走势获取20店的整箱达标率
    private void get20zhengxiangByTime() {
        safePd.show();
        // The time variant for 20店 "整箱达标"; it fills byTimeData and the time line fragment.
        KPIApiImpl.getKPIApiImpl().get20ZhengxiangByTime(currentBigArea, currentProvinceArea,
                taskId, startTimeByTime, endTimeByTime,
                new SSZQObserver<ChartData>(mActivity, safePd, null) {
                    @Override
                    public void nextSuccess(ErrorInfo<ChartData> msg) {
                        byTimeData = msg.object;
                        twoLineKPI(byTimeData);
                    }

                    @Override
                    public void nextFailed(ErrorInfo<ChartData> msg) {

                    }
                });
    }


    //***********************************现代 的促销kpi****************************************////////////


    private ChartData salePie1, salePie2, saleBar1, saleBar2;     //现代促销的四个数据
    /**
     * Set only once all four promotion charts have arrived. It lets a later dimension switch
     * redraw without requesting, and clearChartData resets it.
     */
    private boolean isGotAllSaleData;       //四个数据都回来标志位
    /**
     * Created on the first complete promotion result. Its non-null state also makes clearChartData
     * reset the promotion data instead of the two dimension caches.
     */
    private SalesPromotionFragment salesPromotionFragment;  //现代促销的fragment。


    //获取现代的促销kpi里面的两个饼形图数据
    private void getSalePromotionPieChartData() {
        // Runs in parallel with the two bar requests. Each of the three callbacks calls
        // isGetAllSalePromotionData, and only the last one to arrive finds all four values and
        // draws.
        safePd.show();
        String pieTag = null;
        switch (kpi.name) {
            case "【促销】白奶":
                pieTag = "促销_白奶";
                break;
            case "【促销】高端":
                pieTag = "促销_高端";
                break;
            case "【促销】常温酸":
                pieTag = "促销_常温酸";
                break;
        }
        // A name outside the three cases sends pieTag as null.
        KPIApiImpl.getKPIApiImpl().getSalePromotionPie(currentBigArea, currentProvinceArea, pieTag, taskId,
                startTimeByTime, endTimeByTime, new SSZQObserver<HashMap<String, ChartData>>(mActivity, safePd, null) {
                    @Override
                    public void nextSuccess(ErrorInfo<HashMap<String, ChartData>> msg) {
                        HashMap<String, ChartData> map = msg.object;
                        // The response maps two keys to the two pie charts. A missing key leaves
                        // that value null, and the promotion view is then never drawn.
                        salePie1 = map.get("MN");
                        salePie2 = map.get("YL");
                        isGetAllSalePromotionData();
                    }

                    @Override
                    public void nextFailed(ErrorInfo<HashMap<String, ChartData>> msg) {

                    }
                });
    }

    //获取现代的促销kpi里面的柱形图数据，根据传递的参数priceType确定需要的是原价还是促销价的

    private void getSalePromotionBarChartData(final String priceType) {
        // The pie request has usually shown the dialog already, since both bar requests are
        // started right after it. This check avoids showing it a second time.
        if (!safePd.isShowing()) {
            safePd.show();
        }
        String tag = null;
        switch (kpi.name) {
            case "【促销】白奶":
                tag = "促销_白奶";
                break;
            case "【促销】高端":
                tag = "促销_高端";
                break;
            case "【促销】常温酸":
                tag = "促销_常温酸";
                break;
        }
        KPIApiImpl.getKPIApiImpl().getSalePromotionBar(currentBigArea, currentProvinceArea, tag,
                priceType, taskId, startTimeByTime, endTimeByTime,
                new SSZQObserver<ChartData>(mActivity, safePd, null) {
                    @Override
                    public void nextSuccess(ErrorInfo<ChartData> msg) {
                        ChartData chartData = msg.object;
                        // Only the exact string "原价" fills saleBar1; any other priceType,
                        // including "促销价", fills saleBar2.
                        if (priceType.equals("原价")) {
                            saleBar1 = chartData;
                        } else {
                            saleBar2 = chartData;
                        }
                        isGetAllSalePromotionData();
                    }

                    @Override
                    public void nextFailed(ErrorInfo<ChartData> msg) {

                    }
                });
    }

    //***********************************平均品项铺货数的kpi****************************************////////////

    //按时间走势获取平均品项铺货数的kpi的线性图
    private void getSkuCountByTime() {
        safePd.show();
        // The SKU requests also send kpi.channel, unlike the other patroller requests, which rely
        // on taskId alone.
        KPIApiImpl.getKPIApiImpl().getSkuCountByTime(kpi.channel,currentBigArea, currentProvinceArea, taskId,
                startTimeByTime, endTimeByTime, new SSZQObserver<ChartData>(mActivity, safePd, null) {
                    @Override
                    public void nextSuccess(ErrorInfo<ChartData> msg) {
                        byTimeData = msg.object;
                        twoLineKPI(byTimeData);
                    }

                    @Override
                    public void nextFailed(ErrorInfo<ChartData> msg) {

                    }
                });
    }

    //按区域获取平均品项铺货数的kpi的线性图
    private void getSkuCountByArea() {
        safePd.show();
        // Area variant of the SKU count request, drawn with the area line fragment.
        KPIApiImpl.getKPIApiImpl().getSkuCountByArea(kpi.channel,currentBigArea, currentProvinceArea, taskId, getSelectAreaList(),
                startTimeByArea, endTimeByArea, new SSZQObserver<ChartData>(mActivity, safePd, null) {
                    @Override
                    public void nextSuccess(ErrorInfo<ChartData> msg) {
                        byAreaData = msg.object;
                        twoLineKPI(byAreaData);
                    }

                    @Override
                    public void nextFailed(ErrorInfo<ChartData> msg) {

                    }
                });
    }

    //***********************************公共的方法****************************************////////////

    //判断促销的数据全部获得了，满足了两个饼状图和两个柱状图都不是为空的
    private void isGetAllSalePromotionData() {
        // The three promotion requests can finish in any order. Drawing waits until all four
        // fields are non-null, then dismisses the dialog here rather than leaving it to a single
        // callback.
        if (salePie1 != null && salePie2 != null && saleBar1 != null && saleBar2 != null) {
            isGotAllSaleData = true;
            safePd.dismiss();
            salesPromotionKPI();
        }
    }

    @Override
    protected void switchDimension(int newDimension) {
        // The base handling runs before the dispatch. The two branches below then decide whether
        // to draw cached data or request it.
        super.switchDimension(newDimension);
        if (isBusinessKPIs){
            switchDimensionOfCityManagerKpi(newDimension);
        }else {
            switchDimensionOfPatrollerKpi(newDimension);
        }
    }

    /****************************巡查员的kpi的切换标签时******************************/
    private void switchDimensionOfPatrollerKpi(int newDimension) {
        // Dispatches on the KPI display name. A name not listed here does nothing, so the chart
        // area stays as it was.
        switch (kpi.name) {
            case "堆头资源占有率":
                if (newDimension == DIMENSION_TIME) {
                    if (byTimeData == null) {
                        getDuitouLine();
                    } else {
                        BarAndLineKPI(byTimeData);
                    }
                } else {
                    if (byAreaData == null) {
                        getDuitouBar();
                    } else {
                        BarAndLineKPI(byAreaData);
                    }
                }

                break;
            case "【日龄】白奶":
            case "【日龄】高端":
            case "【日龄】常温酸":
                if (newDimension == DIMENSION_TIME) {
                    if (byTimeData == null) {
                        getRilingBarChartDataByTime();
                    } else {
                        twoBarKPI(byTimeData);
                    }
                } else {
                    if (byAreaData == null) {
                        getRilingBarChartDataByArea();
                    } else {
                        twoBarKPI(byAreaData);
                    }
                }

                break;
            case "【促销】白奶":
            case "【促销】高端":
            case "【促销】常温酸":
                // The promotion view ignores the dimension: the same four charts show in both. All
                // three requests start together the first time, and later switches only redraw.
                if (!isGotAllSaleData) {
                    getSalePromotionPieChartData();
                    getSalePromotionBarChartData("原价");
                    getSalePromotionBarChartData("促销价");
                } else {
                    salesPromotionKPI();
                }
                break;
            case "新品铺市":
                if (newDimension == DIMENSION_TIME) {
                    if (byTimeData == null) {
                        // Only 现代, 20店 and MA have a "新品铺市" request. Any other channel makes no
                        // request and shows nothing.
                        switch (kpi.channel) {
                            case "现代":
                                getModernZuoChartDataByTime();
                                break;
                            case "20店":
                                get20ZuoChartDataByTime();
                                break;
                            case "MA":
                                getMAZuoChartDataByTime();
                                break;
                        }
                    } else {
                        twoLineKPI(byTimeData);
                    }
                } else {
                    if (byAreaData == null) {
                        switch (kpi.channel) {
                            case "现代":
                                getModernZuoChartDataByArea();
                                break;
                            case "20店":
                                get20ZuoChartDataByArea();
                                break;
                            case "MA":
                                getMAZuoChartDataByArea();
                                break;
                        }
                    } else {
                        twoLineKPI(byAreaData);
                    }
                }
                break;
            case "整箱达标":
                if (newDimension == DIMENSION_TIME) {
                    if (byTimeData == null) {
                        // Only 20店 and MA have a "整箱达标" request.
                        if (kpi.channel.equals("20店")) {
                            get20zhengxiangByTime();
                        } else if (kpi.channel.equals("MA")) {
                            getMAzhengxiangByTime();
                        }
                    } else {
                        twoLineKPI(byTimeData);
                    }
                } else {
                    if (byAreaData == null) {
                        if (kpi.channel.equals("20店")) {
                            get20zhengxiangByArea();
                        } else if (kpi.channel.equals("MA")) {
                            getMAzhengxiangByArea();
                        }
                    } else {
                        twoLineKPI(byAreaData);
                    }
                }
                break;
            case "当期核心":
                if (newDimension == DIMENSION_TIME) {
                    if (byTimeData == null) {
                        getCNYBYTime();
                    } else {
                        twoLineKPI(byTimeData);
                    }
                } else {
                    if (byAreaData == null) {
                        getCNYBYArea();
                    } else {
                        twoLineKPI(byAreaData);
                    }
                }

                break;
            case "平均品项铺货数":
                if (newDimension == DIMENSION_TIME) {
                    if (byTimeData == null) {
                        getSkuCountByTime();
                    } else {
                        twoLineKPI(byTimeData);
                    }
                } else {
                    if (byAreaData == null) {
                        getSkuCountByArea();
                    } else {
                        twoLineKPI(byAreaData);
                    }
                }
                break;
        }
    }

    /****************************城市经理的kpi的切换标签时******************************/
    private void switchDimensionOfCityManagerKpi(int newDimension) {
        // A cached result for the requested dimension is redrawn without a request. The two
        // 堆头资源占有率 tags draw as bars and the listed tags as lines. A tag outside both lists draws
        // nothing.
        if (newDimension == DIMENSION_TIME && byTimeData != null) {
            switch (kpi.businessKpiTag) {
                case "v2_大区_现代_堆头资源占有率":
                case "v2_20店MA_陕甘宁青_堆头资源占有率":
                    //堆头资源占有率用两柱形图展示
                    twoBarKPI(byTimeData);
                    break;
                case "v2_大区_现代_任务量完成率":
                case "v2_20店MA_陕甘宁青_任务量完成率":
                case "v2_大区_现代_单店销量比":
                case "v2_大区_现代_铺货品项":
                case "v2_大区_现代_白奶日龄":
                case "v2_大区_现代_高端奶日龄":
                case "v2_大区_现代_常温酸日龄":
                case "v2_大区_现代_白奶促销力度":
                case "v2_大区_现代_高端奶促销力度":
                case "v2_大区_现代_常温酸促销力度":
                case "v2_20店MA_陕甘宁青_品牌铺市率":
                case "v2_20店MA_陕甘宁青_4品铺市达标":
                case "v2_20店MA_陕甘宁青_ZUO酸奶铺市":
                case "v2_20店MA_陕甘宁青_整箱达标率":
                case "v2_20店MA_陕甘宁青_平均铺货品项数":
                case "v2_20店MA_陕甘宁青_整箱第一位置品牌":
                case "v2_20店MA_陕甘宁青_堆头第一位置品牌":
                    //其余kpi用两线性图展示
                    twoLineKPI(byTimeData);
                    break;
            }
        } else if (newDimension == DIMENSION_AREA && byAreaData != null) {
            // Same tag-to-chart mapping as the time branch, applied to the cached area data.
            switch (kpi.businessKpiTag) {
                case "v2_大区_现代_堆头资源占有率":
                case "v2_20店MA_陕甘宁青_堆头资源占有率":
                    //堆头资源占有率用两柱形图展示
                    twoBarKPI(byAreaData);
                    break;
                case "v2_大区_现代_任务量完成率":
                case "v2_20店MA_陕甘宁青_任务量完成率":
                case "v2_大区_现代_单店销量比":
                case "v2_大区_现代_铺货品项":
                case "v2_大区_现代_白奶日龄":
                case "v2_大区_现代_高端奶日龄":
                case "v2_大区_现代_常温酸日龄":
                case "v2_大区_现代_白奶促销力度":
                case "v2_大区_现代_高端奶促销力度":
                case "v2_大区_现代_常温酸促销力度":
                case "v2_20店MA_陕甘宁青_品牌铺市率":
                case "v2_20店MA_陕甘宁青_4品铺市达标":
                case "v2_20店MA_陕甘宁青_ZUO酸奶铺市":
                case "v2_20店MA_陕甘宁青_整箱达标率":
                case "v2_20店MA_陕甘宁青_平均铺货品项数":
                case "v2_20店MA_陕甘宁青_整箱第一位置品牌":
                case "v2_20店MA_陕甘宁青_堆头第一位置品牌":
                    //其余kpi用两线性图展示
                    twoLineKPI(byAreaData);
                    break;
            }
        } else {
            // A single request serves both dimensions. The start and end times follow the
            // dimension, and the area list is sent only for the area dimension, with null for the
            // time dimension.
            final boolean isByTime = newDimension == DIMENSION_TIME;

            safePd.show();
            KPIApiImpl.getKPIApiImpl().getBusinessKPIs(isByTime,
                    kpi.businessKpiTag,
                    kpi.channel,
                    isByTime ? startTimeByTime : startTimeByArea,
                    isByTime ? endTimeByTime : endTimeByArea, currentBigArea,currentProvinceArea,
                    isByTime ? null : getSelectAreaList(),
                    new SSZQObserver<ChartData>(mActivity, safePd, null) {
                        @Override
                        public void nextSuccess(ErrorInfo<ChartData> msg) {
                            // The cache is chosen by isByTime, fixed when the request was made,
                            // not by the dimension current when the response arrives.
                            if (isByTime) {
                                byTimeData = msg.object;
                            } else {
                                byAreaData = msg.object;
                            }
                            switch (kpi.businessKpiTag) {
                                case "v2_大区_现代_堆头资源占有率":
                                case "v2_20店MA_陕甘宁青_堆头资源占有率":
                                    //堆头资源占有率用两柱形图展示
                                    twoBarKPI(isByTime ? byTimeData : byAreaData);
                                    break;
                                case "v2_大区_现代_任务量完成率":
                                case "v2_20店MA_陕甘宁青_任务量完成率":
                                case "v2_大区_现代_单店销量比":
                                case "v2_大区_现代_铺货品项":
                                case "v2_大区_现代_白奶日龄":
                                case "v2_大区_现代_高端奶日龄":
                                case "v2_大区_现代_常温酸日龄":
                                case "v2_大区_现代_白奶促销力度":
                                case "v2_大区_现代_高端奶促销力度":
                                case "v2_大区_现代_常温酸促销力度":
                                case "v2_20店MA_陕甘宁青_品牌铺市率":
                                case "v2_20店MA_陕甘宁青_4品铺市达标":
                                case "v2_20店MA_陕甘宁青_ZUO酸奶铺市":
                                case "v2_20店MA_陕甘宁青_整箱达标率":
                                case "v2_20店MA_陕甘宁青_平均铺货品项数":
                                case "v2_20店MA_陕甘宁青_整箱第一位置品牌":
                                case "v2_20店MA_陕甘宁青_堆头第一位置品牌":
                                    //其余kpi用两线性图展示
                                    twoLineKPI(isByTime ? byTimeData : byAreaData);
                                    break;
                            }
                        }

                        @Override
                        public void nextFailed(ErrorInfo<ChartData> msg) {

                        }
                    });
        }

    }

    @Override
    protected void toScreening() {
        // Passes the range of the dimension now shown, so the screening screen opens with the
        // range the user is looking at.
        Intent intent = new Intent(mContext, MarketScreeningActivity.class);
        if (currentDimension == DIMENSION_TIME) {
            intent.putExtra("start_time", startTimeByTime);
            intent.putExtra("end_time", endTimeByTime);
        } else {
            intent.putExtra("start_time", startTimeByArea);
            intent.putExtra("end_time", endTimeByArea);
        }
        intent.putExtra("dimension", dimension);
        intent.putExtra("big_area", currentBigArea);
        intent.putExtra("province_area", currentProvinceArea);
        // Request code 100 is the one onActivityResult checks before reading the new big area and
        // province.
        startActivityForResult(intent, 100);
    }

    //堆头资源占有率按时间走势显示线性图，按区域显示柱形图，显示数据随着维度切换
    private LineChartFragment lineChartFragment0;
    /**
     * Shared by BarAndLineKPI, as the area bar chart, and twoBarKPI, as the time bar chart.
     * lineChartFragment0 is likewise shared with twoLineKPI as the time line chart.
     */
    private BarChartFragment barChartFragment0;

    //按时间走势显示线性图，按区域显示柱形图
    private void BarAndLineKPI(ChartData data) {
        // Fast path: if the fragment for the current dimension is already visible, it is refilled
        // in place and no transaction is built.
        if (currentDimension == DIMENSION_TIME && lineChartFragment0 != null && !lineChartFragment0.isHidden()) {
            lineChartFragment0.initLineChart(data);
            return;
        } else if (currentDimension == DIMENSION_AREA && barChartFragment0 != null && !barChartFragment0.isHidden()) {
            barChartFragment0.initBarChart(data);
            return;
        }
        FragmentTransaction ft = fm.beginTransaction();
        Bundle b = new Bundle();
        if (currentDimension == DIMENSION_TIME) {
            // On first use the fragment gets its data through arguments under "chart_data" before
            // it is added. Later calls refill the existing instance with initLineChart instead of
            // adding it again.
            if (lineChartFragment0 == null) {
                lineChartFragment0 = new LineChartFragment();
                b.putParcelable("chart_data", data);
                lineChartFragment0.setArguments(b);
                ft.add(R.id.fragmentContent, lineChartFragment0);
            } else {
                lineChartFragment0.initLineChart(data);
            }
            if (barChartFragment0 != null) {
                // The other dimension's fragment is hidden rather than removed, so it keeps its
                // state and can be shown again without being rebuilt.
                ft.hide(barChartFragment0);
            }
            ft.show(lineChartFragment0);
        } else {
            if (barChartFragment0 == null) {
                barChartFragment0 = new BarChartFragment();
                b.putParcelable("chart_data", data);
                barChartFragment0.setArguments(b);
                ft.add(R.id.fragmentContent, barChartFragment0);
            } else {
                barChartFragment0.initBarChart(data);
            }
            if (lineChartFragment0 != null) {
                ft.hide(lineChartFragment0);
            }
            ft.show(barChartFragment0);
        }
        // commitAllowingStateLoss does not throw if the activity state has already been saved, as
        // can happen when a network callback arrives late. The change is then lost if the activity
        // is restored.
        ft.commitAllowingStateLoss();
    }


    /**
     * Bar chart for the area dimension in twoBarKPI; barChartFragment0 serves the time dimension.
     */
    private BarChartFragment barChartFragment1;

    /**
     * Draws bar-chart KPIs with one bar fragment per dimension, following the same show, hide and
     * refill steps as BarAndLineKPI.
     */
    private void twoBarKPI(ChartData data) {
        if (currentDimension == DIMENSION_TIME && barChartFragment0 != null && !barChartFragment0.isHidden()) {
            barChartFragment0.initBarChart(data);
            return;
        } else if (currentDimension == DIMENSION_AREA && barChartFragment1 != null && !barChartFragment1.isHidden()) {
            barChartFragment1.initBarChart(data);
            return;
        }
        FragmentTransaction ft = fm.beginTransaction();
        Bundle b = new Bundle();
        // The data is put into the bundle here, so new fragments in both branches get it as their
        // arguments.
        b.putParcelable("chart_data", data);
        if (currentDimension == DIMENSION_TIME) {
            if (barChartFragment0 == null) {
                barChartFragment0 = new BarChartFragment();
                b.putParcelable("chart_data", data);
                barChartFragment0.setArguments(b);
                ft.add(R.id.fragmentContent, barChartFragment0);
            } else {
                barChartFragment0.initBarChart(data);
            }
            if (barChartFragment1 != null) {
                ft.hide(barChartFragment1);
            }
            ft.show(barChartFragment0);
        } else {
            if (barChartFragment1 == null) {
                barChartFragment1 = new BarChartFragment();
                b.putParcelable("chart_data", data);
                barChartFragment1.setArguments(b);
                ft.add(R.id.fragmentContent, barChartFragment1);
            } else {
                barChartFragment1.initBarChart(data);
            }
            if (barChartFragment0 != null) {
                ft.hide(barChartFragment0);
            }
            ft.show(barChartFragment1);
        }
        ft.commitAllowingStateLoss();
    }

    private void salesPromotionKPI() {
        // The promotion view is locked to portrait whenever it is drawn.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // A visible promotion fragment gets all four charts refilled, and its time text is copied
        // from the header's period view.
        if (salesPromotionFragment != null && !salesPromotionFragment.isHidden()) {
            salesPromotionFragment.initPieChart1(salePie1);
            salesPromotionFragment.initPieChart2(salePie2);
            salesPromotionFragment.initBarChart1(saleBar1);
            salesPromotionFragment.initBarChart2(saleBar2);
            salesPromotionFragment.setTime(tvPeriodTime.getText().toString());
        } else {
            FragmentTransaction ft = fm.beginTransaction();
            if (salesPromotionFragment == null) {
                salesPromotionFragment = new SalesPromotionFragment();
                Bundle bundle = new Bundle();
                bundle.putParcelable("pie_chart_data_1", salePie1);
                bundle.putParcelable("pie_chart_data_2", salePie2);
                bundle.putParcelable("bar_chart_data_1", saleBar1);
                bundle.putParcelable("bar_chart_data_2", saleBar2);
                StringBuilder sb = new StringBuilder();
                // Calendar.MONTH is zero-based, hence the +1; month index 0 becomes "1". The
                // result has the form year.month.day-year.month.day for the start and end of the
                // time range.
                sb.append(startCalByTime.get(Calendar.YEAR)).append(".").append(startCalByTime.get(Calendar.MONTH) + 1)
                        .append(".").append(startCalByTime.get(Calendar.DAY_OF_MONTH)).append("-")
                        .append(endCalByTime.get(Calendar.YEAR)).append(".").append(endCalByTime.get(Calendar.MONTH) + 1)
                        .append(".").append(endCalByTime.get(Calendar.DAY_OF_MONTH));
                // The title is the KPI name without its 【 and 】 brackets: "【促销】白奶" becomes "促销白奶".
                bundle.putString("title", kpi.name.replace("【", "").replace("】", ""));
                bundle.putString("time", sb.toString());
                sb.setLength(0);
                salesPromotionFragment.setArguments(bundle);
                ft.add(R.id.fragmentContent, salesPromotionFragment);
            }

            // An existing but hidden promotion fragment is shown again here without being
            // refilled.
            ft.show(salesPromotionFragment);
            ft.commitAllowingStateLoss();

        }
    }

    /**
     * Line chart for the area dimension in twoLineKPI; lineChartFragment0 serves the time
     * dimension.
     */
    private LineChartFragment lineChartFragment1;

    /**
     * Draws line-chart KPIs with one line fragment per dimension. Most patroller and city-manager
     * KPIs come through here.
     */
    private void twoLineKPI(ChartData data) {
        if (currentDimension == DIMENSION_TIME && lineChartFragment0 != null && !lineChartFragment0.isHidden()) {
            lineChartFragment0.initLineChart(data);
            return;
        } else if (currentDimension == DIMENSION_AREA && lineChartFragment1 != null && !lineChartFragment1.isHidden()) {
            lineChartFragment1.initLineChart(data);
            return;
        }
        FragmentTransaction ft = fm.beginTransaction();
        Bundle b = new Bundle();
        b.putParcelable("chart_data", data);
        if (currentDimension == DIMENSION_TIME) {
            if (lineChartFragment0 == null) {
                lineChartFragment0 = new LineChartFragment();
                b.putParcelable("chart_data", data);
                lineChartFragment0.setArguments(b);
                ft.add(R.id.fragmentContent, lineChartFragment0);
            } else {
                lineChartFragment0.initLineChart(data);
            }
            if (lineChartFragment1 != null) {
                ft.hide(lineChartFragment1);
            }
            ft.show(lineChartFragment0);
        } else {
            if (lineChartFragment1 == null) {
                lineChartFragment1 = new LineChartFragment();
                b.putParcelable("chart_data", data);
                lineChartFragment1.setArguments(b);
                ft.add(R.id.fragmentContent, lineChartFragment1);
            } else {
                lineChartFragment1.initLineChart(data);
            }
            if (lineChartFragment0 != null) {
                ft.hide(lineChartFragment0);
            }
            ft.show(lineChartFragment1);
        }
        ft.commitAllowingStateLoss();
    }

    /**
     * Drops cached results so the next draw requests data for the new filter. Once a promotion
     * fragment exists, only the promotion fields are reset and the two dimension caches are left
     * as they are.
     */
    private void clearChartData() {
        if (salesPromotionFragment != null) {
            salePie1 = null;
            salePie2 = null;
            saleBar1 = null;
            saleBar2 = null;
            isGotAllSaleData = false;
        } else {
            byTimeData = null;
            byAreaData = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a confirmed result from the screening request (code 100) changes the filter;
        // anything else goes to the base class.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            currentBigArea = data.getStringExtra("big_area");
            currentProvinceArea = data.getStringExtra("province_area");
            // Clearing comes before afterGetScreenResult, so any switchDimension call that follows
            // finds null caches and fetches with the new big area and province.
            clearChartData();
            afterGetScreenResult(data);

        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

}
