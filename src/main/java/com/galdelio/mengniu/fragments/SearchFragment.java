/*
 * Overlays a search panel with two modes, shop search and address search, whose results share one
 * list and one adapter. The isSearchMNPoi flag picks the mode. In shop mode the typed name goes to
 * SearchApiImpl together with the map center, the channel filter and a paging offset. In address
 * mode each text change requests AMap input tips asynchronously and onGetInputtips fills the list.
 * A tapped row goes to the host activity through FmSearchCallback after its cancel method is
 * called. onCreateView must run before any search, since it creates the views, dataList and
 * channelList the search methods use.
 */
package com.galdelio.mengniu.fragments;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.ServiceSettings;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.galdelio.common.listener.MyOnClickListener;
import com.galdelio.common.util.SystemUtil;
import com.galdelio.common.view.xListView.PullToRefreshSwipeMenuListView;
import com.galdelio.mengniu.R;
import com.galdelio.mengniu.activities.MapActivity;
import com.galdelio.mengniu.adapters.AdrSearchAdapter;
import com.galdelio.mengniu.boss_model.network.SearchApiImpl;
import com.galdelio.mengniu.entities.MNPoi;
import com.galdelio.mengniu.entities.SearchRegion;
import com.galdelio.sszq.common.entities.ErrorInfo;
import com.galdelio.sszq.common.entities.SimpleTaskPoi;
import com.galdelio.sszq.common.network.SSZQObserver;
import com.galdelio.sszq.common.widgets.SafeProgressDialog;
import com.nhaarman.listviewanimations.appearance.simple.SwingRightInAnimationAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * T is left open because the list holds SimpleTaskPoi rows in shop mode and AMap Tip rows in
 * address mode.
 */
public class SearchFragment<T> extends Fragment implements PoiSearch.OnPoiSearchListener,
        Inputtips.InputtipsListener,View.OnTouchListener, PullToRefreshSwipeMenuListView.IXListViewListener {

    View view;
    EditText etSearch;
    TextView tvSearchPoi,tvSearchAddress,tvCancel;
    PullToRefreshSwipeMenuListView lvSearchResults;

    private SafeProgressDialog safePd;

    AdrSearchAdapter adrSearchAdapter;//地址搜索adapter  和  门店搜索adapter
    private String searchKey;//搜索关键字
    private List<T> dataList;
    /**
     * Starts false, so the panel begins in address mode.
     */
    private boolean isSearchMNPoi;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;//禁止fragment点击穿透
    }

    /**
     * A pull-down reloads shop results from offset 0; the list only allows pulling in shop mode.
     */
    @Override
    public void onRefresh() {
        searchMNPoi(true);
    }

    @Override
    public void onLoadMore() {
        searchMNPoi(false);
    }

    /**
     * 搜索门店
     */
    private void searchMNPoi(boolean isRefresh) {
        // Reads the key fresh from the text box on every call, so a refresh or load-more always
        // uses the current text.
        searchKey = etSearch.getText().toString().trim();
        // Callers such as switchSortType and the editor action show the progress dialog first, so
        // an empty key must dismiss it before returning.
        if (TextUtils.isEmpty(searchKey)) {
            safePd.dismiss();
            return;
        }

        // A region with isAllRegion set and no region fields, so the search is not narrowed by
        // region.
        SearchRegion searchRegion = new SearchRegion();
        searchRegion.isAllRegion = true;

        // The offset is 0 on refresh, otherwise the number of rows already shown. For example,
        // with 20 rows loaded the next page starts at 20. mapCenterLatLng is whatever
        // setMapCenterLatLng last stored, or null if it was never called.
        SearchApiImpl.getSearchApiImpl().searchSmartSurveyPoiByArea(
                searchRegion,
                searchKey,
                "distance",
                mapCenterLatLng,
                channelList,
                null,
                isRefresh ? 0 : dataList.size(),
                new SSZQObserver(getActivity(), safePd, null) {
                    @Override
                    public void nextSuccess(ErrorInfo errorInfo) {
                        // A refresh replaces the rows and a load-more appends, so only a refresh
                        // clears dataList.
                        if (isRefresh){
                            dataList.clear();
                            lvSearchResults.stopRefresh();
                        }else{
                            lvSearchResults.stopLoadMore();
                        }
                        // The reply's object is cast without a check and appended as T rows.
                        List<SimpleTaskPoi> result = (List<SimpleTaskPoi>)errorInfo.object;
                        dataList.addAll((Collection<? extends T>) result);
                        adrSearchAdapter.setKey(searchKey);
                        adrSearchAdapter.notifyDataSetChanged();
                        lvSearchResults.stopRefresh();
                        // A page of fewer than 10 rows is taken as the end. For example, 7 rows
                        // turn load-more off, while exactly 10 keep it on.
                        if(result.size() < 10){
                            lvSearchResults.setPullLoadEnable(false);
                        }else{
                            lvSearchResults.setPullLoadEnable(true);
                        }
                    }

                    @Override
                    public void nextFailed(ErrorInfo errorInfo) {
                        // On failure only the pull indicator is stopped; the rows already shown
                        // stay.
                        if (isRefresh){
                            lvSearchResults.stopRefresh();
                        }else{
                            lvSearchResults.stopLoadMore();
                        }
                    }
                });
    }

    //切换搜索状态
    private void switchSortType(boolean isSearchMNPoi) {
        // Tapping the tab of the current mode does nothing. Since the flag starts false, tapping
        // the address tab first has no effect.
        if (this.isSearchMNPoi == isSearchMNPoi) {
            return;
        }
        // The color lookups below need a Context, so nothing changes while the fragment is
        // detached.
        if(getContext() == null){
            return;
        }
        etSearch.setHint(isSearchMNPoi ? "请输入店名" : "请输入地址");
        this.isSearchMNPoi = isSearchMNPoi;
        // Pull-to-refresh and load-more are only meaningful for paged shop results, so both are
        // off in address mode.
        lvSearchResults.setPullRefreshEnable(isSearchMNPoi);
        lvSearchResults.setPullLoadEnable(isSearchMNPoi);
        if (isSearchMNPoi) {
            tvSearchAddress.setTextColor(ContextCompat.getColor(getContext(), R.color.text_light_black));
            tvSearchPoi.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
            safePd.show();
            searchMNPoi(true);
        } else {
            tvSearchAddress.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
            tvSearchPoi.setTextColor(ContextCompat.getColor(getContext(), R.color.text_light_black));
            // Shop rows are cleared before any tips arrive, so the two row types never mix in
            // dataList.
            dataList.clear();
            adrSearchAdapter.notifyDataSetChanged();
            // 第一个参数表示提示关键字，第二个参数默认代表全国，也可以为城市区号
            String city = etSearch.getText().toString().trim();
            if(TextUtils.isEmpty(city)){
                return;
            }
            // The typed text is used both as the tip keyword and as the city argument.
            InputtipsQuery inputQuery = new InputtipsQuery(city, city);
            Inputtips inputTips = new Inputtips(getContext(), inputQuery);
            inputTips.setInputtipsListener(this);
            // The result arrives later in onGetInputtips.
            inputTips.requestInputtipsAsyn();
        }
    }

    private LatLng mapCenterLatLng;
    /**
     * Despite the parameter name, this stores a single point that searchMNPoi sends as the
     * distance origin.
     */
    public void setMapCenterLatLng(LatLng latLngBounds) {
        this.mapCenterLatLng = latLngBounds;
    }

    /**
     * Implemented by the host activity. The fragment checks with instanceof before each call and
     * calls cancel before passing on a selection.
     */
    public interface FmSearchCallback {
        void searchMNPoi(SimpleTaskPoi poi); //选中某个门店后，给activity的回调

        void onSearchPoi(LatLng latLng, String address);

        void cancel();
    }


    /**
     * POI检索回调结果
     */
    @Override
    public void onPoiSearched(PoiResult poiResult, int i) {
    }

    /**
     * POI搜索详情
     */
    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {
    }

    @Override
    public void onGetInputtips(List<Tip> tipList, int rCode) {
        // Tips requested in address mode can come back after a switch to shop mode; dropping them
        // keeps Tip rows out of the shop list.
        if (isSearchMNPoi) {
            return;
        }
        // A successful reply replaces every row with the new tips.
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {// 正确返回
            dataList.clear();
            // 在listview中显示
            dataList.addAll((Collection<? extends T>) tipList);
            adrSearchAdapter.setKey(searchKey);
            adrSearchAdapter.notifyDataSetChanged();
        } else {
            // The host is cast to MapActivity to show the raw numeric error code.
            if(getActivity() != null) {
                ((MapActivity) getActivity()).showToast("" + rCode, 0);
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        safePd = new SafeProgressDialog(getContext());
        view = inflater.inflate(R.layout.fm_addr_search, container, false);

        view.setOnTouchListener(this);//禁止地图点击穿透

        //搜索关键字  搜索地址/门店
        etSearch = view.findViewById(R.id.etSearch);
        // Only afterTextChanged acts, and only in address mode, so each edit requests fresh tips
        // while shop searches wait for the search key.
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (isSearchMNPoi) {
                    return;
                }
                searchKey = s.toString().trim();
                if (TextUtils.isEmpty(searchKey)) {
                    return;
                }
                // 第一个参数表示提示关键字，第二个参数默认代表全国，也可以为城市区号
                InputtipsQuery inputQuery = new InputtipsQuery(searchKey, etSearch.getText().toString());
                Inputtips inputTips = new Inputtips(getContext(), inputQuery);
                inputTips.setInputtipsListener(SearchFragment.this);
                inputTips.requestInputtipsAsyn();
            }
        });

        etSearch.setOnEditorActionListener((v, actionId, event) -> {
            // IME_NULL also covers the Enter key, so a hardware Enter is treated like the
            // keyboard's search action.
            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL) {
                //隐藏软键盘
                InputMethodManager imm = (InputMethodManager) v.getContext().
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                // Returning false here leaves the action to default handling.
                if (imm == null){
                    return false;
                }
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                }

                if (isSearchMNPoi) {
                    safePd.show();
                    searchMNPoi(true);
                    return true;
                }
                // Address results already come from the text watcher, so the search key only
                // reports when nothing was found.
                if (dataList.size()==0) {
                    Toast.makeText(getContext(), getString(R.string.un_search_address), Toast.LENGTH_SHORT)
                            .show();
                }
                return true;
            }
            return false;
        });

        lvSearchResults = view.findViewById(R.id.lvSearchResults);
        // The adapter receives this list once. Later code changes it in place and calls
        // notifyDataSetChanged, and never gives the adapter a new list.
        dataList = new ArrayList<>();

        adrSearchAdapter = new AdrSearchAdapter<>(getContext(), dataList);

        // The swing-in animation wrapper is used only on API 19 and above; older devices get the
        // plain adapter.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            SwingRightInAnimationAdapter mAnimAdapter = new SwingRightInAnimationAdapter(adrSearchAdapter);
            mAnimAdapter.setAbsListView(lvSearchResults);
            lvSearchResults.setAdapter(mAnimAdapter);
        } else {
            lvSearchResults.setAdapter(adrSearchAdapter);
        }

        lvSearchResults.setXListViewListener(this);
        //门店/地址项点击
        lvSearchResults.setOnItemClickListener((parent, view, position, id) -> {
            // Data rows start at list position 1, so position minus 1 is the dataList index.
            if (dataList.size()<=0){
                return;
            }
            // For example, with 3 rows, positions 1 to 3 map to indices 0 to 2, while positions 0
            // and 4 are rejected.
            if (position<=0 || dataList.size()<position){
                return;
            }
            T t = dataList.get(position-1);
            // In shop mode a SimpleTaskPoi row is passed on as the chosen store.
            if(isSearchMNPoi && t instanceof SimpleTaskPoi) {
                SimpleTaskPoi simpleTaskPoi = (SimpleTaskPoi) t;
                if (getActivity() instanceof FmSearchCallback) {
                    ((FmSearchCallback) getActivity()).cancel();
                    ((FmSearchCallback) getActivity()).searchMNPoi(simpleTaskPoi);
                }
            }else if(t instanceof Tip){
                Tip tip = (Tip) t;
                // A tip without a point cannot give a map location, so tapping it does nothing.
                if (tip.getPoint() == null){
                    return;
                }
                if (getActivity() instanceof FmSearchCallback) {
                    LatLng destLatLng = new LatLng(tip.getPoint().getLatitude(), tip.getPoint().getLongitude());
                    ((FmSearchCallback) getActivity()).cancel();
                    ((FmSearchCallback) getActivity()).onSearchPoi(destLatLng, tip.getName());
                }
            }
        });

        //点击取消
        tvCancel = view.findViewById(R.id.tvCancel);
        tvCancel.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View view) {
                if (getActivity() instanceof FmSearchCallback) {
                    ((FmSearchCallback) getActivity()).cancel();
                }
            }
        });


        // Sets the language of AMap search results to match the device locale.
        if (SystemUtil.isZh(getContext())) {
            ServiceSettings.getInstance().setLanguage(ServiceSettings.CHINESE);
        } else {
            ServiceSettings.getInstance().setLanguage(ServiceSettings.ENGLISH);
        }

        //搜索门店
        tvSearchPoi = view.findViewById(R.id.tvSearchPoi);
        tvSearchPoi.setOnClickListener(v -> switchSortType(true));

        //搜索地址
        tvSearchAddress = view.findViewById(R.id.tvSearchAddress);
        tvSearchAddress.setOnClickListener(v -> switchSortType(false));

        // Five of MNPoi's channel labels are sent as the shop search filter; WAREHOUSE is not
        // among them.
        channelList = new ArrayList<>();
        channelList.add(MNPoi.MODERN);//现代商超
        channelList.add(MNPoi.TWENTY_STORE);//20店
        channelList.add(MNPoi.MA);//MA
        channelList.add(MNPoi.TRADITION);//传统
        channelList.add(MNPoi.SCHOOL);//校园

        return view;
    }
    private List<String> channelList;

    @Override
    public void onResume() {
        super.onResume();
        // A hidden fragment is left alone; onHiddenChanged handles it when it is shown.
        if (isHidden()) {
            return;
        }
        new Handler().postDelayed(() -> {
            etSearch.requestFocus();
            InputMethodManager imm = (InputMethodManager) etSearch.getContext().getSystemService(Context
                    .INPUT_METHOD_SERVICE);
            if (imm == null){
                return;
            }
            imm.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
        }, 200);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        InputMethodManager imm = (InputMethodManager) etSearch.getContext().getSystemService(Context
                .INPUT_METHOD_SERVICE);
        if (imm == null){
            return;
        }
        if (!hidden) {
            //显示，操作跟onResume一样
            new Handler().postDelayed(() -> {
                etSearch.requestFocus();
                imm.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
            }, 200);
        } else {
            //隐藏时收起键盘并清除焦点
            etSearch.clearFocus();
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
