/*
 * Shows the user's messages in a pull-to-refresh list that pages through them ten at a time. A
 * tapped message is marked read and then routed to a screen chosen by its push type. getMessages
 * is the only loader. Pull-down, a tap on the no-network view and a "new_msg" UAEvent from
 * EventBus all request a fresh first page. Pull-up appends the next page, using the current list
 * size as the offset. The activity registers with EventBus in initVariables and unregisters in
 * onDestroy. The header back button and the back key both finish it with a slide-down exit.
 */
package com.galdelio.sszq.common.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galdelio.common.listener.MyOnClickListener;
import com.galdelio.common.view.xListView.PullToRefreshSwipeMenuListView;
import com.galdelio.sszq.common.R;
import com.galdelio.sszq.common.SSZQBaseApplication;
import com.galdelio.sszq.common.adapters.MessageAdapter;
import com.galdelio.sszq.common.entities.ErrorInfo;
import com.galdelio.sszq.common.entities.Message;
import com.galdelio.sszq.common.entities.eventBus.UAEvent;
import com.galdelio.sszq.common.network.SSZQObserver;
import com.galdelio.sszq.common.network.SSZQUserApiImpl;
import com.galdelio.sszq.common.utils.RouteUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MessageCenterActivity extends SSZQBaseActivity implements PullToRefreshSwipeMenuListView.IXListViewListener {

    LinearLayout llNoInternet;

    TextView tvLeft;
    private PullToRefreshSwipeMenuListView lvMessage;
    /**
     * messageAdapter holds this list by reference, so it is cleared and appended to in place. Its
     * size also serves as the paging offset.
     */
    private List<Message> msgList;
    MessageAdapter messageAdapter;
    RelativeLayout rlWithoutMsg;

    /**
     * Runs on the main thread because a refresh ends up changing the list and the adapter. Event
     * types other than "new_msg" are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgEvent(UAEvent event) {
        if(event == null){
            return;
        }
        if(event.getType().equals("new_msg")){
            getMessages(true);
        }
    }

    @Override
    public void initVariables() {
        msgList = new ArrayList<>();
        EventBus.getDefault().register(this);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.act_msg_center);
        llNoInternet = (LinearLayout) findViewById(R.id.llNoInternet);
        llNoInternet.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View view) {
                getMessages(true);
            }
        });
        TextView tvTitle = (TextView) findViewById(R.id.tvDefaultHeaderTitle);
        tvTitle.setText(R.string.message);
        findViewById(R.id.rlDefaultHeaderParent).setBackgroundResource(R.color.bg_light_gray);
        tvLeft = (TextView) findViewById(R.id.tvDefaultHeaderLeft);
        tvLeft.setBackgroundResource(R.drawable.button_back_dark);
        tvLeft.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View v) {
                MessageCenterActivity.this.finish();
                // Passing 0 as the first argument gives the screen underneath no enter animation,
                // while this one slides out downward.
                overridePendingTransition(0, R.anim.out_to_bottom);
            }
        });
        lvMessage = (PullToRefreshSwipeMenuListView) findViewById(R.id.lvMessage);
        lvMessage.setPullRefreshEnable(true);
        lvMessage.setPullLoadEnable(true);
        messageAdapter = new MessageAdapter(this, msgList);
        lvMessage.setAdapter(messageAdapter);
        lvMessage.setXListViewListener(this);
        lvMessage.setOnItemClickListener((parent, view, position, id) -> {
            // Positions are one ahead of msgList indices, so position 1 maps to index 0. Taps on
            // rows outside the message range return early.
            if (position - 1 < 0 || position - 1 >= msgList.size()) {
                return;
            }
            Message message = msgList.get(position - 1);
            // Every tapped message is marked read before routing, including push types that open
            // nothing.
            setMsgReaded(message.getMsg_id());
            switch (message.getExtra().getPush_type()) {
                case "paid":
                case "unpassed":
                case "passed":
                case "redo":
                    // These four types open the detail screen only when the message carries an
                    // activity id.
                    if(!TextUtils.isEmpty(message.getExtra().getActivity_id())){
                        toUADetailActivity(message);
                    }
                    break;
                case "unconcern":
                    toBindingActivity();
                    break;
                case "slave_reward":
                    toInviteActivity();
                    break;
            }

        });
        rlWithoutMsg = (RelativeLayout) findViewById(R.id.rlWithoutMsg);
    }

    @Override
    public void loadData() {


    }

    @Override
    protected void onResume() {
        super.onResume();
        lvMessage.DropDown();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onRefresh() {
        getMessages(true);
    }

    @Override
    public void onLoadMore() {
        getMessages(false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(0, R.anim.out_to_bottom);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void getMessages(final boolean isRefresh) {
        // -1 asks for the first page. A load-more sends the number of messages already held, for
        // example 20 after two full pages, together with a page size of 10.
        int number = -1;
        if (!isRefresh) {
            number = msgList.size();
        }
        SSZQUserApiImpl.getSSZQUserApiImpl().getMessageList(number, 10, new SSZQObserver(mActivity, null, llNoInternet) {
            @Override
            public void nextSuccess(ErrorInfo errorInfo) {
                // The observer delivers the page as errorInfo.object, cast here to a list of
                // messages.
                List<Message> list = (ArrayList<Message>) errorInfo.object;
                if (isRefresh) {
                    msgList.clear();
                } else if (list.size() == 0) {
                    lvMessage.setPullLoadEnable(false);
                    showToast(getString(R.string.no_more_message), Toast.LENGTH_SHORT);
                }
                msgList.addAll(list);
                messageAdapter.notifyDataSetChanged();
                // The empty view is shown only when the whole list is empty, not when a single
                // page comes back empty.
                if (msgList.size() == 0) {
                    rlWithoutMsg.setVisibility(View.VISIBLE);
                } else {
                    rlWithoutMsg.setVisibility(View.GONE);
                }
                // Example: a refresh returning 7 messages re-enables load-more here, then the size
                // check below turns it off because 7 is less than 10. A refresh returning 10 keeps
                // it on. A load-more of 3 then brings the list to 13 and keeps it on, and the next
                // empty load-more turns it off.
                if (isRefresh) {
                    lvMessage.stopRefresh();
                    lvMessage.setPullLoadEnable(true);
                } else {
                    lvMessage.stopLoadMore();
                }
                if (msgList.size() < 10) {
                    lvMessage.setPullLoadEnable(false);
                }
            }

            @Override
            public void nextFailed(ErrorInfo errorInfo) {
                // A failure only stops the running refresh or load-more indicator, and the list
                // keeps its current contents.
                if (isRefresh) {
                    lvMessage.stopRefresh();
                } else {
                    lvMessage.stopLoadMore();
                }
            }
        });
    }

    private void setMsgReaded(String msgId) {
        SSZQUserApiImpl.getSSZQUserApiImpl().setReaded(msgId);
    }

    private void toUADetailActivity(Message message) {
        Intent intent = RouteUtil.getRouteIntent("UADetailActivity");
        intent.putExtra("activity_id",message.getExtra().getActivity_id());
        intent.putExtra("uAType",3);
        startActivity(intent);
    }

    private void toBindingActivity () {
        // The binding screen opens only for the two package names listed. In any other package,
        // the tap does nothing beyond marking the message read.
        if(SSZQBaseApplication.currentPackage.equals("com.galdelio.shunshouzhuanqian") || SSZQBaseApplication.currentPackage.equals("com.galdelio.shunshouzhuanqian_pro")){
            Intent intent = RouteUtil.getRouteIntent("BindingActivity");
            startActivity(intent);
        }
    }

    private void toInviteActivity () {
        Intent intent = RouteUtil.getRouteIntent("InviteActivity");
        startActivity(intent);
    }

}
