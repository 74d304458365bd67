/*
 * Drives PullToRefreshSwipeMenuListView with touch events and clicks on a laid-out list of three
 * rows. Each listener callback appends a label to a shared list, so the tests can compare the
 * order and number of calls. A pull or a footer click starts one refresh or load-more, and repeats
 * are ignored until stopRefresh or stopLoadMore. A swipe-menu button reports the adapter position
 * of its row.
 */
package com.galdelio.common.view.xListView;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.galdelio.common.view.swipeMenuListView.SwipeMenuItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PullToRefreshSwipeMenuListViewTest {

    private PullToRefreshSwipeMenuListView list;
    /**
     * Cleared with each new test instance; every callback appends "refresh", "more" or "menu
     * <position> <title>".
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void showList() {
        // setup() takes the activity through to resumed, so the list can be attached to a live
        // window.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new PullToRefreshSwipeMenuListView(activity);
        list.setXListViewListener(new PullToRefreshSwipeMenuListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                calls.add("refresh");
            }

            @Override
            public void onLoadMore() {
                calls.add("more");
            }
        });
        // Each row gets a single 120-pixel "delete" button, which the menu test clicks.
        list.setMenuCreator((menu, position) -> {
            SwipeMenuItem item = new SwipeMenuItem(activity);
            item.setTitle("delete");
            item.setWidth(120);
            menu.addMenuItem(item);
        });
        // For the second row's button this records "menu 1 delete".
        list.setOnMenuItemClickListener((position, menu, index) ->
                calls.add("menu " + position + " " + menu.getMenuItems().get(index).getTitle()));
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, Arrays.asList("a", "b", "c")));
        activity.setContentView(list);
        // An exact 480 x 800 measure and layout give the list real bounds, so it builds its child
        // views and touches at x = 100 land inside it.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }

    /** A finger drawn straight down from the top row. */
    private void pullDown() {
        // All events share one down time; each move's event time grows with its y, and the up
        // comes last at t + 600.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
        // Moves from y = 60 to 500 in 40-pixel steps, a drag of 480 pixels that the test relies on
        // to reach the refresh point.
        for (int y = 60; y <= 500; y += 40) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, 100, 500, 0));
    }

    @Test
    public void pullRefreshesOnceUntilStopped() {
        pullDown();
        // The second pull comes while the first refresh is still running, so it adds no call.
        pullDown();
        assertEquals(Arrays.asList("refresh"), calls);
        // Ends the refresh, so the next pull is reported again.
        list.stopRefresh();
        pullDown();
        // DropDown reloads from code, also during a refresh.
        list.DropDown();
        assertEquals(Arrays.asList("refresh", "refresh", "refresh"), calls);
    }

    @Test
    public void footerLoadsMoreOnceUntilStoppedAndNotWhenOff() {
        list.setPullLoadEnable(true);
        // The footer is the list's last child; the click target is that child's first view.
        View footer = ((ViewGroup) list.getChildAt(list.getChildCount() - 1)).getChildAt(0);
        footer.performClick();
        // A second click while loading adds nothing.
        footer.performClick();
        assertEquals(Arrays.asList("more"), calls);
        list.stopLoadMore();
        footer.performClick();
        assertEquals(Arrays.asList("more", "more"), calls);
        // Stopping first means the last click could only be ignored because loading is switched
        // off.
        list.stopLoadMore();
        list.setPullLoadEnable(false);
        footer.performClick();
        assertEquals(2, calls.size());
    }

    @Test
    public void menuItemClickGivesTheAdapterPosition() {
        // List child 0 is the refresh header, so "b" (adapter position 1) is child 2; its menu
        // buttons sit in the row's first child.
        ViewGroup row = (ViewGroup) list.getChildAt(2);
        ((ViewGroup) row.getChildAt(0)).getChildAt(0).performClick();
        assertEquals(Arrays.asList("menu 1 delete"), calls);
    }
}
