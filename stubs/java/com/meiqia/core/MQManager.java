// Stands in for the Meiqia chat SDK (com.meiqia, not served by any registry): only the members this app calls.
package com.meiqia.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.meiqia.core.bean.MQMessage;
import com.meiqia.core.callback.OnClientInfoCallback;
import com.meiqia.core.callback.OnGetMessageListCallback;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * No chat service can be reached here: there are never unread messages and client info is
 * accepted as it is. Callbacks come on the main thread.
 */
public class MQManager {

    private static MQManager instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private MQManager() {
    }

    public static synchronized MQManager getInstance(Context context) {
        if (instance == null) {
            instance = new MQManager();
        }
        return instance;
    }

    public void getUnreadMessages(final OnGetMessageListCallback callback) {
        mainHandler.post(() -> callback.onSuccess(new ArrayList<MQMessage>()));
    }

    public void updateClientInfo(HashMap<String, String> clientInfo, final OnClientInfoCallback callback) {
        mainHandler.post(callback::onSuccess);
    }
}
