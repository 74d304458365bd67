/*
 * A popup that lists user activities sorted by title and opens an activity's detail screen when a
 * row is tapped. Subclasses supply the list adapter through initAdapter, which the constructor
 * calls before the layout is built. The constructor then inflates the layout, wires the list and
 * configures the window. setUserActivityList replaces the shown data, sizes the window and updates
 * the title, and it dismisses the popup when there is nothing to show. Each layout change of the
 * content view posts its measured height on the default EventBus.
 */
package com.galdelio.sszq.common.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galdelio.common.util.ScreenUtil;
import com.galdelio.sszq.common.R;
import com.galdelio.sszq.common.adapters.SSZQPopWindowUAListAdapter;
import com.galdelio.sszq.common.entities.UserActivity;
import com.galdelio.sszq.common.entities.eventBus.PopupWindowEvent;
import com.galdelio.sszq.common.utils.RouteUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 活动列表弹窗
 */
public abstract class SSZQUAListPopupWindow extends PopupWindow {
    protected Activity context;
    protected TextView tvTitle;
    protected ListView lvUAs;
    protected SSZQPopWindowUAListAdapter uAAdapter;
    protected List<UserActivity> userActivityList;
    protected View popView;
    protected int width;
    protected int height;

    /**
     * Builds the routed intent for "UADetailActivity" with the activity id, a fixed type of 0 and
     * the status. It starts that screen with the out_to_stay exit animation and then dismisses
     * this popup.
     */
    private void toUaDetailActivity(String activityId, String status) {
        Intent intent = RouteUtil.getRouteIntent("UADetailActivity");
        intent.putExtra("activity_id", activityId);
        intent.putExtra("uAType", 0);
        intent.putExtra("status", status);
        context.startActivity(intent);
        context.overridePendingTransition(0, R.anim.out_to_stay);
        dismiss();
    }

    public SSZQUAListPopupWindow(Activity context) {
        super(context);
        this.context = context;
        userActivityList = new ArrayList<>();
        // This runs after userActivityList exists and before lvUAs.setAdapter below, so the
        // subclass must assign uAAdapter here. It is called from the constructor, so subclass
        // field initializers have not run yet.
        initAdapter();

        width = 0;
        height = 0;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Without an inflater, construction stops with no content view, and popView, lvUAs and
        // tvTitle stay null.
        if (inflater == null) {
            return;
        }

        popView = inflater.inflate(R.layout.pop_user_activity_list, null);
        /**
         * 布局变化时记录控件高度并发送通知
         */
        popView.addOnLayoutChangeListener((View v, int left, int top, int right,
                                           int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) -> {
            // This is re-read on every layout pass and posted with the "changeHeight" tag, so
            // subscribers see each new size of the popup.
            height = popView.getMeasuredHeight();

            PopupWindowEvent event = new PopupWindowEvent(height, "changeHeight");
            EventBus.getDefault().post(event);
        });
        // A measure spec of 0 means UNSPECIFIED, so this gives the view its natural size before it
        // is shown.
        popView.measure(0, 0);

        lvUAs = (ListView) popView.findViewById(R.id.lvUAs);
        tvTitle = (TextView) popView.findViewById(R.id.tvTitle);

        lvUAs.setAdapter(uAAdapter);
        lvUAs.setOnItemClickListener((parent, view, position, id) -> {
            // The row position indexes userActivityList, which holds the title-sorted copy made in
            // setUserActivityList.
            toUaDetailActivity(userActivityList.get(position).getActivity_id(),
                    userActivityList.get(position).getStatus());
            context.overridePendingTransition(0, R.anim.out_to_stay);
            dismiss();
        });

        setContentView(popView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
        // A non-null background together with setOutsideTouchable lets a tap outside the popup
        // dismiss it.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setFocusable(true);
        setTouchable(true);
        setAnimationStyle(R.style.surveys_popup_window_animation);
        update();
    }

    protected abstract void initAdapter();

    /**
     * 设置列表数据，为空时关闭弹窗
     *
     * @param list
     */
    public void setUserActivityList(List<UserActivity> list) {
        // A null or empty list only dismisses the popup; the previously shown items are kept.
        if (list == null || list.size() == 0) {
            dismiss();
            return;
        }

        // This sorts the caller's list in place. A null title makes compareTo throw a
        // NullPointerException.
        Collections.sort(list, (o1, o2) -> o1.getTitle().compareTo(o2.getTitle()));
        userActivityList.clear();
        userActivityList.addAll(list);
        // For example, 4 items on a 1920 px tall screen give a fixed 960 px height, while 3 or
        // fewer items wrap their content.
        if (userActivityList.size() > 3) {
            //超过3条时高度为屏幕一半,否则自适应高度
            setHeight(ScreenUtil.getScreenHeight(context) / 2);
        } else {
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        tvTitle.setText(context.getString(R.string.current_location_have_ua_count, list.size()));

        uAAdapter.notifyDataSetChanged();
    }
}
