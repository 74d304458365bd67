package com.galdelio.common.view.swipeMenuListView;

/**
 * Fills the swipe menu of the row at position (an adapter position, not counting list headers).
 */
public interface SwipeMenuCreator {
    void create(SwipeMenu menu, int position);
}
