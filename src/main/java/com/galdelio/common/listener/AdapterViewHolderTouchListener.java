/*
 * Adapts View.OnTouchListener so that each touch is forwarded to the abstract three-argument
 * onTouch, together with the holder object fixed at construction.
 */
package com.galdelio.common.listener;

import android.view.MotionEvent;
import android.view.View;

public abstract class AdapterViewHolderTouchListener implements View.OnTouchListener
{
    private Object mHolder;

    protected AdapterViewHolderTouchListener(Object holderText)
    {
        super();
        this.mHolder = holderText;
    }

    public boolean onTouch(View v, MotionEvent event) {
        return onTouch(v, event, this.mHolder);
    }

    public abstract boolean onTouch(View v, MotionEvent event, Object holderText);
}
