/*
 * A small popup offering two search types as text options. Tapping an option sends an empty
 * message to the caller's Handler, using SEARCH_UA or SEARCH_POI as the message's what value. The
 * popup never dismisses itself on a choice; it closes on an outside touch or when the caller
 * closes it.
 */
package com.galdelio.sszq.common.widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galdelio.common.listener.MyOnClickListener;
import com.galdelio.sszq.common.R;

public class SelectSearchTypePopupWindow extends PopupWindow {
    /**
     * These are the what codes the caller's Handler receives to tell the two choices apart.
     */
    public final static int SEARCH_POI = 100;
    public final static int SEARCH_UA = 101;

    private Handler handler;
    View popView;

    /**
     * With a null handler, taps on either option do nothing.
     */
    private void choiceType(int what) {
        if (handler == null) {
            return;
        }
        handler.sendEmptyMessage(what);
    }

    public SelectSearchTypePopupWindow(Activity context, Handler handler) {
        super(context);

        this.handler = handler;

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Without an inflater, popView stays null and the window has no content.
        if (inflater == null) {
            return;
        }

        popView = inflater.inflate(R.layout.pop_select_search_key, null);
        TextView tvTypeUA = (TextView) popView.findViewById(R.id.tvTypeUA);
        tvTypeUA.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View v) {
                choiceType(SEARCH_UA);
            }
        });

        TextView tvTypePoi = (TextView) popView.findViewById(R.id.tvTypePoi);
        tvTypePoi.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View v) {
                choiceType(SEARCH_POI);
            }
        });

        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(popView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // The popup does not take focus, so the activity's focused view keeps receiving key input
        // while the popup is open.
        setFocusable(false);
        setTouchable(true);
        setOutsideTouchable(true);
    }
}
