// Stands in for the Meiqia chat SDK (com.meiqia, not served by any registry): only the members this app calls.
package com.meiqia.core.callback;

import com.meiqia.core.bean.MQMessage;

import java.util.List;

public interface OnGetMessageListCallback {

    void onSuccess(List<MQMessage> messageList);

    void onFailure(int code, String message);
}
