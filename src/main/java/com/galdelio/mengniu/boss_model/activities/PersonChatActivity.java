/*
 * Shows one role's workload KPI as a bar chart, either by time or by area, with filters that
 * depend on the role. Chart data is cached separately for each dimension. switchDimension reuses
 * the cached data or calls getChartData, which stores the server result and hands it to
 * switchFragment. switchFragment keeps one fragment per dimension and toggles which one is
 * visible. toScreening opens PersonScreeningActivity, and onActivityResult copies the chosen
 * filters back and clears both caches so the next display fetches again. For head_patroller,
 * loadData must parse the saved user regions first, because getSelectAreaList loops over that
 * list.
 */
package com.galdelio.mengniu.boss_model.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.galdelio.mengniu.R;
import com.galdelio.mengniu.boss_model.entities.ChartData;
import com.galdelio.mengniu.boss_model.entities.UserRegion;
import com.galdelio.mengniu.boss_model.fragments.BarChartFragment;
import com.galdelio.mengniu.boss_model.network.KPIApiImpl;
import com.galdelio.mengniu.utils.SharedPreferencesUtil;
import com.galdelio.sszq.common.entities.BigRegion;
import com.galdelio.sszq.common.entities.ErrorInfo;
import com.galdelio.sszq.common.network.SSZQNetWork;
import com.galdelio.sszq.common.network.SSZQObserver;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 这是人员kpi页面，包含了所有人员的kpi，根据角色进行不同的筛选条件
 */
public class PersonChatActivity extends BaseChartActivity {

    /**
     * One fragment per dimension, created on first display and then kept in the container;
     * switching dimension hides one and shows the other.
     */
    private BarChartFragment barChartFragmentByTime, barChartFragmentByArea;
    /**
     * Filled in loadData only for head_patroller; getSelectAreaList reads it for region names and
     * their small groups.
     */
    private List<UserRegion> userRegionList;
    /**
     * Screening filters; null means nothing is chosen at that level. onActivityResult sets only
     * the fields used by the current role.
     */
    private String currentStatistical, currentPersonArea, currentPersonGroup, currentBigArea, currentProvinceArea, currentMarket;
    /**
     * Per-dimension result cache; null forces a fetch the next time that dimension is shown.
     */
    private ChartData chartDataByTime, chartDataByArea;

    @Override
    public void initVariables() {
        super.initVariables();
        // The default label must match a case in getChartData's switch; this one is sent as "poi".
        currentStatistical = "拜访门店数量";
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        tvTitle.setText("工作量");
        tvArea.setText("人员维度");
    }

    @Override
    public void loadData() {
        // 如果是区域巡查员，需要先读取他的区域列表
        if (kpi.role.equals("head_patroller")) {
            // A missing key closes the screen instead of continuing without a region list.
            String user_regions_str = SharedPreferencesUtil.getString("user_regions", null);
            if (user_regions_str == null) {
                finish();
                return;
            }
            // Expects a JSON object holding a "user_regions" array, which Gson maps to UserRegion
            // items.
            JsonArray jsonArray = new JsonParser().parse(user_regions_str).getAsJsonObject().getAsJsonArray("user_regions");
            Type type = new TypeToken<List<UserRegion>>() {
            }.getType();
            userRegionList = SSZQNetWork.getGson().fromJson(jsonArray, type);
        }
        // The region list is ready before the inherited loading step runs.
        super.loadData();
    }

    @Override
    protected void switchDimension(int dimension) {
        super.switchDimension(dimension);
        if (dimension == DIMENSION_TIME) {
            // 切换到时间维度，重新获取图表数据，这里要判断，不要重复获取
            if (chartDataByTime == null) {
                // Only the first visit to a dimension fetches; later visits reuse the cache until
                // onActivityResult clears it.
                getChartData(true);
            } else {
                switchFragment(chartDataByTime);
            }
        } else {
            if (chartDataByArea == null) {
                getChartData(false);
            } else {
                switchFragment(chartDataByArea);
            }
        }
    }

    private void getChartData(boolean isByTime) {
        safePd.show();
        // A label that matches no case leaves statistic null, and null is sent as is.
        String statistic = null;
        switch (currentStatistical) {
            case "拜访省数量":
                statistic = "province";
                break;
            case "拜访市数量":
                statistic = "city";
                break;
            case "拜访区县数量":
                statistic = "district";
                break;
            case "拜访门店数量":
                statistic = "poi";
                break;
            default:
                break;
        }
        // For example, the time dimension sends "day" with startTimeByTime and endTimeByTime, and
        // the area dimension sends "area" with the area range. Filters the role does not use stay
        // null.
        KPIApiImpl.getKPIApiImpl().getPersonKPIs(kpi.role, isByTime ? "day" : "area",
                isByTime ? startTimeByTime : startTimeByArea, isByTime ? endTimeByTime : endTimeByArea, statistic,
                currentBigArea, currentProvinceArea, currentMarket, currentPersonArea, currentPersonGroup, getSelectAreaList(), new SSZQObserver(mActivity, safePd, null) {
                    @Override
                    public void nextSuccess(ErrorInfo errorInfo) {
                        if (isByTime) {
                            // The result is cached under the dimension it was requested for, even
                            // if the user has since switched.
                            chartDataByTime = (ChartData) errorInfo.object;
                        } else {
                            chartDataByArea = (ChartData) errorInfo.object;
                        }
                        // The result is displayed only if its dimension is still current. For
                        // example, an area result that arrives after the user switched to time is
                        // cached but does not overwrite the time chart.
                        if ((currentDimension == DIMENSION_TIME) == isByTime) {
                            switchFragment((ChartData) errorInfo.object);
                        }
                    }

                    @Override
                    public void nextFailed(ErrorInfo errorInfo) {

                    }
                });
    }

    // 获取需要传给后台的大小小区列表
    private List<String> getSelectAreaList() {
        // head_officer breaks out with this list still empty, so no area list is sent for that
        // role.
        List<String> selectList = new ArrayList<>();
        switch (kpi.role) {
            case "head_officer":
                break;
            case "head_patroller":
                // 如果是区域巡查员
                if (currentPersonGroup != null) {
                    // 选了小组时不传区域列表
                    return selectList;
                } else if (currentPersonArea != null) {
                    // The "所有区域" label stands for every region, so each region name is added.
                    if ("所有区域".equals(currentPersonArea)) {
                        // 选择所有小区
                        for (UserRegion userRegion : userRegionList) {
                            selectList.add(userRegion.mengniu_user_region);
                        }
                    } else {
                        // 选了具体区域时，取该区域下的小组
                        for (UserRegion userRegion : userRegionList) {
                            // Returns the small groups of the first region whose name matches; if
                            // none matches, the list stays empty.
                            if (userRegion.mengniu_user_region.equals(currentPersonArea)) {
                                selectList.addAll(userRegion.mengniu_small_groups);
                                return selectList;
                            }
                        }
                    }
                } else {
                    // 如果是所有小区
                    for (UserRegion userRegion : userRegionList) {
                        selectList.add(userRegion.mengniu_user_region);
                    }
                }
                break;
            case "big_region_officer":
            case "big_region_patroller":
                // A null or "所有大区" selection sends every big-region name. A specific big region
                // sends its province names, e.g. a region with two provinces yields those two
                // names.
                if (currentBigArea != null) {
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
                    // 如果是所有大区
                    for (BigRegion bigRegion : bigRegionList) {
                        selectList.add(bigRegion.name);
                    }
                }
                break;
            case "market_manager":
            case "market_promoter":
                // 如果是没有选市场，有选省份的，则显示当前选中省份下的所有市场
                if (currentMarket == null && currentProvinceArea != null) {
                    for (BigRegion bigRegion : bigRegionList) {
                        if (bigRegion.name.equals(currentBigArea)) {
                            for (BigRegion.ProvinceRegion provinceRegion : bigRegion.province_regions) {
                                if (currentProvinceArea.equals(provinceRegion.name) && provinceRegion.markets != null) {
                                    for (BigRegion.ProvinceRegion.Market marker : provinceRegion.markets) {
                                        selectList.add(marker.name);
                                    }
                                    break;
                                }
                            }
                        }
                    }
                } else if (currentBigArea != null) {
                    // 如果是大区不为null的话，那么就按大区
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
                    // 如果是所有大区
                    for (BigRegion bigRegion : bigRegionList) {
                        selectList.add(bigRegion.name);
                    }
                }
                break;
        }
        // A role outside these cases also returns an empty list.
        return selectList;
    }

    /**
     * If the fragment for the current dimension is already visible, only its chart is refilled.
     * Otherwise it is created on first use (refilled later), the other fragment is hidden, and
     * this one is shown.
     */
    private void switchFragment(ChartData chartData) {
        // 如果当前显示的就是要切换的fragment，那么只需要刷新图表内容
        if (currentDimension == DIMENSION_TIME && barChartFragmentByTime != null && !barChartFragmentByTime.isHidden()) {
            barChartFragmentByTime.initBarChart(chartData);
            return;
        } else if (currentDimension == DIMENSION_AREA && barChartFragmentByArea != null && !barChartFragmentByArea.isHidden()) {
            barChartFragmentByArea.initBarChart(chartData);
            return;
        }
        // The bundle is used only by a newly created fragment, which receives the data as its
        // "chart_data" argument; an existing fragment is refilled through initBarChart.
        FragmentTransaction ft = fm.beginTransaction();
        Bundle bundle = new Bundle();
        bundle.putParcelable("chart_data", chartData);
        if (currentDimension == DIMENSION_TIME) {
            if (barChartFragmentByTime == null) {
                barChartFragmentByTime = new BarChartFragment();
                bundle.putParcelable("chart_data", chartData);
                barChartFragmentByTime.setArguments(bundle);
                ft.add(R.id.fragmentContent, barChartFragmentByTime);
            } else {
                barChartFragmentByTime.initBarChart(chartData);
            }
            if (barChartFragmentByArea != null) {
                ft.hide(barChartFragmentByArea);
            }
            ft.show(barChartFragmentByTime);
        } else {
            if (barChartFragmentByArea == null) {
                barChartFragmentByArea = new BarChartFragment();
                bundle.putParcelable("chart_data", chartData);
                barChartFragmentByArea.setArguments(bundle);
                ft.add(R.id.fragmentContent, barChartFragmentByArea);
            } else {
                barChartFragmentByArea.initBarChart(chartData);
            }
            if (barChartFragmentByTime != null) {
                ft.hide(barChartFragmentByTime);
            }
            ft.show(barChartFragmentByArea);
        }
        // Allowing state loss lets a result that arrives after the activity state was saved still
        // switch fragments; that change may not survive a restore.
        ft.commitAllowingStateLoss();
    }

    @Override
    protected void toScreening() {
        // The current filters are passed so the screening screen opens with them; the time range
        // sent depends on the current dimension.
        Intent intent = new Intent(this, PersonScreeningActivity.class);
        intent.putExtra("role", kpi.role);
        if (currentDimension == DIMENSION_TIME) {
            intent.putExtra("start_time", startTimeByTime);
            intent.putExtra("end_time", endTimeByTime);
        } else {
            intent.putExtra("start_time", startTimeByArea);
            intent.putExtra("end_time", endTimeByArea);
        }
        intent.putExtra("dimension", dimension);
        // 统计按照几个值来进行统计
        intent.putExtra("statistical", currentStatistical);
        // Only the filter fields that the role uses are sent, matching the fields onActivityResult
        // reads back.
        switch (kpi.role) {
            case "head_officer":
                break;
            case "head_patroller":
                intent.putExtra("person_area", currentPersonArea);
                intent.putExtra("person_group", currentPersonGroup);
                break;
            case "big_region_officer":
            case "big_region_patroller":
                intent.putExtra("big_area", currentBigArea);
                break;
            case "market_manager":
            case "market_promoter":
                intent.putExtra("big_area", currentBigArea);
                intent.putExtra("province_area", currentProvinceArea);
                intent.putExtra("market_area", currentMarket);
                break;
        }
        // 如果筛选界面有返回值，那么就替换掉现在的数据
        startActivityForResult(intent, 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100 && resultCode == RESULT_OK) {
            // 筛选处理，只需要处理当前角色即可，因为只有点击他们的kpi，才能到达这个页面，才能进行筛选，所以不需要其他
            currentStatistical = data.getStringExtra("statistical");
            switch (kpi.role) {
                case "head_officer":
                    break;
                case "head_patroller":
                    currentPersonArea = data.getStringExtra("person_area");
                    currentPersonGroup = data.getStringExtra("person_group");
                    break;
                case "big_region_officer":
                case "big_region_patroller":
                    currentBigArea = data.getStringExtra("big_area");
                    break;
                case "market_manager":
                case "market_promoter":
                    currentBigArea = data.getStringExtra("big_area");
                    currentProvinceArea = data.getStringExtra("province_area");
                    currentMarket = data.getStringExtra("market_area");
                    break;
            }
            // 因为筛选条件变了，所以清空缓存
            chartDataByTime = null;
            chartDataByArea = null;
            afterGetScreenResult(data);
        } else {
            // Other request codes and cancelled screenings go to the inherited handler.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
