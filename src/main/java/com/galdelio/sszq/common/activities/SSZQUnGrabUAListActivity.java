/*
 * Base screen for browsing a list of user activities, split into an "offline" and an "online" tab,
 * sortable by bonus, distance or time, with a search box and a QR scan entry. Subclasses supply
 * the adapter, the two data fetches and the navigation to the detail and upload-list screens. This
 * class only routes the user's actions: tab and sort taps, search, pull-to-refresh and load-more
 * all end in getNormalUAs or getSurveyUAs. Refresh paths pass true and load-more passes false. It
 * registers with EventBus in initVariables and unregisters in onDestroy. An upload banner follows
 * pending and running file uploads on every resume and on each UAEvent post.
 */
package com.galdelio.sszq.common.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galdelio.common.listener.MyOnClickListener;
import com.galdelio.common.view.xListView.PullToRefreshSwipeMenuListView;
import com.galdelio.sszq.common.R;
import com.galdelio.sszq.common.adapters.UAAdapter;
import com.galdelio.sszq.common.entities.ErrorInfo;
import com.galdelio.sszq.common.entities.UnUploadFileUA;
import com.galdelio.sszq.common.entities.UserActivity;
import com.galdelio.sszq.common.entities.eventBus.MsgEvent;
import com.galdelio.sszq.common.entities.eventBus.UAEvent;
import com.galdelio.sszq.common.network.SSZQObserver;
import com.galdelio.sszq.common.network.SSZQUserApiImpl;
import com.galdelio.sszq.common.services.FileUploadService;
import com.galdelio.sszq.common.utils.AnimationUtil;
import com.galdelio.sszq.common.utils.CameraUtil;
import com.galdelio.sszq.common.utils.TimeUtil;
import com.galdelio.sszq.common.widgets.SafeProgressDialog;
import com.nhaarman.listviewanimations.appearance.simple.SwingRightInAnimationAdapter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class SSZQUnGrabUAListActivity extends SSZQBaseActivity
        implements PullToRefreshSwipeMenuListView.IXListViewListener {

    public static final String LAT_LNG = "latLng";
    public static final String SEARCH_KEY = "searchKey";
    /**
     * Request code used to start ScannerActivity from the scan icon; onActivityResult acts only on
     * results carrying this code.
     */
    protected static final int SCAN_CODE = 10;
    /**
     * Holds "offline" or "online". getUAsData fetches nothing for any other value, while
     * refreshListWithChangeSort sends every non-"offline" value to getSurveyUAs.
     */
    protected String uAType;
    /**
     * One of "bonus", "distance" or "time"; it starts as "distance", and changeSortTabsStyle
     * highlights no tab for any other value.
     */
    protected String sortType;
    protected String searchKey;
    /**
     * Never assigned in this class, so a subclass must set it (for example in initParams) before
     * initViews hands it to the list.
     */
    protected UAAdapter uAAdapter;
    /**
     * Backs item clicks: list row position p maps to index p - 1 here.
     */
    protected List<UserActivity> userActivityChoiceList;

    /**
     * Set true by loadData; nothing in this class resets it.
     */
    protected boolean isFirstGetData;

    protected PullToRefreshSwipeMenuListView lvUAs;
    protected RelativeLayout rlWithoutUA;
    protected LinearLayout llNoInternet;
    protected LinearLayout llSort;

    protected EditText etSearchKey;
    protected ImageView ivSearch;
    protected ImageView ivScan;
    protected TextView tvClearSearch;

    protected TextView tvSortBonus;
    protected TextView tvSortDistance;
    protected TextView tvSortTime;
    protected TextView tvOnline;
    protected TextView tvOffLine;
    protected TextView tvNoUA;
    protected TextView tvUploading;
    protected ImageView ivBack;

    protected RelativeLayout rlUploading;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUAEvent(UAEvent event) {
        if (event == null) {
            return;
        }
        // A "updateUA" post reloads only while the screen is visible (isVisible comes from the
        // base class); while hidden the event is ignored.
        if ("updateUA".equals(event.getType()) && isVisible) {
            loadData();
        } else if ("allUAsAllFilesUploaded".equals(event.getType())) {
            rlUploading.setVisibility(View.GONE);
            tvUploading.clearAnimation();
        } else if ("haveUAsFilesUploading".equals(event.getType())) {
            // Blue, disabled, pulsing banner while files upload; the red "waiting to upload" state
            // is set only in onResume.
            tvUploading.setText(R.string.have_file_uploading);
            rlUploading.setBackgroundResource(R.color.blue);
            rlUploading.setEnabled(false);
            rlUploading.setVisibility(View.VISIBLE);
            AnimationUtil.breathingLampAnimation(tvUploading);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgEvent(MsgEvent event) {
        if (event == null) {
            return;
        }
        // The customer-service hint dot is shown only for new messages that arrive while the
        // screen is visible.
        if (event.getType().equals("new_mq_msg") && isVisible) {
            ivHintCS.setVisibility(View.VISIBLE);
        }
    }


    //初始化参数
    protected abstract void initParams();

    //根据UA的类型查询数据
    protected void getUAsData(boolean isRefresh) {
        // Dispatches on uAType; an unknown type falls through both branches and loads nothing.
        if (uAType.equals("offline")) {
            getNormalUAs(isRefresh);
        } else if (uAType.equals("online")) {
            getSurveyUAs(isRefresh);
        }
    }

    //线上调研查询数据
    protected abstract void getSurveyUAs(boolean isRefresh);

    //普通活动查询数据方法
    protected abstract void getNormalUAs(boolean isRefresh);

    //活动点击后的详情界面方法
    protected abstract void toUaDetailActivity(UserActivity uA);

    //当点击我的活动上传按钮的时候传递过去的Activity
    protected abstract void toMyUaListActivity();

    @Override
    public void initVariables() {
        // A missing "uaType" extra defaults the screen to the offline tab.
        uAType = getIntent().getStringExtra("uaType") != null ?
                getIntent().getStringExtra("uaType") :
                "offline";
        sortType = "distance";

        // May be null; initViews copies a non-empty value into the search box.
        searchKey = getIntent().getStringExtra(SEARCH_KEY);
        safePd = new SafeProgressDialog(this);
        userActivityChoiceList = new ArrayList<>();
        // Pairs with the unregister in onDestroy; the screen receives UAEvent and MsgEvent posts
        // between these two calls.
        EventBus.getDefault().register(this);
        // Runs after the defaults above, so a subclass can override uAType, sortType or searchKey
        // here.
        initParams();
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.act_un_grab_ua_list);
        llNoInternet = (LinearLayout) findViewById(R.id.llNoInternet);
        llNoInternet.setBackgroundResource(R.color.bg_dark_gray);
        llNoInternet.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View v) {
                loadData();
            }
        });
        llSort = (LinearLayout) findViewById(R.id.llSort);
        rlWithoutUA = (RelativeLayout) findViewById(R.id.rlWithoutUA);
        tvNoUA = (TextView) findViewById(R.id.tvNoUA);
        lvUAs = (PullToRefreshSwipeMenuListView) findViewById(R.id.lvUAs);
        // On API 19 and above the adapter is wrapped in a swing-in row animation; older versions
        // get the plain adapter.
        if (Build.VERSION.SDK_INT >= 19) {
            SwingRightInAnimationAdapter mAnimAdapter = new SwingRightInAnimationAdapter(uAAdapter);
            mAnimAdapter.setAbsListView(lvUAs);
            lvUAs.setAdapter(mAnimAdapter);
        } else {
            lvUAs.setAdapter(uAAdapter);
        }
        ivBack = (ImageView) findViewById(R.id.ivBack);
        ivBack.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View v) {
                finish();
            }
        });

        lvUAs.setPullRefreshEnable(true);
        lvUAs.setPullLoadEnable(true);
        // Wires the pull gestures to onRefresh and onLoadMore below.
        lvUAs.setXListViewListener(this);
        lvUAs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps arriving in quick succession are dropped so one tap cannot open the detail
                // screen twice.
                if (TimeUtil.isFastClick()) {
                    return;
                }
                // Row 0 is skipped and the other rows are shifted by one: with 3 items, positions
                // 1..3 open indices 0..2, while position 4 fails the size check and does nothing.
                if (userActivityChoiceList.size() > 0) {
                    if (position > 0) {
                        if (userActivityChoiceList.size() >= position) {
                            UserActivity ua = userActivityChoiceList.get(position - 1);
                            toUaDetailActivity(ua);
                        }
                    }
                }
            }
        });
        tvOnline = (TextView) findViewById(R.id.tvOnline);
        tvOnline.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View v) {
                if (uAType.equals("online")) {
                    return;
                }
                uAType = "online";
                // The online tab hides the distance sort (see changeUATypeStyle), so a distance
                // sort is switched to bonus; bonus and time are kept as they are.
                if (sortType.equals("distance")) {
                    sortType = "bonus";
                    changeSortTabsStyle();
                }
                // No fetch is issued directly; the reload is left to lvUAs.DropDown, the same call
                // onResume makes.
                lvUAs.DropDown();
            }
        });
        tvOffLine = (TextView) findViewById(R.id.tvOffLine);
        tvOffLine.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View v) {
                if (uAType.equals("offline")) {
                    return;
                }
                uAType = "offline";
                lvUAs.DropDown();
            }
        });

        tvSortBonus = (TextView) findViewById(R.id.tvSortBonus);
        tvSortBonus.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View v) {
                // Tapping the active sort only scrolls back to the top; any other sort is stored
                // and triggers a fresh first-page fetch.
                if (sortType.equals("bonus")) {
                    lvUAs.smoothScrollToPosition(0);
                } else {
                    sortType = "bonus";
                    refreshListWithChangeSort();
                }
            }
        });
        tvSortDistance = (TextView) findViewById(R.id.tvSortDistance);
        tvSortDistance.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View v) {
                if (sortType.equals("distance")) {
                    lvUAs.smoothScrollToPosition(0);
                } else {
                    sortType = "distance";
                    refreshListWithChangeSort();
                }
            }
        });
        tvSortTime = (TextView) findViewById(R.id.tvSortTime);
        tvSortTime.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View v) {
                if (sortType.equals("time")) {
                    lvUAs.smoothScrollToPosition(0);
                } else {
                    sortType = "time";
                    refreshListWithChangeSort();
                }
            }
        });

        tvUploading = (TextView) findViewById(R.id.tvUploading);
        tvUploading.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View v) {
                toMyUaListActivity();
            }
        });

        // Highlights the initial sortType; this must come after the three sort tabs are assigned
        // above.
        changeSortTabsStyle();
        rlCS = (RelativeLayout) findViewById(R.id.rlCS);
        ivHintCS = (ImageView) findViewById(R.id.ivHintCS);
        rlUploading = (RelativeLayout) findViewById(R.id.rlUploading);
        // Opens the list of activities with files still to upload. The handler fires only in the
        // red, enabled state, because a disabled view does not dispatch clicks.
        rlUploading.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View v) {
                startActivity(new Intent(mContext, UnUploadFileUAsActivity.class));
            }
        });

        ivScan = (ImageView) findViewById(R.id.ivScan);
        ivScan.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View v) {
                // The scanner opens only when CameraUtil posts a message with what 0; returning
                // false leaves the message unconsumed.
                CameraUtil.checkCamera(mActivity, new Handler(msg -> {
                    if (msg.what == 0) {
                        Intent intent = new Intent(mContext, ScannerActivity.class);
                        startActivityForResult(intent, SCAN_CODE);
                    }
                    return false;
                }));
            }
        });

        ivSearch = (ImageView) findViewById(R.id.ivSearch);
        ivSearch.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View v) {
                getUaDataWithSearchKey();
            }
        });
        tvClearSearch = (TextView) findViewById(R.id.tvClearSearch);
        tvClearSearch.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View v) {
                // Clears both the stored key and the box, then refetches the first page of the
                // normal list.
                searchKey = null;
                etSearchKey.setText("");
                getNormalUAs(true);
            }
        });
        etSearchKey = (EditText) findViewById(R.id.etSearchKey);
        if (!TextUtils.isEmpty(searchKey)) {
            etSearchKey.setText(searchKey);
        }
        etSearchKey.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acts on key-down of Enter only and consumes it, so the search runs once per
                // press.
                if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                    //hide keyboard
                    getUaDataWithSearchKey();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Hides the keyboard, then reloads only when the key really changed. Empty box with no stored
     * key: nothing happens. Stored "tea" with box "tea": nothing happens. Stored "tea" with empty
     * box: the stored key becomes "" and the list reloads unfiltered. No stored key with box
     * "tea": the list reloads filtered.
     */
    private void getUaDataWithSearchKey() {
        String key = etSearchKey.getText().toString();
        if (inputMethodManager.isActive()) {
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        if (TextUtils.isEmpty(key) && TextUtils.isEmpty(searchKey)) {
            return;
        }
        if (!TextUtils.isEmpty(searchKey) && key.equals(searchKey)) {
            return;
        }
        searchKey = key;
        getNormalUAs(true);
    }

    @Override
    public void loadData() {
        // Flags a first load and shows the progress dialog before the fetch, which is expected to
        // dismiss it through its observer.
        isFirstGetData = true;
        safePd.show();
        getUAsData(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to the screen triggers the list's DropDown, so the data is refreshed on
        // every resume.
        lvUAs.DropDown();
        // Banner priority: activities waiting to upload (red, tappable) win over files uploading
        // (blue, pulsing, not tappable); with neither, the banner is hidden and its animation
        // stopped.
        if (UnUploadFileUA.getUnUploadUACount() > 0) {
            rlUploading.setVisibility(View.VISIBLE);
            tvUploading.setText(R.string.have_ua_waiting_upload_file);
            rlUploading.setBackgroundResource(R.color.red);
            tvUploading.clearAnimation();
            rlUploading.setEnabled(true);
        } else if (FileUploadService.isHaveUploadingFile) {
            rlUploading.setVisibility(View.VISIBLE);
            tvUploading.setText(R.string.have_file_uploading);
            rlUploading.setBackgroundResource(R.color.blue);
            AnimationUtil.breathingLampAnimation(tvUploading);
            rlUploading.setEnabled(false);
        } else {
            rlUploading.setVisibility(View.GONE);
            tvUploading.clearAnimation();
        }
        // Restyles the tabs on each resume, because the tab clicks change uAType without
        // restyling.
        changeUATypeStyle();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the dialog so it is not left attached to a destroyed window, then stops event
        // delivery.
        safePd.dismiss();
        EventBus.getDefault().unregister(this);
    }


    @Override
    public void onRefresh() {
        // Pull-down reloads from the first page; pull-up in onLoadMore asks for the next page with
        // isRefresh false.
        getUAsData(true);
    }

    @Override
    public void onLoadMore() {
        getUAsData(false);
    }

    /**
     * Highlights the active tab. The sort bar stays visible for both types, but the distance sort
     * is offered only for offline activities.
     */
    protected void changeUATypeStyle() {
        if (uAType.equals("online")) {
            tvOnline.setBackgroundResource(R.drawable.check_my_ua_left);
            tvOnline.setTextColor(ContextCompat.getColor(this, android.R.color.white));
            tvOffLine.setBackgroundResource(R.color.transparent);
            tvOffLine.setTextColor(ContextCompat.getColor(this, android.R.color.black));
            llSort.setVisibility(View.VISIBLE);
            tvSortDistance.setVisibility(View.GONE);
        } else {
            tvOnline.setBackgroundResource(R.color.transparent);
            tvOnline.setTextColor(ContextCompat.getColor(this, android.R.color.black));
            tvOffLine.setBackgroundResource(R.drawable.check_my_ua_right);
            tvOffLine.setTextColor(ContextCompat.getColor(this, android.R.color.white));
            llSort.setVisibility(View.VISIBLE);
            tvSortDistance.setVisibility(View.VISIBLE);
        }
    }

    /**
     * After a type switch, restyles the tabs and shows a type-specific empty message when the list
     * has no items, then redraws the adapter.
     */
    protected void refreshListWithChangeUAType() {
        changeUATypeStyle();
        if (userActivityChoiceList.size() == 0) {
            if (uAType.equals("online")) {
                tvNoUA.setText(R.string.near_without_survey_ua);
            } else if (uAType.equals("offline")) {
                tvNoUA.setText(R.string.near_without_normal_ua);
            }
            rlWithoutUA.setVisibility(View.VISIBLE);
        } else {
            rlWithoutUA.setVisibility(View.GONE);
        }
        uAAdapter.notifyDataSetChanged();
    }

    protected void changeSortTabsStyle() {
        // Every tab is reset to gray first, so exactly one tab turns red for a known sortType.
        tvSortBonus.setTextColor(ContextCompat.getColor(this, R.color.text_middle_gray));
        tvSortDistance.setTextColor(ContextCompat.getColor(this, R.color.text_middle_gray));
        tvSortTime.setTextColor(ContextCompat.getColor(this, R.color.text_middle_gray));
        switch (sortType) {
            case "bonus":
                tvSortBonus.setTextColor(ContextCompat.getColor(this, R.color.red));
                break;
            case "distance":
                tvSortDistance.setTextColor(ContextCompat.getColor(this, R.color.red));
                break;
            case "time":
                tvSortTime.setTextColor(ContextCompat.getColor(this, R.color.red));
                break;
        }
    }

    /**
     * Recolors the tabs and shows the dialog, then fetches the first page. Here every type other
     * than "offline" goes to getSurveyUAs.
     */
    protected void refreshListWithChangeSort() {
        changeSortTabsStyle();
        safePd.show();
        if (uAType.equals("offline")) {
            getNormalUAs(true);
        } else {
            getSurveyUAs(true);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen with a slide-out-to-bottom transition and consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(0, R.anim.out_to_bottom);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The scanner returns text that must be JSON carrying "_id" and "type".
        if (resultCode == RESULT_OK && requestCode == SCAN_CODE) {
            //接受扫码结果，并处理
            String scanResult = data.getExtras().getString("result");
            try {
                JSONObject jsonObject = new JSONObject(scanResult);
                final String id = jsonObject.getString("_id");
                String type = jsonObject.getString("type");
                // Only "input_answer" codes start an entry request; any other type is ignored
                // without a message.
                if (type.equals("input_answer")) {
                    safePd.show();
                    SSZQUserApiImpl.getSSZQUserApiImpl().scanQRCodeToEntry(id, new SSZQObserver(mActivity, safePd, null) {
                        @Override
                        public void nextSuccess(ErrorInfo info) {
                            showToast(getString(R.string.scan_qrcode_success));
                        }

                        @Override
                        public void nextFailed(ErrorInfo error) {
                        }
                    });
                }
            } catch (JSONException e) {
                showToast(getString(R.string.error_qrcode));
                e.printStackTrace();
            }
        }
    }
}
