/*
 * Lists activities the user can still pick, fetched in pages of 10, and opens a detail screen for
 * the one tapped. initParams fixes the map center once, from the "latLng" intent extra or else the
 * last saved position. getNormalUAs queries by that center, and getSurveyUAs queries by the area
 * code of the last tagged location. Both fill the base class's userActivityChoiceList and drive
 * its list view the same way. A refresh clears the list and re-enables paging, a load-more appends
 * from the current size, and paging is turned off when a load-more returns nothing or fewer than
 * 10 items are held.
 */
package com.galdelio.mengniu.activities;

import android.content.Intent;

import com.amap.api.maps2d.model.LatLng;
import com.galdelio.mengniu.R;
import com.galdelio.mengniu.network.UAApiImpl;
import com.galdelio.mengniu.utils.AMapUtil;
import com.galdelio.mengniu.utils.SharedPreferencesUtil;
import com.galdelio.sszq.common.activities.SSZQUnGrabUAListActivity;
import com.galdelio.sszq.common.adapters.UAAdapter;
import com.galdelio.sszq.common.entities.ErrorInfo;
import com.galdelio.sszq.common.entities.UserActivity;
import com.galdelio.sszq.common.network.SSZQObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * 可选活动界面
 */
public class UnGrabUAListActivity extends SSZQUnGrabUAListActivity{
    /**
     * Set only in initParams and passed unchanged to every normal-activity request.
     */
    private LatLng mapCenterLatLng;

    @Override
    protected void initParams() {
        mapCenterLatLng = getIntent().getParcelableExtra("latLng");
        if (mapCenterLatLng == null) {
            mapCenterLatLng = SharedPreferencesUtil.getLastLatLng();
        }
        // Built over the same userActivityChoiceList that the fetch callbacks clear and append to
        // before calling refreshListWithChangeUAType.
        uAAdapter = new UAAdapter(this, userActivityChoiceList);
    }

    @Override
    protected void toUaDetailActivity(UserActivity ua) {
        Intent intent = new Intent(mContext, UADetailActivity.class);
        String uAId = ua.getActivity_id();
        intent.putExtra("activity_id", uAId);
        intent.putExtra("status", "opening");
        intent.putExtra("updateTime", ua.getUpdate_time());
        intent.putExtra("isPaid", false);
        // uAType picks the detail mode: offline with task_flag "order" gives 7, other offline
        // gives 0, and any other type gives 1. getType() must not be null because equals is called
        // on it, while task_flag may be null since the constant is on the left.
        if(ua.getType().equals("offline")){
            if("order".equals(ua.getTask_flag())){
                intent.putExtra("uAType", 7);
            }else {
                intent.putExtra("uAType", 0);
            }
        }else{
            intent.putExtra("uAType", 1);
        }
        startActivity(intent);
    }

    @Override
    protected void toMyUaListActivity() {
        Intent intent = new Intent(mContext, MyUAListActivity.class);
        startActivity(intent);
    }

    @Override
    protected void getNormalUAs(final boolean isRefresh) {
        // A refresh sends -1, and a load-more sends the current count as the offset. For example,
        // with 20 items held the next request starts at 20 and asks for 10.
        int number = -1;
        if(!isRefresh)
            number = userActivityChoiceList.size();
        UAApiImpl.getUAApiImpl().getNormalUAs(mapCenterLatLng, number, 10, sortType, 200.0, searchKey, new SSZQObserver(mActivity, safePd, llNoInternet) {
            @Override
            public void nextSuccess(ErrorInfo errorInfo) {
                isFirstGetData = false;
                List<UserActivity> list = (ArrayList<UserActivity>)errorInfo.object;

                // A refresh replaces the list and re-enables pull-to-load. A load-more with an
                // empty page turns paging off and tells the user there are no more.
                if(isRefresh){
                    userActivityChoiceList.clear();
                    lvUAs.stopRefresh();
                    lvUAs.setPullLoadEnable(true);
                }else {
                    lvUAs.stopLoadMore();
                    if (list.size() == 0) {
                        lvUAs.setPullLoadEnable(false);
                        showToast(getString(R.string.no_more_ua), 0);
                    }
                }
                if(list.size() > 0){
                    userActivityChoiceList.addAll(list);
                }

                refreshListWithChangeUAType();
                // This checks the total held, not the page size. A refresh returning 7 items
                // leaves paging off even though it was just re-enabled above.
                if(userActivityChoiceList.size() < 10){
                    lvUAs.setPullLoadEnable(false);
                }
            }

            @Override
            public void nextFailed(ErrorInfo errorInfo) {
                // On failure only the spinner for that request is stopped, and the list keeps its
                // current items.
                if(isRefresh){
                    lvUAs.stopRefresh();
                }else{
                    lvUAs.stopLoadMore();
                }
            }
        });
    }

    @Override
    protected void getSurveyUAs(final boolean isRefresh) {
        int number = -1;
        if(!isRefresh)
            number = userActivityChoiceList.size();
        // Stays null when no tagged location is held yet.
        String adCode = null;
        if(AMapUtil.getHaveTagLocation() != null)
            adCode = AMapUtil.getHaveTagLocation().getAdCode();

        UAApiImpl.getUAApiImpl().getSurveyUAs(adCode, number, 10, sortType, 100051, new SSZQObserver(mActivity, safePd, llNoInternet) {
            @Override
            public void nextSuccess(ErrorInfo errorInfo) {
                List<UserActivity> list = (ArrayList<UserActivity>)errorInfo.object;
                // Uses the same paging rules as getNormalUAs, but here the spinner is stopped
                // after the list has been updated.
                if(isRefresh){
                    userActivityChoiceList.clear();
                }else if (list.size() == 0) {
                    lvUAs.setPullLoadEnable(false);
                    showToast(getString(R.string.no_more_ua), 0);
                }
                userActivityChoiceList.addAll(list);

                refreshListWithChangeUAType();
                if(isRefresh){
                    lvUAs.stopRefresh();
                    lvUAs.setPullLoadEnable(true);
                }else{
                    lvUAs.stopLoadMore();
                }
                if(userActivityChoiceList.size() < 10){
                    lvUAs.setPullLoadEnable(false);
                }
            }

            @Override
            public void nextFailed(ErrorInfo errorInfo) {
                if(isRefresh){
                    lvUAs.stopRefresh();
                }else{
                    lvUAs.stopLoadMore();
                }
            }
        });
    }
}
