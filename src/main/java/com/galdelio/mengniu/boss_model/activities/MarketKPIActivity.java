/*
 * Shows a two-tab list of KPI entries, one fixed set per role, and opens a chart screen for the
 * tapped entry. Both sets are built in code during loadData into separate lists. The ListView's
 * adapter holds a third list, kpiList, whose contents are swapped in place whenever the role tab
 * changes. Title rows mark group boundaries inside each set and are ignored on tap. The hooks must
 * run as initVariables, then initViews, then loadData, because the adapter wraps the list created
 * first and loadData notifies that adapter.
 */
package com.galdelio.mengniu.boss_model.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galdelio.mengniu.R;
import com.galdelio.mengniu.boss_model.adapter.KPIAdapter;
import com.galdelio.mengniu.boss_model.entities.KPI;
import com.galdelio.sszq.common.activities.SSZQBaseActivity;
import com.galdelio.sszq.common.widgets.SafeProgressDialog;

import java.util.ArrayList;
import java.util.List;

public class MarketKPIActivity extends SSZQBaseActivity {

    /**
     * Role codes stored in role. switchRole handles only these two values; any other value would
     * clear kpiList and leave it empty.
     */
    private static final int PATROLLER = 0;
    private static final int BUSINESS = 1;
    ImageView ivBack;
    TextView tvPatroller;
    TextView tvBusiness;
    ListView lvKPIs;
    KPIAdapter adapter;
    /**
     * Backing list shared with the adapter. It is cleared and refilled rather than replaced, so
     * the adapter keeps seeing the same instance.
     */
    private List<KPI> kpiList;
    /**
     * Per-role source lists, each filled once by loadData. Their entries are added to kpiList by
     * reference on every switch, so the KPI objects are shared rather than duplicated.
     */
    private List<KPI> patrollerList;
    private List<KPI> cityManagerList;
    /**
     * Currently shown role. It starts as PATROLLER to match loadData's initial fill, so a tap on
     * the patroller tab before any switch returns early.
     */
    private int role;

    public MarketKPIActivity() {
        role = PATROLLER;
    }

    @Override
    public void initVariables() {
        safePd = new SafeProgressDialog(this);

        // These lists must exist before initViews hands kpiList to the adapter.
        kpiList = new ArrayList<>();
        patrollerList = new ArrayList<>();
        cityManagerList = new ArrayList<>();
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.act_marker_kpi);

        ivBack = (ImageView) findViewById(R.id.ivBack);
        ivBack.setOnClickListener(v -> finish());
        tvPatroller = (TextView) findViewById(R.id.tvPatroller);
        tvPatroller.setOnClickListener(v -> switchRole(PATROLLER));
        tvBusiness = (TextView) findViewById(R.id.tvBusiness);
        tvBusiness.setOnClickListener(v -> switchRole(BUSINESS));
        lvKPIs = (ListView) findViewById(R.id.lvKPIs);
        // The adapter receives kpiList itself, so later clear/addAll calls followed by
        // notifyDataSetChanged are what refresh the rows.
        adapter = new KPIAdapter(this, kpiList);
        lvKPIs.setAdapter(adapter);
        lvKPIs.setOnItemClickListener((parent, view, position, id) -> {
            // position is used directly as an index into kpiList, so the adapter's rows must match
            // that list one-for-one.
            KPI kpi = kpiList.get(position);
            //if a title row is clicked, do nothing
            if (kpi.isTitle) {
                return;
            }
            Intent intent = new Intent(mContext, MarketChartActivity.class);
            // The chart screen gets the role as a boolean plus the KPI object. Putting a KPI as an
            // extra compiles only if KPI is Serializable or Parcelable.
            intent.putExtra("isBusinessKPIs", role == BUSINESS);
            intent.putExtra("kpi", kpi);
            startActivity(intent);
        });
    }

    @Override
    public void loadData() {
        // Both role lists are built up front so switching never rebuilds them. They are appended
        // to and not cleared, so a second loadData call would duplicate every entry.
        initPatrollerList();
        initCityManagerList();

        // The initial contents follow the constructor's PATROLLER role.
        kpiList.addAll(patrollerList);
        adapter.notifyDataSetChanged();
    }

    private void switchRole(int role) {
        // Re-selecting the tab already shown does nothing, which avoids a needless clear and
        // redraw.
        if (this.role == role) {
            return;
        }
        this.role = role;
        // Clearing first means each switch shows exactly one role's list; without it, entries from
        // both roles would pile up.
        kpiList.clear();
        // The selected tab gets a side-specific drawable and white text, while the other tab goes
        // transparent with black text.
        switch (this.role) {
            case PATROLLER:
                tvPatroller.setBackgroundResource(R.drawable.check_my_ua_left);
                tvPatroller.setTextColor(ContextCompat.getColor(this, android.R.color.white));
                tvBusiness.setBackgroundResource(R.color.transparent);
                tvBusiness.setTextColor(ContextCompat.getColor(this, android.R.color.black));

                kpiList.addAll(patrollerList);
                break;
            case BUSINESS:
                tvPatroller.setBackgroundResource(R.color.transparent);
                tvPatroller.setTextColor(ContextCompat.getColor(this, android.R.color.black));
                tvBusiness.setBackgroundResource(R.drawable.check_my_ua_right);
                tvBusiness.setTextColor(ContextCompat.getColor(this, android.R.color.white));

                kpiList.addAll(cityManagerList);
                break;
        }
        // This is required after changing the shared list in place; otherwise the ListView keeps
        // showing the old rows.
        adapter.notifyDataSetChanged();
    }

    /**
     * Builds 18 patroller entries in three groups. Each group opens with a title row whose channel
     * and name are both the group label: 现代 with nine items, then 20店 and MA with three each. None
     * of them set businessKpiTag.
     */
    private void initPatrollerList() {
        KPI kpi;

        kpi = new KPI();
        kpi.isTitle = true;
        kpi.channel = "现代";
        kpi.name = "现代";
        patrollerList.add(kpi);

        kpi = new KPI();
        kpi.isTitle = false;
        kpi.channel = "现代";
        kpi.name = "堆头资源占有率";
        patrollerList.add(kpi);

        kpi = new KPI();
        kpi.isTitle = false;
        kpi.channel = "现代";
        kpi.name = "平均品项铺货数";
        patrollerList.add(kpi);

        kpi = new KPI();
        kpi.isTitle = false;
        kpi.channel = "现代";
        kpi.name = "【日龄】白奶";
        patrollerList.add(kpi);

        kpi = new KPI();
        kpi.isTitle = false;
        kpi.channel = "现代";
        kpi.name = "【日龄】高端";
        patrollerList.add(kpi);

        kpi = new KPI();
        kpi.isTitle = false;
        kpi.channel = "现代";
        kpi.name = "【日龄】常温酸";
        patrollerList.add(kpi);

        kpi = new KPI();
        kpi.isTitle = false;
        kpi.channel = "现代";
        kpi.name = "【促销】白奶";
        patrollerList.add(kpi);

        kpi = new KPI();
        kpi.isTitle = false;
        kpi.channel = "现代";
        kpi.name = "【促销】高端";
        patrollerList.add(kpi);

        kpi = new KPI();
        kpi.isTitle = false;
        kpi.channel = "现代";
        kpi.name = "【促销】常温酸";
        patrollerList.add(kpi);

        kpi = new KPI();
        kpi.isTitle = false;
        kpi.channel = "现代";
        kpi.name = "新品铺市";
        patrollerList.add(kpi);

        // From here the same three item names repeat per channel, told apart only by the channel
        // field.
        kpi = new KPI();
        kpi.isTitle = true;
        kpi.name = "20店";
        kpi.channel = "20店";
        patrollerList.add(kpi);

        kpi = new KPI();
        kpi.isTitle = false;
        kpi.channel = "20店";
        kpi.name = "平均品项铺货数";
        patrollerList.add(kpi);

        kpi = new KPI();
        kpi.isTitle = false;
        kpi.name = "整箱达标";
        kpi.channel = "20店";
        patrollerList.add(kpi);

        kpi = new KPI();
        kpi.isTitle = false;
        kpi.name = "新品铺市";
        kpi.channel = "20店";
        patrollerList.add(kpi);

        // The MA group mirrors 20店 item for item, ending the list at index 17.
        kpi = new KPI();
        kpi.isTitle = true;
        kpi.name = "MA";
        kpi.channel = "MA";
        patrollerList.add(kpi);

        kpi = new KPI();
        kpi.isTitle = false;
        kpi.channel = "MA";
        kpi.name = "平均品项铺货数";
        patrollerList.add(kpi);

        kpi = new KPI();
        kpi.isTitle = false;
        kpi.name = "整箱达标";
        kpi.channel = "MA";
        patrollerList.add(kpi);

        kpi = new KPI();
        kpi.isTitle = false;
        kpi.name = "新品铺市";
        kpi.channel = "MA";
        patrollerList.add(kpi);
    }

    /**
     * Builds 27 business entries in the order 20店, MA, 现代, unlike the patroller order, so the same
     * channel sits at different positions under each tab. Every non-title row carries a
     * businessKpiTag, which the patroller entries lack.
     */
    private void initCityManagerList() {
        KPI kpi;

        kpi = new KPI();
        kpi.isTitle = true;
        kpi.channel = "20店";
        kpi.name = "20店";
        cityManagerList.add(kpi);

        // Items in 20店 and MA reuse identical tags for the same name, e.g. 任务量完成率 appears in both
        // groups. Only channel tells them apart when the KPI is passed to the chart screen.
        kpi = new KPI();
        kpi.isTitle = false;
        kpi.channel = "20店";
        kpi.name = "任务量完成率";
        kpi.businessKpiTag = "v2_20店MA_陕甘宁青_任务量完成率";
        cityManagerList.add(kpi);

        kpi = new KPI();
        kpi.isTitle = false;
        kpi.channel = "20店";
        kpi.name = "品牌铺市率";
        kpi.businessKpiTag = "v2_20店MA_陕甘宁青_品牌铺市率";
        cityManagerList.add(kpi);

        kpi = new KPI();
        kpi.isTitle = false;
        kpi.channel = "20店";
        kpi.name = "平均铺货品项数";
        kpi.businessKpiTag = "v2_20店MA_陕甘宁青_平均铺货品项数";
        cityManagerList.add(kpi);

        kpi = new KPI();
        kpi.isTitle = false;
        kpi.channel = "20店";
        kpi.name = "4品铺市达标";
        kpi.businessKpiTag = "v2_20店MA_陕甘宁青_4品铺市达标";
        cityManagerList.add(kpi);

        kpi = new KPI();
        kpi.isTitle = false;
        kpi.channel = "20店";
        kpi.name = "ZUO酸奶铺市";
        kpi.businessKpiTag = "v2_20店MA_陕甘宁青_ZUO酸奶铺市";
        cityManagerList.add(kpi);

        kpi = new KPI();
        kpi.isTitle = false;
        kpi.channel = "20店";
        kpi.name = "整箱达标率";
        kpi.businessKpiTag = "v2_20店MA_陕甘宁青_整箱达标率";
        cityManagerList.add(kpi);

        kpi = new KPI();
        kpi.isTitle = false;
        kpi.channel = "20店";
        kpi.name = "整箱第一位置品牌";
        kpi.businessKpiTag = "v2_20店MA_陕甘宁青_整箱第一位置品牌";
        cityManagerList.add(kpi);

        kpi = new KPI();
        kpi.isTitle = true;
        kpi.channel = "MA";
        kpi.name = "MA";
        cityManagerList.add(kpi);

        // MA items share their first five tags with the 20店 group above. The last two are 堆头
        // entries where 20店 has 整箱 ones.
        kpi = new KPI();
        kpi.isTitle = false;
        kpi.channel = "MA";
        kpi.name = "任务量完成率";
        kpi.businessKpiTag = "v2_20店MA_陕甘宁青_任务量完成率";
        cityManagerList.add(kpi);

        kpi = new KPI();
        kpi.isTitle = false;
        kpi.channel = "MA";
        kpi.name = "品牌铺市率";
        kpi.businessKpiTag = "v2_20店MA_陕甘宁青_品牌铺市率";
        cityManagerList.add(kpi);

        kpi = new KPI();
        kpi.isTitle = false;
        kpi.channel = "MA";
        kpi.name = "平均铺货品项数";
        kpi.businessKpiTag = "v2_20店MA_陕甘宁青_平均铺货品项数";
        cityManagerList.add(kpi);

        kpi = new KPI();
        kpi.isTitle = false;
        kpi.channel = "MA";
        kpi.name = "4品铺市达标";
        kpi.businessKpiTag = "v2_20店MA_陕甘宁青_4品铺市达标";
        cityManagerList.add(kpi);

        kpi = new KPI();
        kpi.isTitle = false;
        kpi.channel = "MA";
        kpi.name = "ZUO酸奶铺市";
        kpi.businessKpiTag = "v2_20店MA_陕甘宁青_ZUO酸奶铺市";
        cityManagerList.add(kpi);

        kpi = new KPI();
        kpi.isTitle = false;
        kpi.channel = "MA";
        kpi.name = "堆头资源占有率";
        kpi.businessKpiTag = "v2_20店MA_陕甘宁青_堆头资源占有率";
        cityManagerList.add(kpi);

        kpi = new KPI();
        kpi.isTitle = false;
        kpi.channel = "MA";
        kpi.name = "堆头第一位置品牌";
        kpi.businessKpiTag = "v2_20店MA_陕甘宁青_堆头第一位置品牌";
        cityManagerList.add(kpi);

        //modern data items
        kpi = new KPI();
        // 现代 tags use the v2_大区_现代_ prefix, so neither their names nor their tags overlap the
        // 20店/MA ones.
        kpi.isTitle = true;
        kpi.channel = "现代";
        kpi.name = "现代";
        cityManagerList.add(kpi);

        // Ten 现代 items follow this title. Under BUSINESS, positions 0 to 7 are 20店, 8 to 15 are
        // MA, and 16 is this title row.
        kpi = new KPI();
        kpi.isTitle = false;
        kpi.channel = "现代";
        kpi.businessKpiTag = "v2_大区_现代_任务量完成率";
        kpi.name = "任务量完成率";
        cityManagerList.add(kpi);

        kpi = new KPI();
        kpi.isTitle = false;
        kpi.channel = "现代";
        kpi.name = "单店销量比";
        kpi.businessKpiTag = "v2_大区_现代_单店销量比";
        cityManagerList.add(kpi);

        kpi = new KPI();
        kpi.isTitle = false;
        kpi.channel = "现代";
        kpi.businessKpiTag = "v2_大区_现代_堆头资源占有率";
        kpi.name = "堆头资源占有率";
        cityManagerList.add(kpi);

        kpi = new KPI();
        kpi.isTitle = false;
        kpi.channel = "现代";
        kpi.name = "铺货品项";
        kpi.businessKpiTag = "v2_大区_现代_铺货品项";
        cityManagerList.add(kpi);

        kpi = new KPI();
        kpi.isTitle = false;
        kpi.channel = "现代";
        kpi.name = "白奶日龄";
        kpi.businessKpiTag = "v2_大区_现代_白奶日龄";
        cityManagerList.add(kpi);

        kpi = new KPI();
        kpi.isTitle = false;
        kpi.channel = "现代";
        kpi.name = "高端奶日龄";
        kpi.businessKpiTag = "v2_大区_现代_高端奶日龄";
        cityManagerList.add(kpi);

        kpi = new KPI();
        kpi.isTitle = false;
        kpi.channel = "现代";
        kpi.name = "常温酸日龄";
        kpi.businessKpiTag = "v2_大区_现代_常温酸日龄";
        cityManagerList.add(kpi);

        kpi = new KPI();
        kpi.isTitle = false;
        kpi.channel = "现代";
        kpi.name = "白奶促销力度";
        kpi.businessKpiTag = "v2_大区_现代_白奶促销力度";
        cityManagerList.add(kpi);

        kpi = new KPI();
        kpi.isTitle = false;
        kpi.channel = "现代";
        kpi.name = "高端奶促销力度";
        kpi.businessKpiTag = "v2_大区_现代_高端奶促销力度";
        cityManagerList.add(kpi);

        // This is the last entry, at position 26, so the business list has 27 rows against the
        // patroller list's 18.
        kpi = new KPI();
        kpi.isTitle = false;
        kpi.channel = "现代";
        kpi.name = "常温酸促销力度";
        kpi.businessKpiTag = "v2_大区_现代_常温酸促销力度";
        cityManagerList.add(kpi);

    }
}
