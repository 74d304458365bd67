/*
 * Shows one of two rankings, attendance or sales, in a pull-to-refresh list. Both can be filtered
 * by big region, and attendance also by the role picked in a horizontal role bar. loadData first
 * gets the big-region list, either from the "areas" JSON cached in shared preferences or from the
 * area-tree API, and then loads page one of attendance. A change of role, ranking type or region
 * updates the header labels and calls lvRanks.DropDown. onRefresh and onLoadMore dispatch on
 * rankType to getRankings or getSalesRanking, which share the rankings list and check the current
 * state in their callbacks before writing to it.
 */
package com.galdelio.mengniu.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.galdelio.common.listener.MyOnClickListener;
import com.galdelio.common.view.xListView.PullToRefreshSwipeMenuListView;
import com.galdelio.mengniu.R;
import com.galdelio.mengniu.adapters.MNRankAdapter;
import com.galdelio.mengniu.adapters.RankingRoleAdapter;
import com.galdelio.mengniu.boss_model.activities.SearchPersonActivity;
import com.galdelio.mengniu.entities.MNPoi;
import com.galdelio.mengniu.entities.SaleRanking;
import com.galdelio.mengniu.network.UAApiImpl;
import com.galdelio.mengniu.network.UserApiImpl;
import com.galdelio.mengniu.utils.SharedPreferencesUtil;
import com.galdelio.sszq.common.activities.SSZQBaseActivity;
import com.galdelio.sszq.common.entities.BigRegion;
import com.galdelio.sszq.common.entities.ErrorInfo;
import com.galdelio.sszq.common.entities.User;
import com.galdelio.sszq.common.network.SSZQNetWork;
import com.galdelio.sszq.common.network.SSZQObserver;
import com.galdelio.sszq.common.widgets.SafeProgressDialog;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * description: 排行榜 <br/>
 */

public class MNRankingActivity extends SSZQBaseActivity implements PullToRefreshSwipeMenuListView.IXListViewListener {

    /**
     * 出勤排行
     */
    private final static int ATTENDANCE_RANKING = 0;
    /**
     * 销售排行
     */
    private final static int SALES_RANKING = 1;
    /**
     * 所有大区
     */
    private final static String ALL_BIG_REGION = "所有大区";

    /**
     * 统一的每页获取条数
     */
    private final static int limit = 200;

    /**
     * Passed to the attendance request's observer; tapping it reruns loadData from the big-region
     * step.
     */
    LinearLayout llNoInternet;

    /**
     * ivBack : 返回按钮
     */
    ImageView ivBack;
    /**
     * tvSearchPerson : 搜索人员
     */
    TextView tvSearchPerson;

    /**
     * tvWorkPoint : 工作量 or 店数
     */
    TextView tvWorkPoint;

    /**
     * tvRegionCount : 分销区县
     */
    TextView tvRegionCount;
    /**
     * rvRoles : 角色列表
     */
    RecyclerView rvRoles;
    /**
     * tvSelectBigRegion : 选择大区
     */
    TextView tvSelectBigRegion;
    /**
     * tvAttendanceRanking : 出勤率
     */
    TextView tvAttendanceRanking;
    /**
     * tvSalesRanking : 销量
     */
    TextView tvSalesRanking;

    /**
     * lvRanks : 列表
     */
    PullToRefreshSwipeMenuListView lvRanks;

    /**
     * rankAdapter renders rankings and roleAdapter renders roleList; both lists are changed in
     * place and never replaced.
     */
    MNRankAdapter rankAdapter;
    RankingRoleAdapter roleAdapter;

    /**
     * Raw list holding either attendance results or SaleRanking objects, depending on rankType.
     * Clicks on sales rows cast entries to SaleRanking, which holds only while rankType is
     * SALES_RANKING.
     */
    private List rankings;

    private List<BigRegion> bigRegionList;
    /**
     * Dialog entries, built on the first selectBigRegion call from bigRegionList, with
     * ALL_BIG_REGION first.
     */
    private List<String> itemList;
    private List<String> roleList;
    /**
     * rankType, currentRole and currentBigRegion are read when a request is built, and again in
     * its callback to decide whether the result still applies.
     */
    private int rankType = ATTENDANCE_RANKING;
    private String currentBigRegion = ALL_BIG_REGION;
    /**
     * 当前角色 用于查询
     */
    private String currentRole = "market_manager";
    /**
     * 销售排行所属任务 id
     */
    private String saleTaskId;

    @Override
    public void initVariables() {
        // One progress dialog shared by loadData, both ranking requests and toTaskPoiDetail.
        safePd = new SafeProgressDialog(this);
        rankings = new ArrayList();
        // Seven roles in a fixed order; a role bar position indexes this list, and the click
        // handler turns the entry back into a role with User.getRole.
        roleList = new ArrayList();
        roleList.add(User.getRoleByCN("market_manager"));
        roleList.add(User.getRoleByCN("big_region_manager"));
        roleList.add(User.getRoleByCN("market_promoter"));
        roleList.add(User.getRoleByCN("big_region_patroller"));
        roleList.add(User.getRoleByCN("big_region_officer"));
        roleList.add(User.getRoleByCN("head_officer"));
        roleList.add(User.getRoleByCN("head_patroller"));
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.act_mn_ranking_list);
        llNoInternet = (LinearLayout) findViewById(R.id.llNoInternet);
        llNoInternet.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View view) {
                loadData();
            }
        });
        ivBack = (ImageView) findViewById(R.id.ivBack);
        ivBack.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View view) {
                finish();
            }
        });
        tvWorkPoint = (TextView) findViewById(R.id.tvWorkPoint);
        tvSearchPerson = (TextView) findViewById(R.id.tvSearchPerson);
        tvSearchPerson.setOnClickListener(v -> {
            startActivity(new Intent(mContext, SearchPersonActivity.class));
        });
        tvRegionCount = (TextView) findViewById(R.id.tvRegionCount);
        lvRanks = (PullToRefreshSwipeMenuListView) findViewById(R.id.lvRanks);
        lvRanks.setHeaderDividersEnabled(false);
        lvRanks.setFooterDividersEnabled(false);
        rankAdapter = new MNRankAdapter(this, rankings);
        lvRanks.setAdapter(rankAdapter);
        lvRanks.setXListViewListener(this);
        // Attendance rows ignore clicks. For sales rows position 0 is not a ranking, so index
        // minus one is used; with 3 rankings, positions 1 to 3 map to entries 0 to 2.
        lvRanks.setOnItemClickListener((parent, view, index, id) -> {
            switch (rankType) {
                case ATTENDANCE_RANKING:

                    break;
                case SALES_RANKING:
                    if (rankings.size() == 0 || index <= 0 || rankings.size() < index)
                        return;
                    SaleRanking ranking = (SaleRanking) rankings.get(index - 1);
                    toTaskPoiDetail(ranking);
                    break;
            }

        });

        tvSelectBigRegion = (TextView) findViewById(R.id.tvSelectBigRegion);
        tvSelectBigRegion.setOnClickListener(v -> {
            selectBigRegion();
        });
        tvAttendanceRanking = (TextView) findViewById(R.id.tvAttendanceRanking);
        tvAttendanceRanking.setOnClickListener(v -> {
            switchRanking(ATTENDANCE_RANKING);
        });
        tvSalesRanking = (TextView) findViewById(R.id.tvSalesRanking);
        tvSalesRanking.setOnClickListener(v -> {
            switchRanking(SALES_RANKING);
        });

        rvRoles = (RecyclerView) findViewById(R.id.rvRoles);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvRoles.setLayoutManager(layoutManager);
        roleAdapter = new RankingRoleAdapter(this, roleList);
        rvRoles.setAdapter(roleAdapter);
        // The tapped entry is converted with User.getRole and passed to switchRole, which ignores
        // a repeat of currentRole.
        roleAdapter.setOnItemClickListener((itemView, position) -> {
            switchRole(User.getRole(roleList.get(position)));
        });
        roleAdapter.notifyDataSetChanged();
    }

    @Override
    public void loadData() {
        safePd.show();
        // The cached JSON must be an object with an "areas" array; the shared Gson turns that
        // array into BigRegion entries.
        String areasJson = SharedPreferencesUtil.getString("areas", null);
        if (areasJson != null) {
            JsonArray jsonArray = new JsonParser().parse(areasJson).getAsJsonObject().getAsJsonArray("areas");
            Type type = new TypeToken<List<BigRegion>>() {
            }.getType();
            bigRegionList = SSZQNetWork.getGson().fromJson(jsonArray, type);
            // Both branches load attendance page one whatever rankType is; the callback of
            // getRankings then discards the result if sales mode is active.
            getRankings(true);
        } else {
            safePd.show();
            UserApiImpl.getUserApiImpl().getAreaTree(new SSZQObserver(mActivity,
                    safePd, null) {
                @Override
                public void nextSuccess(ErrorInfo errorInfo) {
                    bigRegionList = (List<BigRegion>) errorInfo.object;
                    getRankings(true);
                }

                // On failure bigRegionList stays null, so selectBigRegion does nothing until a
                // later load succeeds.
                @Override
                public void nextFailed(ErrorInfo errorInfo) {
                }
            });
        }
    }

    /**
     * Description : 切换角色
     */
    private void switchRole(String role) {
        // Choosing the already active role returns here without reloading.
        if (role.equals(currentRole))
            return;
        currentRole = role;
        // The work column shows a workload label only for head_patroller and a store-count label
        // for every other role.
        if (currentRole.equals("head_patroller")) {
            tvWorkPoint.setText("工作量");
        } else {
            tvWorkPoint.setText("店数");
        }
        // In sales mode the region column stays blank, as switchRanking set it. In attendance mode
        // it reads "区县", except for market_promoter.
        if (rankType == ATTENDANCE_RANKING) {
            if (currentRole.equals("market_promoter")) {
                tvRegionCount.setText("");
            } else {
                tvRegionCount.setText("区县");
            }
        }
        lvRanks.DropDown();
    }


    /**
     * Description : 切换排行榜类型
     */
    private void switchRanking(int rankType) {
        // Attendance restores the role-based labels, highlights the left tab and shows the role
        // bar. Sales sets the completion-rate label, blanks the region column, highlights the
        // right tab and hides the role bar. The region button is left visible in sales mode.
        if (rankType == this.rankType)
            return;
        this.rankType = rankType;
        switch (rankType) {
            case ATTENDANCE_RANKING:
                if (currentRole.equals("head_patroller")) {
                    tvWorkPoint.setText("工作量");
                } else {
                    tvWorkPoint.setText("店数");
                }
                if (currentRole.equals("market_promoter")) {
                    tvRegionCount.setText("");
                } else {
                    tvRegionCount.setText("区县");
                }
                tvAttendanceRanking.setBackgroundResource(R.drawable.check_my_ua_left);
                tvAttendanceRanking.setTextColor(ContextCompat.getColor(this, android.R.color.white));
                tvSalesRanking.setBackgroundResource(R.color.transparent);
                tvSalesRanking.setTextColor(ContextCompat.getColor(this, android.R.color.black));
                tvSelectBigRegion.setVisibility(View.VISIBLE);
                rvRoles.setVisibility(View.VISIBLE);
                break;
            case SALES_RANKING:
                tvWorkPoint.setText("销售完成率");
                tvRegionCount.setText("");
                tvAttendanceRanking.setBackgroundResource(R.color.transparent);
                tvAttendanceRanking.setTextColor(ContextCompat.getColor(this, android.R.color.black));
                tvSalesRanking.setBackgroundResource(R.drawable.check_my_ua_right);
                tvSalesRanking.setTextColor(ContextCompat.getColor(this, android.R.color.white));
                rvRoles.setVisibility(View.GONE);
                break;
        }
        lvRanks.DropDown();
    }

    private void selectBigRegion() {
        // There is nothing to choose until loadData has filled bigRegionList.
        if (bigRegionList == null)
            return;
        // itemList is built only once, so later reloads of bigRegionList do not change the dialog
        // entries.
        if (itemList == null) {
            itemList = new ArrayList<>();
            itemList.add(ALL_BIG_REGION);
            for (BigRegion bigRegion : bigRegionList) {
                itemList.add(bigRegion.name);
            }
        }
        // Preselected row: 0 for all regions, otherwise the index of the matching name (the last
        // one if names repeat), or -1 when nothing matches.
        int selectIndex = -1;
        if (currentBigRegion.equals(ALL_BIG_REGION)) {
            selectIndex = 0;
        } else {
            for (int i = 0, itemCount = itemList.size(); i < itemCount; i++) {
                if (itemList.get(i).equals(currentBigRegion)) {
                    selectIndex = i;
                }
            }
        }

        new MaterialDialog.Builder(this)
                .widgetColor(ContextCompat.getColor(this, R.color.text_green))
                .negativeColor(ContextCompat.getColor(this, R.color.text_green))
                .positiveColor(ContextCompat.getColor(this, R.color.text_green))
                .neutralColor(ContextCompat.getColor(this, R.color.text_green))
                .title("选择大区")
                .items(itemList)
                .itemsDisabledIndices()
                .itemsCallbackSingleChoice(selectIndex, (dialog, itemView, which, text) -> {
                    // A negative which means no row was chosen; picking the region already in use
                    // just closes the dialog without a reload.
                    if (which < 0)
                        return false;
                    if (itemList.get(which).equals(currentBigRegion)) {
                        dialog.dismiss();
                        return false;
                    }

                    currentBigRegion = itemList.get(which);
                    dialog.dismiss();
                    // A white background marks the unfiltered state and a yellow one a chosen
                    // region.
                    if (currentBigRegion.equals(ALL_BIG_REGION)) {
                        tvSelectBigRegion.setBackgroundResource(R.drawable.round_white_black);
                    } else {
                        tvSelectBigRegion.setBackgroundResource(R.drawable.round_yellow_black);
                    }
                    lvRanks.DropDown();
                    return true;
                })
                .alwaysCallSingleChoiceCallback()
                .negativeText("")
                .positiveText("")
                .show();
    }

    /**
     * 下拉和加载更多公用一个接口
     */
    @Override
    public void onRefresh() {
        // The list is emptied and redrawn before the request is sent, so it stays blank until the
        // new page arrives; load-more keeps the rows and appends to them.
        rankings.clear();
        rankAdapter.notifyDataSetChanged();
        switch (rankType) {
            case ATTENDANCE_RANKING:
                getRankings(true);
                break;
            case SALES_RANKING:
                getSalesRanking(true);
                break;
        }
    }

    @Override
    public void onLoadMore() {
        switch (rankType) {
            case ATTENDANCE_RANKING:
                getRankings(false);
                break;
            case SALES_RANKING:
                getSalesRanking(false);
                break;
        }
    }

    /**
     * Description : 获取排行榜
     */
    private void getRankings(final boolean isRefresh) {
        // The role is captured so the callback can tell whether currentRole changed while the
        // request was running.
        final String role = currentRole;
        // The offset is 0 on a refresh and rankings.size() on a load-more, e.g. with 200 rows
        // shown the next request skips 200 and asks for limit more.
        int skipCount;
        if (isRefresh) {
            skipCount = 0;
        } else {
            skipCount = rankings.size();
        }
        // head_patroller and the all-regions choice both send a null region; otherwise the chosen
        // region name is sent, e.g. big_region_manager with region A sends A.
        final String bigRegion = (role.equals("head_patroller") || currentBigRegion.equals(ALL_BIG_REGION)) ? null : currentBigRegion;
        UserApiImpl.getUserApiImpl()
                .getStorePointRanking(role, skipCount, limit, bigRegion,
                        new SSZQObserver(mActivity, safePd, llNoInternet) {
                            @Override
                            public void nextSuccess(ErrorInfo errorInfo) {
                                // 角色或排行类型已切换时丢弃过期结果
                                if (rankType != ATTENDANCE_RANKING || !role.equals(currentRole))
                                    return;
                                List list = (List) errorInfo.object;

                                if (isRefresh) {
                                    lvRanks.stopRefresh();
                                    rankings.clear();
                                } else {
                                    lvRanks.stopLoadMore();
                                }

                                // A page of fewer than 20 rows turns load-more off; 20 or more
                                // turns it on.
                                if (list.size() < 20) {
                                    lvRanks.setPullLoadEnable(false);
                                } else {
                                    lvRanks.setPullLoadEnable(true);
                                }

                                rankings.addAll(list);
                                // The adapter gets the unit "点" for head_patroller and "个" for
                                // other roles, with the flag set only for market_promoter.
                                if (currentRole.equals("head_patroller")) {
                                    rankAdapter.notifyDataSetChanged("点", false);
                                } else {
                                    rankAdapter.notifyDataSetChanged("个", currentRole.equals("market_promoter"));
                                }
                            }

                            @Override
                            public void nextFailed(ErrorInfo errorInfo) {
                                if (isRefresh) {
                                    lvRanks.stopRefresh();
                                } else {
                                    lvRanks.stopLoadMore();
                                }
                            }
                        });
    }

    /**
     * The sales ranking ignores the role and filters only by region. The response is a JSON
     * object, and its "sales_rankings" array is converted to SaleRanking entries here, in the
     * callback.
     */
    public void getSalesRanking(final boolean isRefresh) {
        int skipCount;
        if (isRefresh) {
            skipCount = 0;
        } else {
            skipCount = rankings.size();
        }
        String bigRegion = currentBigRegion.equals(ALL_BIG_REGION) ? null : currentBigRegion;
        UserApiImpl.getUserApiImpl().getSalesRanking(bigRegion, skipCount, limit, new SSZQObserver(mActivity, safePd, null) {
            @Override
            public void nextSuccess(ErrorInfo errorInfo) {
                JsonObject dataObj = (JsonObject) errorInfo.object;
                JsonArray jsonArray = dataObj.getAsJsonArray("sales_rankings");
                Type type = new TypeToken<List<SaleRanking>>() {
                }.getType();
                Gson gson = SSZQNetWork.getGson();
                // task_id is stored before the rankType check, so even a result that is then
                // discarded updates saleTaskId for later row clicks.
                errorInfo.object = gson.fromJson(jsonArray, type);
                if (dataObj.has("task_id"))
                    saleTaskId = dataObj.get("task_id").getAsString();
                // The result is dropped if the user switched back to attendance while waiting.
                if (rankType != SALES_RANKING)
                    return;
                List<SaleRanking> list = (List<SaleRanking>) errorInfo.object;

                if (isRefresh) {
                    lvRanks.stopRefresh();
                    rankings.clear();
                } else {
                    lvRanks.stopLoadMore();
                }

                if (list.size() < 20) {
                    lvRanks.setPullLoadEnable(false);
                } else {
                    lvRanks.setPullLoadEnable(true);
                }

                rankings.addAll(list);
                // Sales rows use an empty unit and a false flag.
                rankAdapter.notifyDataSetChanged("", false);
            }

            @Override
            public void nextFailed(ErrorInfo errorInfo) {
                if (isRefresh) {
                    lvRanks.stopRefresh();
                } else {
                    lvRanks.stopLoadMore();
                }
            }
        });
    }

    /**
     * Description : 跳转到当前激活任务的指定poi的执行
     */
    private void toTaskPoiDetail(SaleRanking ranking) {
        // Nothing happens outside sales mode, before a sales response has supplied task_id, or for
        // a row without poi_id.
        if (rankType == SALES_RANKING && saleTaskId != null && ranking.poi_id != null) {
            safePd.show();
            // Only these point fields are requested; convertSimpleTaskPoi builds from them the
            // extra handed to the detail screen along with saleTaskId.
            String selectParamsText = "name header_photos location address";
            UAApiImpl.getUAApiImpl().getPoiDetail(ranking.poi_id, selectParamsText,
                    new SSZQObserver(this, safePd, null) {
                        @Override
                        public void nextSuccess(ErrorInfo errorInfo) {
                            MNPoi mnPoi = (MNPoi) errorInfo.object;
                            Intent intent = new Intent(MNRankingActivity.this.mContext, TaskPoiDetailActivity.class);
                            intent.putExtra("task_poi", mnPoi.convertSimpleTaskPoi());
                            intent.putExtra("task_id", saleTaskId);
                            startActivity(intent);
                        }

                        @Override
                        public void nextFailed(ErrorInfo errorInfo) {
                        }
                    });
        }
    }
}
