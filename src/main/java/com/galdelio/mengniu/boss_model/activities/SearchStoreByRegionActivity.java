/*
 * Shows the stores of one sales region in a pull-to-refresh list and lets the user narrow them by
 * a text key, sort order, channel and light filters. Each filter control stores its choice in a
 * field and then calls lvStore.DropDown(). The list's refresh and load-more callbacks pass those
 * fields to SearchApiImpl through getStores, which fills taskPoiList, a list shared with the
 * adapter. initViews and loadData both stop early when initVariables found no region in the
 * intent. Every request is numbered, and only the reply to the newest request changes the list.
 */
package com.galdelio.mengniu.boss_model.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.amap.api.maps2d.model.LatLng;
import com.galdelio.common.util.ScreenUtil;
import com.galdelio.common.view.xListView.PullToRefreshSwipeMenuListView;
import com.galdelio.mengniu.R;
import com.galdelio.mengniu.activities.TaskPoiDetailActivity;
import com.galdelio.mengniu.boss_model.adapter.SearchStoreByRegionAdapter;
import com.galdelio.mengniu.boss_model.network.SearchApiImpl;
import com.galdelio.mengniu.entities.SearchRegion;
import com.galdelio.mengniu.utils.SharedPreferencesUtil;
import com.galdelio.sszq.common.activities.SSZQBaseActivity;
import com.galdelio.sszq.common.entities.ErrorInfo;
import com.galdelio.sszq.common.entities.SimpleTaskPoi;
import com.galdelio.sszq.common.network.SSZQObserver;
import com.nhaarman.listviewanimations.appearance.simple.SwingRightInAnimationAdapter;

import java.util.ArrayList;
import java.util.List;

public class SearchStoreByRegionActivity extends SSZQBaseActivity implements PullToRefreshSwipeMenuListView.IXListViewListener {
    /**
     * Read from the "search_region" extra; when it is null the activity finishes and the view
     * setup and loading are skipped.
     */
    private SearchRegion region;

    PullToRefreshSwipeMenuListView lvStore;
    SearchStoreByRegionAdapter adapter;
    private LatLng latLng;
    /**
     * Shared with the adapter: a refresh replaces its contents, a load-more appends to it, and its
     * size is the skip count for the next page.
     */
    private List<SimpleTaskPoi> taskPoiList;
    /**
     * Selected channel labels, always taken from itemList; it starts with the first option
     * selected and is sent to the API unchanged.
     */
    private List<String> channelList;
    /**
     * false sorts by time and true by distance; it starts as false, matching the time sort.
     */
    private boolean isSortDistance;
    /**
     * Null means no text filter; only search() sets it and only the clear button resets it.
     */
    private String searchKey;
    EditText etSearchKey;
    TextView tvByTime, tvByDistance, tvTwenty, tvModern, tvMA, tvTradition, tvSchool;
    /**
     * True while a request is in flight; together with storeRequestSeq, which numbers each
     * request, it decides which reply may touch the list.
     */
    private boolean isGettingStore;
    private int storeRequestSeq;
    /**
     * Light labels in the dialog's wording; getStores translates them to API codes before each
     * request.
     */
    private List<String> lightList;
    TextView tvSearchLight;
    /**
     * Channel options in dialog order; the dialog reports choices as indexes into this list, so
     * its order must match those indexes.
     */
    private List<String> itemList;

    @Override
    public void initVariables() {
        region = getIntent().getParcelableExtra("search_region");
        if (region == null) {
            // finish() does not leave this method, so the lists below are still built; initViews
            // and loadData check region themselves.
            finish();
        }
        channelList = new ArrayList<>();
        channelList.add("现代");
        taskPoiList = new ArrayList<>();
        itemList = new ArrayList<>();
        itemList.add("现代");
        itemList.add("20店");
        itemList.add("MA");
        itemList.add("传统");
        itemList.add("校园");
        lightList = new ArrayList<>();
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        if (region == null) {
            return;
        }
        setContentView(R.layout.act_search_store);

        TextView tvBack = (TextView) findViewById(R.id.tvDefaultHeaderLeft);
        tvBack.setBackgroundResource(R.drawable.button_back_dark);
        tvBack.setOnClickListener(v -> {
            finish();
        });

        TextView tvTitle = (TextView) findViewById(R.id.tvDefaultHeaderTitle);
        // An all-region search shows only the big-region name; otherwise the name field matching
        // region.type is shown, followed by the type in parentheses. For example, a market search
        // shows the market name and then "(市场)".
        if (region.isAllRegion) {
            tvTitle.setText(region.bigRegion);
        } else {
            String title = null;
            switch (region.type) {
                case "大区":
                    title = region.bigRegion;
                    break;
                case "省区":
                    title = region.provinceRegion;
                    break;
                case "市场":
                    title = region.market;
                    break;
            }
            title += "(" + region.type + ")";
            tvTitle.setText(title);
        }

        tvSearchLight = (TextView) findViewById(R.id.tvDefaultHeaderRight);
        tvSearchLight.setText("亮灯筛选");
        tvSearchLight.setTextColor(ContextCompat.getColor(this, android.R.color.black));
        tvSearchLight.setBackgroundResource(R.drawable.bg_search_light);
        // The padding is given in dp and converted to pixels so the button keeps the same size on
        // every screen density.
        int paddingL = ScreenUtil.dp2px(this, 10f);
        int paddingT = ScreenUtil.dp2px(this, 7f);
        tvSearchLight.setTextSize(12f);
        tvSearchLight.setPadding(paddingL, paddingT, paddingL, paddingT);
        tvSearchLight.setOnClickListener(v -> searchLight());

        findViewById(R.id.ivHeaderLine).setVisibility(View.GONE);

        tvByTime = (TextView) findViewById(R.id.tvByTime);
        // Each sort button passes its own mode; switchSortType ignores a tap on the mode that is
        // already active.
        tvByTime.setOnClickListener(v -> switchSortType(false));
        tvByDistance = (TextView) findViewById(R.id.tvByDistance);
        tvByDistance.setOnClickListener(v -> switchSortType(true));

        tvModern = (TextView) findViewById(R.id.tvModern);
        // All five channel buttons open the same multi-choice dialog rather than toggling only
        // their own channel.
        tvModern.setOnClickListener(v -> clickChannel());

        tvTwenty = (TextView) findViewById(R.id.tvTwenty);
        tvTwenty.setOnClickListener(v -> clickChannel());

        tvMA = (TextView) findViewById(R.id.tvMA);
        tvMA.setOnClickListener(v -> clickChannel());

        tvTradition = (TextView) findViewById(R.id.tvTradition);
        tvTradition.setOnClickListener(v -> clickChannel());

        tvSchool = (TextView) findViewById(R.id.tvSchool);
        tvSchool.setOnClickListener(v -> clickChannel());

        lvStore = (PullToRefreshSwipeMenuListView) findViewById(R.id.lvStore);

        adapter = new SearchStoreByRegionAdapter(this, taskPoiList);
        // The swing-in animation wrapper is used only from KitKat up; older versions get the plain
        // adapter.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            SwingRightInAnimationAdapter mAnimAdapter = new SwingRightInAnimationAdapter(adapter);
            mAnimAdapter.setAbsListView(lvStore);
            lvStore.setAdapter(mAnimAdapter);
        } else {
            lvStore.setAdapter(adapter);
        }
        lvStore.setXListViewListener(this);
        lvStore.setOnItemClickListener((parent, view, position, id) -> {
            // Position p maps to taskPoiList index p-1. Position 0 and any position above the list
            // size are ignored, so position 1 opens the first store.
            if (taskPoiList.size() > 0 && position > 0 && taskPoiList.size() >= position) {
                SimpleTaskPoi taskPoi = taskPoiList.get(position - 1);
                Intent intent = new Intent(SearchStoreByRegionActivity.this, TaskPoiDetailActivity.class);
                intent.putExtra("task_poi", taskPoi);
                intent.putExtra("task_id", taskPoi.task);
                startActivity(intent);
            }
        });

        TextView tvClear = (TextView) findViewById(R.id.tvClearSearch);
        tvClear.setOnClickListener(v -> {
            // Clearing nulls searchKey as well as the text, so the reload runs with no text
            // filter.
            etSearchKey.setText("");
            searchKey = null;
            lvStore.DropDown();
        });

        ImageView ivSearch = (ImageView) findViewById(R.id.ivSearch);
        ivSearch.setOnClickListener(v -> {
            search();
        });

        etSearchKey = (EditText) findViewById(R.id.etSearchKey);
        etSearchKey.setHint(R.string.input_store_name_or_addrss);
        etSearchKey.setOnKeyListener((v, keyCode, event) -> {
            // Only the key-down half of Enter triggers a search, so a single press does not fire
            // twice; consuming it keeps Enter from reaching the EditText.
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                search();
                return true;
            }
            return false;
        });
    }

    @Override
    public void loadData() {
        if (region == null) {
            return;
        }
        // Starts the first load through the same DropDown call the filters use.
        lvStore.DropDown();
    }

    private void search() {
        String key = etSearchKey.getText().toString();
        // An empty box or an unchanged key does nothing, so repeated Enter presses do not reload
        // the same results.
        if (key.length() == 0 || key.equals(searchKey)) {
            return;
        }
        searchKey = key;
        lvStore.DropDown();
    }

    private void switchSortType(boolean isSortDistance) {
        // A repeated tap on the active mode returns here without reloading.
        if (this.isSortDistance == isSortDistance) {
            return;
        }
        this.isSortDistance = isSortDistance;
        // The active sort button is shown in red and the other in light black.
        if (isSortDistance) {
            tvByTime.setTextColor(ContextCompat.getColor(this, R.color.text_light_black));
            tvByDistance.setTextColor(ContextCompat.getColor(this, R.color.red));
        } else {
            tvByTime.setTextColor(ContextCompat.getColor(this, R.color.red));
            tvByDistance.setTextColor(ContextCompat.getColor(this, R.color.text_light_black));
        }
        lvStore.DropDown();
    }

    private void clickChannel() {
        // Builds the dialog's preselected indexes. For example, channelList ["现代", "MA"] gives
        // selects [0, 2]. The array can be sized to channelList because every entry comes from
        // itemList, so every slot is filled.
        Integer[] selects = new Integer[channelList.size()];
        if (channelList.size() > 0) {
            int index = 0;
            for (int i = 0, l = itemList.size(); i < l; i++) {
                if (channelList.contains(itemList.get(i))) {
                    selects[index] = i;
                    index++;
                }
            }
        }
        new MaterialDialog.Builder(this)
                .widgetColor(ContextCompat.getColor(this, R.color.text_green))
                .negativeColor(ContextCompat.getColor(this, R.color.text_green))
                .positiveColor(ContextCompat.getColor(this, R.color.text_green))
                .neutralColor(ContextCompat.getColor(this, R.color.text_green))
                .title("")
                .items(itemList)
                .itemsCallbackMultiChoice(selects, (dialog, which, text) -> {
                    // channelList is rebuilt from the checked indexes, so an empty selection
                    // leaves it empty and the request then carries no channels.
                    channelList.clear();
                    for (Integer aWhich : which) {
                        channelList.add(itemList.get(aWhich));
                    }

                    // Each channel button is highlighted when its label was chosen, so all five
                    // buttons mirror channelList whichever button opened the dialog.
                    if (channelList.contains("现代")) {
                        tvModern.setBackgroundResource(R.drawable.channel_selected);
                        tvModern.setTextColor(ContextCompat.getColor(this, android.R.color.white));
                    } else {
                        tvModern.setBackgroundResource(R.drawable.channel_unselected);
                        tvModern.setTextColor(ContextCompat.getColor(this, android.R.color.black));
                    }

                    if (channelList.contains("20店")) {
                        tvTwenty.setBackgroundResource(R.drawable.channel_selected);
                        tvTwenty.setTextColor(ContextCompat.getColor(this, android.R.color.white));
                    } else {
                        tvTwenty.setBackgroundResource(R.drawable.channel_unselected);
                        tvTwenty.setTextColor(ContextCompat.getColor(this, android.R.color.black));
                    }

                    if (channelList.contains("MA")) {
                        tvMA.setBackgroundResource(R.drawable.channel_selected);
                        tvMA.setTextColor(ContextCompat.getColor(this, android.R.color.white));
                    } else {
                        tvMA.setBackgroundResource(R.drawable.channel_unselected);
                        tvMA.setTextColor(ContextCompat.getColor(this, android.R.color.black));
                    }

                    if (channelList.contains("传统")) {
                        tvTradition.setBackgroundResource(R.drawable.channel_selected);
                        tvTradition.setTextColor(ContextCompat.getColor(this, android.R.color.white));
                    } else {
                        tvTradition.setBackgroundResource(R.drawable.channel_unselected);
                        tvTradition.setTextColor(ContextCompat.getColor(this, android.R.color.black));
                    }

                    if (channelList.contains("校园")) {
                        tvSchool.setBackgroundResource(R.drawable.channel_selected);
                        tvSchool.setTextColor(ContextCompat.getColor(this, android.R.color.white));
                    } else {
                        tvSchool.setBackgroundResource(R.drawable.channel_unselected);
                        tvSchool.setTextColor(ContextCompat.getColor(this, android.R.color.black));
                    }

                    // Reloads from the first page with the new channel set.
                    lvStore.DropDown();

                    return false;
                }).negativeText(R.string.cancel)
                .positiveText(R.string.confirm)
                .show();
    }

    @Override
    public void onRefresh() {
        // Only a refresh reads the last saved location, so load-more pages use the same position
        // as the refresh that started them.
        latLng = SharedPreferencesUtil.getLastLatLng();
        getStores(true);
    }

    @Override
    public void onLoadMore() {
        // Appends the next page; getStores drops this call while another request is running.
        getStores(false);
    }

    private void getStores(final boolean isRefresh) {
        // Drops a load-more while another request is in flight. A refresh replaces the earlier
        // request, whose late result is then ignored. The flag is cleared in both callbacks, so a
        // failed request still frees it.
        if (isGettingStore && !isRefresh) {
            return;
        }
        if (isGettingStore) {
            // A refresh that overrides a running load-more stops its spinner here, because the
            // stale reply will no longer do it.
            lvStore.stopLoadMore();
        }
        isGettingStore = true;
        // Numbers this request so that replies to any earlier request can be recognised and
        // ignored.
        final int seq = ++storeRequestSeq;
        List<String> searchLightList = new ArrayList<>();
        // Maps each chosen light label to its API code; for example, 总部 and 业务 become ["header",
        // "manager"].
        if (lightList.size() > 0) {
            for (String light : lightList) {
                switch (light) {
                    case "总部":
                        searchLightList.add("header");
                        break;
                    case "大区":
                        searchLightList.add("big_region");
                        break;
                    case "业务":
                        searchLightList.add("manager");
                        break;
                }
            }
        }
        // A refresh asks from the start; a load-more skips what is already shown. For example,
        // after 20 stores the next page starts at 20.
        int skipCount = isRefresh ? 0 : taskPoiList.size();
        SearchApiImpl.getSearchApiImpl().searchSmartSurveyPoiByArea(
                region,
                searchKey,
                isSortDistance ? "distance" : "time",
                latLng,
                channelList,
                searchLightList,
                skipCount,
                new SSZQObserver(mActivity, null, null) {
                    @Override
                    public void nextSuccess(ErrorInfo errorInfo) {
                        // A reply to a superseded request changes nothing, not even the busy flag,
                        // which the newer request still owns.
                        if (seq != storeRequestSeq) {
                            return;
                        }
                        if (isRefresh) {
                            // The list is cleared only once the new data has arrived, so the old
                            // stores stay visible during a refresh.
                            taskPoiList.clear();
                        }
                        isGettingStore = false;
                        // Assumes the API puts the page of stores in errorInfo.object.
                        List<SimpleTaskPoi> list = (List<SimpleTaskPoi>) errorInfo.object;
                        taskPoiList.addAll(list);
                        adapter.notifyDataSetChanged();
                        // a page shorter than 10 means there is nothing more to load
                        if (list.size() < 10) {
                            lvStore.setPullLoadEnable(false);
                        } else {
                            lvStore.setPullLoadEnable(true);
                        }
                        if (isRefresh) {
                            lvStore.stopRefresh();
                        } else {
                            lvStore.stopLoadMore();
                            if (list.size() < 10) {
                                // The empty-page toast appears only for load-more, not after a
                                // refresh that returns few stores.
                                SearchStoreByRegionActivity.this.showToast("没有更多的门店");
                            }
                        }
                    }

                    @Override
                    public void nextFailed(ErrorInfo errorInfo) {
                        // Stale failures are ignored too; a current failure keeps the shown list
                        // and only ends the spinner.
                        if (seq != storeRequestSeq) {
                            return;
                        }
                        isGettingStore = false;
                        if (isRefresh) {
                            lvStore.stopRefresh();
                        } else {
                            lvStore.stopLoadMore();
                        }
                    }
                }
        );

    }

    private void searchLight() {
        // This local list of three light options hides the channel field itemList within this
        // method, so the indexes below refer to these options.
        List<String> itemList = new ArrayList<>();
        itemList.add("总部");
        itemList.add("大区");
        itemList.add("业务");
        // The preselected indexes work as in clickChannel; for example, lightList ["业务"] gives
        // selects [2].
        Integer[] selects = new Integer[lightList.size()];
        if (lightList.size() > 0) {
            int index = 0;
            for (int i = 0, l = itemList.size(); i < l; i++) {
                if (lightList.contains(itemList.get(i))) {
                    selects[index] = i;
                    index++;
                }
            }
        }
        new MaterialDialog.Builder(this)
                .widgetColor(ContextCompat.getColor(this, R.color.text_green))
                .negativeColor(ContextCompat.getColor(this, R.color.text_green))
                .positiveColor(ContextCompat.getColor(this, R.color.text_green))
                .neutralColor(ContextCompat.getColor(this, R.color.text_green))
                .title("亮灯筛选")
                .items(itemList)
                .itemsCallbackMultiChoice(selects, (dialog, which, text) -> {
                    lightList.clear();
                    for (Integer aWhich : which) {
                        lightList.add(itemList.get(aWhich));
                    }
                    // The header button turns yellow while any light filter is active and goes
                    // back to its normal background when none is active.
                    if (lightList.size() > 0) {
                        tvSearchLight.setBackgroundResource(R.drawable.radius_45dp_col_yellow);
                    } else {
                        tvSearchLight.setBackgroundResource(R.drawable.bg_search_light);
                    }
                    // Reloads from the first page with the new light filter.
                    lvStore.DropDown();


                    return false;
                }).negativeText(R.string.cancel)
                .positiveText(R.string.confirm)
                .show();
    }
}
