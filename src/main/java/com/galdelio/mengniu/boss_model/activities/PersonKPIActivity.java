/*
 * Lists workload KPI entries, a title row followed by six role rows, and opens PersonChatActivity
 * for the row that is tapped. initVariables creates kpiList, initViews binds KPIAdapter to that
 * same list, and loadData fills it and notifies the adapter. loadData then requests the user
 * regions while a progress dialog is shown.
 */
package com.galdelio.mengniu.boss_model.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galdelio.mengniu.R;
import com.galdelio.mengniu.boss_model.adapter.KPIAdapter;
import com.galdelio.mengniu.boss_model.entities.KPI;
import com.galdelio.mengniu.network.UserApiImpl;
import com.galdelio.sszq.common.activities.SSZQBaseActivity;
import com.galdelio.sszq.common.entities.ErrorInfo;
import com.galdelio.sszq.common.entities.User;
import com.galdelio.sszq.common.network.SSZQObserver;
import com.galdelio.sszq.common.widgets.SafeProgressDialog;

import java.util.ArrayList;
import java.util.List;

public class PersonKPIActivity extends SSZQBaseActivity {

    /**
     * This screen shares its layout with another; the market header is hidden and the person
     * header is shown in its place.
     */
    RelativeLayout rlMarketHeader;
    TextView tvBack, tvTitle;
    ListView lvKPIs;
    KPIAdapter adapter;
    private List<KPI> kpiList;

    @Override
    public void initVariables() {
        safePd = new SafeProgressDialog(this);
        // The list is created here so the adapter built in initViews and the entries added in
        // loadData use the same instance.
        kpiList = new ArrayList<>();
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.act_marker_kpi);
        // 头部
        rlMarketHeader = (RelativeLayout) findViewById(R.id.rlMarketHeader);
        rlMarketHeader.setVisibility(View.GONE);
        View personHeader = findViewById(R.id.personHeader);
        personHeader.setVisibility(View.VISIBLE);
        tvBack = (TextView) findViewById(R.id.tvDefaultHeaderLeft);
        tvBack.setBackgroundResource(R.drawable.button_back_dark);
        tvBack.setOnClickListener(v -> finish());
        tvTitle = (TextView) findViewById(R.id.tvDefaultHeaderTitle);
        tvTitle.setText("牛人战队");
        tvTitle.setTextColor(ContextCompat.getColor(this, android.R.color.black));
        tvTitle.getPaint().setFakeBoldText(true);

        // KPI列表
        lvKPIs = (ListView) findViewById(R.id.lvKPIs);
        adapter = new KPIAdapter(this, kpiList);
        lvKPIs.setAdapter(adapter);
        // The position indexes kpiList directly; title rows ignore taps.
        lvKPIs.setOnItemClickListener((parent, view, position, id) -> {
            KPI kpi = kpiList.get(position);
            if (kpi.isTitle) {
                return;
            }
            Intent intent = new Intent(mContext, PersonChatActivity.class);
            // The tapped KPI travels under "kpi"; its role decides which filters
            // PersonChatActivity uses.
            intent.putExtra("kpi", kpi);
            startActivity(intent);
        });
    }

    @Override
    public void loadData() {
        // 组合kpi
        // 第一个是标题
        KPI kpi = new KPI();
        kpi.isTitle = true;
        kpi.name = "工作量";
        kpiList.add(kpi);
        // 总部管理员
        kpi = new KPI();
        kpi.isTitle = false;
        kpi.role = "head_officer";
        // The display name wraps the role name from User.getRoleByCN in 【】 and adds the suffix
        // 工作量.
        kpi.name = "【" + User.getRoleByCN(kpi.role) + "】工作量";
        kpiList.add(kpi);
        // 区域巡查员
        kpi = new KPI();
        kpi.isTitle = false;
        kpi.role = "head_patroller";
        kpi.name = "【" + User.getRoleByCN(kpi.role) + "】工作量";
        kpiList.add(kpi);
        // 大区业务员
        kpi = new KPI();
        kpi.isTitle = false;
        kpi.role = "big_region_officer";
        kpi.name = "【" + User.getRoleByCN(kpi.role) + "】工作量";
        kpiList.add(kpi);
        // 大区巡查员
        kpi = new KPI();
        kpi.isTitle = false;
        kpi.role = "big_region_patroller";
        kpi.name = "【" + User.getRoleByCN(kpi.role) + "】工作量";
        kpiList.add(kpi);
        // 市场经理
        kpi = new KPI();
        kpi.isTitle = false;
        kpi.role = "market_manager";
        kpi.name = "【" + User.getRoleByCN(kpi.role) + "】工作量";
        kpiList.add(kpi);
        // 市场推广员
        kpi = new KPI();
        kpi.isTitle = false;
        kpi.role = "market_promoter";
        kpi.name = "【" + User.getRoleByCN(kpi.role) + "】工作量";
        kpiList.add(kpi);
        // A single notify after all seven entries are added refreshes the list once.
        adapter.notifyDataSetChanged();
        // 获取用户区域
        safePd.show();
        // The progress dialog is shown before the call and passed to the observer.
        UserApiImpl.getUserApiImpl().getUserRegions(new SSZQObserver(mActivity, safePd, null) {
            @Override
            public void nextSuccess(ErrorInfo errorInfo) {

            }

            @Override
            public void nextFailed(ErrorInfo errorInfo) {

            }
        });
    }

}
