/*
 * Supplies app-specific behaviour to a shared record detail screen: navigation to the record's
 * point in an installed map app, a distance from the last saved position, the grab request with a
 * delayed result check, the passed-state prompt, and an always-shown comment view. The point comes
 * from the user-submitted location when one was submitted and recorded, otherwise from the
 * record's own location. In both location lists, index 1 is read as latitude and index 0 as
 * longitude. Sharing is a no-op.
 */
package com.galdelio.mengniu.activities;

import android.os.Handler;
import android.widget.Toast;

import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.model.LatLng;
import com.galdelio.mengniu.R;
import com.galdelio.mengniu.network.UAApiImpl;
import com.galdelio.mengniu.network.UserApiImpl;
import com.galdelio.mengniu.utils.SharedPreferencesUtil;
import com.galdelio.sszq.common.activities.SSZQUADetailActivity;
import com.galdelio.sszq.common.entities.ErrorInfo;
import com.galdelio.sszq.common.network.SSZQNetWork;
import com.galdelio.sszq.common.network.SSZQObserver;
import com.galdelio.sszq.common.utils.OpenOtherAppUtil;
import com.galdelio.sszq.common.widgets.SSZQDialogView;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.List;

public class UADetailActivity extends SSZQUADetailActivity {
    @Override
    protected void toNavigation() {
        List<String> appse = OpenOtherAppUtil.queryMapApp(mContext);
        // With no map app found, only a prompt is shown. When both aMap and baiduMap are
        // installed, aMap is used.
        if (appse.size() == 0) {
            SSZQDialogView.showPromptDialog(mActivity, R.drawable.bg_unpass, null, getString(R.string.no_map_app),
                    null, getString(R.string.confirm), true, true, null);
        } else {
            double lat = userActivity.is_submit_poi() && userActivity.getUser_submit_poi_info() != null
                    ? userActivity.getUser_submit_poi_info().getLocation().get(1) : userActivity.getPoi_location().get(1);
            double lng = userActivity.is_submit_poi() && userActivity.getUser_submit_poi_info() != null
                    ? userActivity.getUser_submit_poi_info().getLocation().get(0) : userActivity.getPoi_location().get(0);
            boolean isVisibleAMap = false;
            boolean isVisibleBaiduMap = false;
            for (String name : appse) {
                if (name.equals("aMap")) {
                    isVisibleAMap = true;
                } else if (name.equals("baiduMap")) {
                    isVisibleBaiduMap = true;
                }
            }
            // The start point is the last saved position, and aMap receives the destination then
            // the start as latitude/longitude strings as they are.
            LatLng latLng = SharedPreferencesUtil.getLastLatLng();
            if (isVisibleAMap) {
                OpenOtherAppUtil.openMapApp(mContext, "aMap", String.valueOf(lat), String.valueOf(lng),
                        String.valueOf(latLng.latitude), String.valueOf(latLng.longitude));
            } else if (isVisibleBaiduMap) {
                // For baiduMap, start and destination are first converted by a server call, each
                // sent longitude first. The reply is used only when it has exactly four values,
                // passed to the app in reverse order, and errors go to the shared network-error
                // handling.
                UserApiImpl.getUserApiImpl().getBaiduLatLng(String.valueOf(latLng.longitude),
                        String.valueOf(latLng.latitude), String.valueOf(lng), String.valueOf(lat), new Observer<List<String>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(List<String> datas) {
                        if (datas.size() == 4) {
                            OpenOtherAppUtil.openMapApp(mContext, "baiduMap", datas.get(3), datas.get(2), datas.get(1), datas.get(0));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        SSZQNetWork.isNetWorkErr(e, mActivity, llNoInternet, isFirstGetData);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
            }
        }
    }

    @Override
    protected void bindingCanAddComment() {
        showCommentView();
    }

    /**
     * 抢单
     */
    @Override
    protected void grabSurveyUA() {
        UAApiImpl.getUAApiImpl().grabSurveyUA(
                userActivity,
                new SSZQObserver(mActivity,safePd,null) {
                    @Override
                    public void nextSuccess(ErrorInfo errorInfo) {
                        // After a successful grab, the result is checked five seconds later
                        // through grabbedResultOfOnLine.
                        new android.os.Handler().postDelayed(
                                new Runnable() {
                                    public void run() {
                                        grabbedResultOfOnLine();
                                    }
                                }, 5000);
                    }
                    @Override
                    public void nextFailed(ErrorInfo errorInfo) {
                        if(errorInfo == null) return;  // no network: the observer shows a toast
                        // An "activity_template_grabbed" error is handled like success and checks
                        // the result at once. Any other error closes the dialog, shows its
                        // message, passes it to the token check, and closes the screen when the
                        // message equals the "cannot grab" text.
                        if(errorInfo.getType().equals("activity_template_grabbed")) {
                            grabbedResultOfOnLine();
                        } else {
                            safePd.dismiss();
                            showToast(errorInfo.getPromptMsg(mContext), Toast.LENGTH_SHORT);
                            SSZQNetWork.isInvalidAccessToken(mContext, errorInfo);
                            if(errorInfo.getPromptMsg(mContext).equals(getString(R.string.can_not_grab_the_ua))) {
                                finish();
                            }
                        }
                    }
                });
    }

    @Override
    protected void changUIWithUAPassed() {
        ivPromptImg.setBackgroundResource(R.drawable.bg_pass);
        // Paid records get the paid wording when the bonus is positive and the points wording
        // otherwise; unpaid records keep only the pass image.
        if (userActivity.isPaid()) {
            if (userActivity.getBonus() > 0) {
                tvUARestriction.setText(R.string.ua_detail_restriction_is_paid);
            } else {
                tvUARestriction.setText(R.string.ua_passed_of_points);
            }
            ivPromptImg.setBackgroundResource(R.drawable.bg_pass);
        }
    }

    @Override
    protected Double getDistance() {
        // Straight-line distance in the AMap library's units from the last saved position to the
        // record's point, with the point chosen as in toNavigation.
        LatLng nowLatLng = SharedPreferencesUtil.getLastLatLng();
        LatLng uaLatLng = new LatLng(userActivity.getPoi_location().get(1), userActivity.getPoi_location().get(0));
        if ((userActivity.is_submit_poi() && userActivity.getUser_submit_poi_info() != null)) {
            uaLatLng = new LatLng(userActivity.getUser_submit_poi_info().getLocation().get(1),
                    userActivity.getUser_submit_poi_info().getLocation().get(0));
        }
        return (double) AMapUtils.calculateLineDistance(nowLatLng, uaLatLng);
    }

    @Override
    protected void showSharePopupWindow() {
    }
}
