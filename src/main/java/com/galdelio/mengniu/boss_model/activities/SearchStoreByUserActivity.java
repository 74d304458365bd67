/*
 * Lists the stores visited under one user, who is passed in the Intent, and lets the viewer sort
 * them by time or distance, filter by channel and search by keyword. Every control ends in
 * searchUAs, which sends the current keyword, sort, channel list and skip count to SearchApiImpl
 * and writes the page it gets back into storeList. storeList is shared with
 * SearchStoreByUserAdapter, so notifyDataSetChanged is enough to show new results. initVariables
 * must run before initViews because the adapter and the title both use the fields it sets.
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
import com.galdelio.common.view.xListView.PullToRefreshSwipeMenuListView;
import com.galdelio.mengniu.R;
import com.galdelio.mengniu.activities.TaskPoiDetailActivity;
import com.galdelio.mengniu.boss_model.adapter.SearchStoreByUserAdapter;
import com.galdelio.mengniu.boss_model.entities.SearchByUserStore;
import com.galdelio.mengniu.boss_model.network.SearchApiImpl;
import com.galdelio.sszq.common.activities.SSZQBaseActivity;
import com.galdelio.sszq.common.entities.ErrorInfo;
import com.galdelio.sszq.common.entities.User;
import com.galdelio.sszq.common.network.SSZQObserver;
import com.galdelio.sszq.common.widgets.SafeProgressDialog;
import com.nhaarman.listviewanimations.appearance.simple.SwingRightInAnimationAdapter;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class SearchStoreByUserActivity extends SSZQBaseActivity implements PullToRefreshSwipeMenuListView.IXListViewListener {

    EditText etSearchKey;
    TextView tvByTime;
    TextView tvByDistance;
    TextView tvModern;
    TextView tvTwenty;
    TextView tvMA;
    TextView tvTradition;
    TextView tvSchool;

    TextView tvClear;
    ImageView ivSearch;

    PullToRefreshSwipeMenuListView lvStore;
    SearchStoreByUserAdapter adapter;

    TextView tvTitle;
    TextView tvBack;

    /**
     * Backing list for the adapter. It is cleared and refilled in place rather than replaced,
     * because the adapter keeps this same reference.
     */
    private List<SearchByUserStore> storeList;
    private User user;
    /**
     * False by default, so the first load is sorted by time.
     */
    private boolean isSortDistance;
    /**
     * Channels currently sent as the filter. It holds only entries of itemList and starts with the
     * first one, so the first load is already filtered.
     */
    private List<String> channelList;
    /**
     * Null until a search runs; the clear button sets it back to null. The search button and Enter
     * key store whatever text is in the box, including an empty string.
     */
    private String searchKey;

    /**
     * Fixed order of the five channel labels in the dialog. A label's index here is what the
     * dialog reports back.
     */
    private List<String> itemList;

    @Override
    public void initVariables() {
        user = getIntent().getParcelableExtra("user");
        if (user == null) finish();
        channelList = new ArrayList<>();
        channelList.add("现代");
        storeList = new ArrayList<>();
        safePd = new SafeProgressDialog(this);
        itemList = new ArrayList<>();
        itemList.add("现代");
        itemList.add("20店");
        itemList.add("MA");
        itemList.add("传统");
        itemList.add("校园");
    }

    @Override
    public void initViews(Bundle savedInstanceState) {

        setContentView(R.layout.act_search_store);

        tvBack = (TextView) findViewById(R.id.tvDefaultHeaderLeft);
        tvBack.setBackgroundResource(R.drawable.button_back_dark);
        tvBack.setOnClickListener(v -> finish());

        tvByTime = (TextView) findViewById(R.id.tvByTime);
        tvByTime.setOnClickListener(v -> switchSortType(false));

        tvByDistance = (TextView) findViewById(R.id.tvByDistance);
        tvByDistance.setOnClickListener(v -> switchSortType(true));

        tvModern = (TextView) findViewById(R.id.tvModern);
        tvModern.setOnClickListener(v -> clickChannel("现代"));

        tvTwenty = (TextView) findViewById(R.id.tvTwenty);
        tvTwenty.setOnClickListener(v -> clickChannel("20店"));

        tvMA = (TextView) findViewById(R.id.tvMA);
        tvMA.setOnClickListener(v -> clickChannel("MA"));

        tvTradition = (TextView) findViewById(R.id.tvTradition);
        tvTradition.setOnClickListener(v -> clickChannel("传统"));

        tvSchool = (TextView) findViewById(R.id.tvSchool);
        tvSchool.setOnClickListener(v -> clickChannel("校园"));

        tvTitle = (TextView) findViewById(R.id.tvDefaultHeaderTitle);
        // The title is "nickname(role)", or "username(role)" when the nickname is null.
        String name = "";
        if (user.getNickname() != null) {
            name = user.getNickname();
        } else {
            name = user.getUsername();
        }
        tvTitle.setText(MessageFormat.format("{0}({1})", name, user.getRoleByCN()));
        findViewById(R.id.ivHeaderLine).setVisibility(View.GONE);


        lvStore = (PullToRefreshSwipeMenuListView) findViewById(R.id.lvStore);

        adapter = new SearchStoreByUserAdapter(this, storeList);

        // On API 19 and above the list gets an animating wrapper around the same adapter. Data
        // changes are therefore always signalled on adapter itself, never on the wrapper.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            SwingRightInAnimationAdapter mAnimAdapter = new SwingRightInAnimationAdapter(adapter);
            mAnimAdapter.setAbsListView(lvStore);
            lvStore.setAdapter(mAnimAdapter);
        } else {
            lvStore.setAdapter(adapter);
        }

        lvStore.setXListViewListener(this);

        // list positions are offset by one because of the pull-to-refresh header
        lvStore.setOnItemClickListener((parent, view, position, id) -> {
            // Position 1 maps to storeList index 0. The guard turns away the header at position 0
            // and any position past the last store, such as a footer at size + 1.
            if (storeList.size() > 0 && position > 0 && storeList.size() >= position) {
                SearchByUserStore store = storeList.get(position - 1);
                Intent intent = new Intent(SearchStoreByUserActivity.this, TaskPoiDetailActivity.class);
                intent.putExtra("task_poi", store.converSimpleTaskPoi());
                intent.putExtra("task_id", store.task);
                startActivity(intent);
            }
        });

        tvClear = (TextView) findViewById(R.id.tvClearSearch);
        // Clearing empties the box, drops the keyword and reloads from the first page without it.
        tvClear.setOnClickListener(v -> {
            etSearchKey.setText("");
            searchKey = null;
            safePd.show();
            searchUAs(true);
        });

        ivSearch = (ImageView) findViewById(R.id.ivSearch);
        ivSearch.setOnClickListener(v -> search());

        etSearchKey = (EditText) findViewById(R.id.etSearchKey);
        etSearchKey.setHint(R.string.input_store_name_or_addrss);
        etSearchKey.setOnKeyListener((v, keyCode, event) -> {
            // Only ACTION_DOWN triggers a search, so one Enter press runs one search. Returning
            // true consumes the key so the EditText does not act on it too.
            if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                search();
                return true;
            }
            return false;
        });

    }

    @Override
    public void loadData() {
        // The first load is started through the list view, not by calling searchUAs directly.
        lvStore.DropDown();
    }

    private void search() {
        searchKey = etSearchKey.getText().toString();
        safePd.show();
        searchUAs(true);
    }

    private void switchSortType(boolean isSortDistance) {
        // Tapping the tab that is already active does nothing, so there is no reload. The active
        // sort tab is drawn red and the other light black.
        if (this.isSortDistance == isSortDistance)
            return;

        this.isSortDistance = isSortDistance;
        if (isSortDistance) {
            tvByTime.setTextColor(ContextCompat.getColor(this, R.color.text_light_black));
            tvByDistance.setTextColor(ContextCompat.getColor(this, R.color.red));
        } else {
            tvByTime.setTextColor(ContextCompat.getColor(this, R.color.red));
            tvByDistance.setTextColor(ContextCompat.getColor(this, R.color.text_light_black));
        }
        lvStore.DropDown();
    }

    /**
     * All five channel tabs open the same multi-choice dialog over the full itemList, so the
     * tapped tab does not limit what can be picked.
     */
    private void clickChannel(String channel) {
        // indices of the currently selected channels, to preselect them in the dialog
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
                    // channelList is rebuilt from the chosen indices. Choosing nothing leaves it
                    // empty, and the next request sends an empty channel list.
                    channelList.clear();
                    for (Integer aWhich : which) {
                        channelList.add(itemList.get(aWhich));
                    }

                    // Every tab is repainted on each confirm: selected ones get the selected
                    // background and white text, the rest go back to unselected with black text.
                    if (channelList.contains("现代")) {
                        tvModern.setBackgroundResource(R.drawable.channel_selected);
                        tvModern.setTextColor(ContextCompat.getColor(SearchStoreByUserActivity.this, android.R.color.white));
                    } else {
                        tvModern.setBackgroundResource(R.drawable.channel_unselected);
                        tvModern.setTextColor(ContextCompat.getColor(SearchStoreByUserActivity.this, android.R.color.black));
                    }

                    if (channelList.contains("20店")) {
                        tvTwenty.setBackgroundResource(R.drawable.channel_selected);
                        tvTwenty.setTextColor(ContextCompat.getColor(SearchStoreByUserActivity.this, android.R.color.white));
                    } else {
                        tvTwenty.setBackgroundResource(R.drawable.channel_unselected);
                        tvTwenty.setTextColor(ContextCompat.getColor(SearchStoreByUserActivity.this, android.R.color.black));
                    }

                    if (channelList.contains("MA")) {
                        tvMA.setBackgroundResource(R.drawable.channel_selected);
                        tvMA.setTextColor(ContextCompat.getColor(SearchStoreByUserActivity.this, android.R.color.white));
                    } else {
                        tvMA.setBackgroundResource(R.drawable.channel_unselected);
                        tvMA.setTextColor(ContextCompat.getColor(SearchStoreByUserActivity.this, android.R.color.black));
                    }

                    if (channelList.contains("传统")) {
                        tvTradition.setBackgroundResource(R.drawable.channel_selected);
                        tvTradition.setTextColor(ContextCompat.getColor(SearchStoreByUserActivity.this, android.R.color.white));
                    } else {
                        tvTradition.setBackgroundResource(R.drawable.channel_unselected);
                        tvTradition.setTextColor(ContextCompat.getColor(SearchStoreByUserActivity.this, android.R.color.black));
                    }

                    if (channelList.contains("校园")) {
                        tvSchool.setBackgroundResource(R.drawable.channel_selected);
                        tvSchool.setTextColor(ContextCompat.getColor(SearchStoreByUserActivity.this, android.R.color.white));
                    } else {
                        tvSchool.setBackgroundResource(R.drawable.channel_unselected);
                        tvSchool.setTextColor(ContextCompat.getColor(SearchStoreByUserActivity.this, android.R.color.black));
                    }

                    // After a change the list reloads from the first page with a progress dialog
                    // shown.
                    safePd.show();
                    onRefresh();
                    return false;
                })
                .negativeText(R.string.cancel)
                .positiveText(R.string.confirm)
                .show();
    }

    @Override
    public void onRefresh() {
        searchUAs(true);

    }

    @Override
    public void onLoadMore() {
        searchUAs(false);
    }

    private void searchUAs(boolean isRefresh) {
        // A refresh starts at 0. Loading more skips what is already shown: with 20 stores listed,
        // the next request skips 20.
        int skipCount = isRefresh ? 0 : storeList.size();
        SearchApiImpl.getSearchApiImpl().searchUserActivities(
                searchKey,
                isSortDistance ? "distance" : "time",
                user.getUser_id(), channelList, skipCount,
                new SSZQObserver(mActivity, safePd, null) {
                    @Override
                    public void nextSuccess(ErrorInfo errorInfo) {
                        //noinspection unchecked
                        List<SearchByUserStore> list = (List<SearchByUserStore>) errorInfo.object;
                        // A refresh empties the list before the new page is added and closes the
                        // pull-down indicator. Loading more only closes the footer indicator and
                        // appends.
                        if (isRefresh) {
                            storeList.clear();
                            lvStore.stopRefresh();
                        } else {
                            lvStore.stopLoadMore();
                        }
                        storeList.addAll(list);
                        adapter.notifyDataSetChanged();

                        // a page holds 10 stores; fewer means there is nothing more to load
                        if (list.size() < 10) {
                            if (!isRefresh)
                                showToast("没有更多的门店");
                            lvStore.setPullLoadEnable(false);
                        } else {
                            lvStore.setPullLoadEnable(true);
                        }
                    }

                    @Override
                    public void nextFailed(ErrorInfo errorInfo) {
                        // On failure only the active indicator is stopped. storeList and the rows
                        // already shown stay as they were.
                        if (isRefresh) {
                            lvStore.stopRefresh();
                        } else {
                            lvStore.stopLoadMore();
                        }
                    }
                });
    }
}
