// Stands in for the Meiqia chat SDK (com.meiqia, not served by any registry): only the members this app calls.
package com.meiqia.core;

import android.content.Context;

import com.meiqia.core.bean.MQMessage;

/**
 * Holds no messages, since no chat service can be reached here.
 */
public class MQMessageManager {

    private static MQMessageManager instance;

    private MQMessageManager() {
    }

    public static synchronized MQMessageManager getInstance(Context context) {
        if (instance == null) {
            instance = new MQMessageManager();
        }
        return instance;
    }

    /**
     * The message with this id, or null when it is not known (always, here).
     */
    public MQMessage getMQMessage(String msgId) {
        return null;
    }
}
