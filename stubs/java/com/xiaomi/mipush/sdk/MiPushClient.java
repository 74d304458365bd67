// Stands in for the MiPush client SDK (com.xiaomi.mipush.sdk, a vendor jar no registry serves): only the members this app calls.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.util.Log;

/**
 * No push service can be reached here: registering and subscribing are only logged, and the
 * device never gets a registration id.
 */
public class MiPushClient {
    private static final String TAG = "MiPushClient";

    public static void registerPush(Context context, String appId, String appKey) {
        Log.i(TAG, "registerPush " + appId);
    }

    /**
     * "" as long as the device is not registered, which it never is here.
     */
    public static String getRegId(Context context) {
        return "";
    }

    public static void subscribe(Context context, String topic, String category) {
        Log.i(TAG, "subscribe " + topic);
    }
}
