package com.galdelio.common.view.swipeMenuListView;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

/**
 * One button of a row's swipe menu: its title, text colour and size (sp), background, width in
 * pixels, and the space left free below it (so the button can match a row with a bottom gap).
 */
public class SwipeMenuItem {
    private Context mContext;
    private String title;
    private int titleColor;
    private int titleSize;
    private int background;
    private int width;
    private int marginBottom;

    public SwipeMenuItem(Context context) {
        mContext = context;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public int getTitleSize() {
        return titleSize;
    }

    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    /**
     * The background set with setBackground, or null if none was set.
     */
    public Drawable getBackground() {
        return background == 0 ? null : ContextCompat.getDrawable(mContext, background);
    }

    /**
     * @param resId a drawable or color resource
     */
    public void setBackground(int resId) {
        this.background = resId;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getMarginBottom() {
        return marginBottom;
    }

    public void setMarginBottom(int marginBottom) {
        this.marginBottom = marginBottom;
    }
}
