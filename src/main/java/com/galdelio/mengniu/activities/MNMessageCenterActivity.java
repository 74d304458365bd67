/*
 * Shows the user's messages in a pull-to-refresh list and opens the task point detail screen for a
 * tapped message. Both a pull-down (onRefresh) and a load-more (onLoadMore) go through getMessage.
 * getMessage asks the user API for a page starting at an offset and merges the result into
 * mnMessageList, the single list the adapter reads. Tapping an unread message marks it read, first
 * locally and then on the server, before the detail screen opens.
 */
package com.galdelio.mengniu.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.widget.TextView;

import com.galdelio.common.view.xListView.PullToRefreshSwipeMenuListView;
import com.galdelio.mengniu.R;
import com.galdelio.mengniu.adapters.MsgAdapter;
import com.galdelio.mengniu.entities.MNMessage;
import com.galdelio.mengniu.network.UserApiImpl;
import com.galdelio.sszq.common.activities.SSZQBaseActivity;
import com.galdelio.sszq.common.entities.ErrorInfo;
import com.galdelio.sszq.common.entities.SimpleTaskPoi;
import com.galdelio.sszq.common.network.SSZQObserver;
import com.galdelio.sszq.common.utils.TimeUtil;
import com.nhaarman.listviewanimations.appearance.simple.SwingRightInAnimationAdapter;

import java.util.ArrayList;
import java.util.List;

public class MNMessageCenterActivity extends SSZQBaseActivity implements PullToRefreshSwipeMenuListView.IXListViewListener {

    TextView tvBack;
    TextView tvTitle;
    PullToRefreshSwipeMenuListView lvMsg;

    /**
     * Backing list handed to MsgAdapter; it is changed in place and never replaced, so the adapter
     * keeps reading the same instance.
     */
    private List<MNMessage> mnMessageList;
    MsgAdapter adapter;

    @Override
    public void initVariables() {
        mnMessageList = new ArrayList<>();
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.act_mn_msg_center);
        tvBack = (TextView) findViewById(R.id.tvDefaultHeaderLeft);
        tvBack.setBackgroundResource(R.drawable.button_back_dark);
        tvBack.setOnClickListener(v -> finish());
        tvTitle = (TextView) findViewById(R.id.tvDefaultHeaderTitle);
        tvTitle.setText("消息列表");

        lvMsg = (PullToRefreshSwipeMenuListView) findViewById(R.id.lvMsg);
        lvMsg.setXListViewListener(this);
        adapter = new MsgAdapter(this, mnMessageList);

        // On KitKat and newer the adapter is wrapped so rows swing in from the right; older
        // versions get the plain adapter. Either way, data changes are announced through
        // adapter.notifyDataSetChanged.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            SwingRightInAnimationAdapter mAnimAdapter =
                    new SwingRightInAnimationAdapter(adapter);
            mAnimAdapter.setAbsListView(lvMsg);
            lvMsg.setAdapter(mAnimAdapter);
        } else {
            lvMsg.setAdapter(adapter);
        }

        lvMsg.setXListViewListener(this);
        lvMsg.setOnItemClickListener((parent, view, position, id) -> {
            // Rapid repeat taps are dropped so the same detail screen is not opened twice.
            if (TimeUtil.isFastClick())
                return;
            // Position 0 is not a message row, so the list index is position minus one; with 5
            // messages, positions 1 to 5 map to indexes 0 to 4 and any other position is ignored.
            if (mnMessageList.size() <= 0 || position <= 0 || mnMessageList.size() < position)
                return;
            MNMessage msg = mnMessageList.get(position - 1);
            // The local flag is flipped and the row redrawn before the server call, so the unread
            // marker clears at once whatever the request does.
            if (!msg.read) {
                mnMessageList.get(position - 1).read = true;
                adapter.notifyDataSetChanged();

                UserApiImpl.getUserApiImpl().setMsgRead(msg.feedback_id);
            }

            // Only location, address, name and id are copied from the message into the
            // SimpleTaskPoi given to the detail screen.
            Intent intent = new Intent(mContext, TaskPoiDetailActivity.class);
            SimpleTaskPoi poi = new SimpleTaskPoi();
            poi.poi_location = msg.poi_location;
            poi.address = msg.poi_address;
            poi.name = msg.poi_name;
            poi.task_poi_id = msg.poi_id;
            intent.putExtra("task_poi", poi);
            intent.putExtra("task_id", msg.task_id);
            startActivity(intent);

        });

    }

    @Override
    public void loadData() {
        // The first load is started through the list view's DropDown rather than by a direct
        // getMessage call.
        lvMsg.DropDown();
    }

    @Override
    public void onRefresh() {
        getMessage(true);
    }

    @Override
    public void onLoadMore() {
        getMessage(false);
    }

    /**
     * A refresh asks from offset 0 and replaces the list; a load-more asks from the current size
     * and appends, e.g. with 20 messages shown the next request skips 20.
     */
    private void getMessage(final boolean isRefresh) {
        int skipCount;
        if (isRefresh) {
            skipCount = 0;
        } else {
            skipCount = mnMessageList.size();
        }

        UserApiImpl.getUserApiImpl().getMNMessageList(skipCount, new SSZQObserver(mActivity, null, null) {
            @Override
            public void nextSuccess(ErrorInfo errorInfo) {
                // On a refresh the old rows are cleared only after the new page has arrived, so a
                // failed refresh leaves the list as it was.
                List<MNMessage> list = (List<MNMessage>) errorInfo.object;
                if (isRefresh) {
                    lvMsg.stopRefresh();
                    mnMessageList.clear();
                } else {
                    lvMsg.stopLoadMore();
                }

                // A page of fewer than 10 messages is taken as the last one and turns load-more
                // off; 10 or more turns it on.
                if (list.size() < 10) {
                    lvMsg.setPullLoadEnable(false);
                } else {
                    lvMsg.setPullLoadEnable(true);
                }

                mnMessageList.addAll(list);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void nextFailed(ErrorInfo errorInfo) {
                if (isRefresh) {
                    lvMsg.stopRefresh();
                } else {
                    lvMsg.stopLoadMore();
                }
            }
        });
    }
}
