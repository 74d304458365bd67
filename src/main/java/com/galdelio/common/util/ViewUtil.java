package com.galdelio.common.util;

import android.view.View;
import android.view.ViewGroup;

/**
 * View layout helpers.
 */
public class ViewUtil {

    /**
     * Sets the view's margins in px; only views whose layout params have margins are changed
     */
    public static void setMargins(View v, int left, int top, int right, int bottom) {
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(left, top, right, bottom);
            v.requestLayout();
        }
    }
}
