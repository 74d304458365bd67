/*
 * Offers four route types as tappable rows in a full-width popup and hands the chosen one to the
 * caller's Handler. Each row's listener calls toRoutePage with its own code: 1 for drive, 2 for
 * bus, 3 for ride and 4 for walk. toRoutePage posts an empty message whose what field is that
 * code, then closes the popup.
 */
package com.galdelio.mengniu.widgets;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.galdelio.common.listener.MyOnClickListener;
import com.galdelio.mengniu.R;

public class SelectRouteTypePopupWindow extends PopupWindow {
    private Activity context;
    private Handler handler;
    RelativeLayout rlDrive, rlBus, rlRide, rlWalk;
    View popView;

    public SelectRouteTypePopupWindow(Activity context, Handler handler) {
        this.context = context;
        this.handler = handler;
        popView = LayoutInflater.from(context).inflate(R.layout.pop_select_route_type, null);
        rlDrive = (RelativeLayout) popView.findViewById(R.id.rlDrive);
        rlDrive.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View v) {
                toRoutePage(1);
            }
        });
        rlBus = (RelativeLayout) popView.findViewById(R.id.rlBus);
        rlBus.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View v) {
                toRoutePage(2);
            }
        });
        rlWalk = (RelativeLayout) popView.findViewById(R.id.rlWalk);
        rlWalk.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View v) {
                toRoutePage(4);
            }
        });
        rlRide = (RelativeLayout) popView.findViewById(R.id.rlRide);
        rlRide.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View v) {
                toRoutePage(3);
            }
        });

        setContentView(popView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // The popup does not take input focus but still receives touches, so taps on the rows are
        // handled.
        setFocusable(false);
        setTouchable(true);
        setAnimationStyle(R.style.surveys_popup_window_animation);
    }

    /**
     * The choice is posted before dismissal, so the caller receives it even though the popup
     * closes right away. The handler passed to the constructor must be non-null.
     */
    private void toRoutePage(int  routeType) {
        handler.sendEmptyMessage(routeType);
        dismiss();
    }
}
