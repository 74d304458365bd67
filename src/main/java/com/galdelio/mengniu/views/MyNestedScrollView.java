/*
 * Reports two touch events to one registered MotionListener: each finger move, and the moment
 * scrolling settles after the finger lifts. On lift, onTouchEvent posts a delayed message to
 * handler. The handler then reads getScrollY every 5 ms, storing each reading in lastY, until two
 * readings match and onScrollStop fires. Every touch event is still passed on to NestedScrollView.
 */
package com.galdelio.mengniu.views;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MyNestedScrollView extends NestedScrollView {
    private int lastY = 0;
    private MotionListener listener;

    public MyNestedScrollView(Context context) {
        super(context);
    }

    public MyNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyNestedScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // Polls the scroll position until it no longer changes, then reports the stop
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == touchEventId) {
                if (lastY == getScrollY()) {
                    if (listener != null) {
                        listener.onScrollStop();
                    }
                } else {
                    // Posting again before lastY is updated is harmless: the message runs 5 ms
                    // later on this same looper thread, after lastY holds the new reading.
                    handler.sendMessageDelayed(handler.obtainMessage(touchEventId), 5);
                    lastY = getScrollY();
                }
            }
        }
    };

    public void setMotionListener(MotionListener motionListener) {
        this.listener = motionListener;
    }

    public interface MotionListener {
        void onScrollStop();

        void onActionMove();
    }

    /**
     * Message code shared by the post in onTouchEvent and the check in handleMessage; messages
     * with any other code are ignored.
     */
    private int touchEventId = 0x1234;


    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        int y = (int) ev.getRawY();
        // lastY is reset on every event, so the first poll after a lift compares the scroll
        // position with 0. If the view is scrolled to the top it stops at once; otherwise polling
        // continues.
        lastY = 0;
        if (action == MotionEvent.ACTION_UP) {
            if (lastY != y) {
                handler.sendMessageDelayed(handler.obtainMessage(touchEventId), 10);
            }
        }else if(action == MotionEvent.ACTION_MOVE){
            if (listener != null) {
                listener.onActionMove();
            }
        }
        return super.onTouchEvent(ev);
    }
}
