/*
 * Listens for three chat broadcast actions, and only the new-message action does anything: it
 * looks the message up by the intent's "msgId" extra, sets the static haveNewMessage flag and
 * posts message code 1 to the Handler given at construction. The owner of that Handler decides how
 * to react.
 */
package com.galdelio.sszq.common.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.meiqia.core.MQMessageManager;

/**
 * 美洽的消息接受者
 * 用于监听新消息 正在输入 客服切换
 */
public class MessageReceiver extends BroadcastReceiver {

    // 收到了新消息
    private static final String NEW_MESSAGE_ACTION = "new_msg_received_action";

    // agent正在输入
    private static final String AGENT_INPUTTING_ACTION = "agent_inputting_action";


    // 客服更换
    private static final String AGENT_CHANGE_ACTION = "agent_change_action";

    //是否有新消息
    public static boolean haveNewMessage = false;

    /**
     * Must not be null, because every new-message broadcast calls sendEmptyMessage on it.
     */
    private Handler handler;

    public MessageReceiver(Handler handler){
       this.handler = handler;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action != null) {
            switch (action) {
                case NEW_MESSAGE_ACTION:
                    // 根据id取出新消息

                    String msgId = intent.getStringExtra("msgId");
                    MQMessageManager mqMessageManager = MQMessageManager.getInstance(context);
                    mqMessageManager.getMQMessage(msgId);
                    // Nothing in this class resets the flag, so it stays true until other code
                    // clears it.
                    haveNewMessage = true;
                    handler.sendEmptyMessage(1);
                    break;

                case AGENT_INPUTTING_ACTION:
                    break;

                case AGENT_CHANGE_ACTION:
                    break;
            }
        }
    }
}
