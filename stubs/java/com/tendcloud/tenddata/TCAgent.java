// Stands in for the TalkingData analytics SDK (com.tendcloud.tenddata, a vendor jar no registry serves): only the members this app calls.
package com.tendcloud.tenddata;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * No analytics service can be reached here: page views and events are written to the log.
 */
public class TCAgent {
    private static final String TAG = "TCAgent";

    public static void init(Context context, String appId, String channel) {
        Log.i(TAG, "init " + appId + " " + channel);
    }

    public static void onPageStart(Context context, String pageName) {
        Log.d(TAG, "onPageStart " + pageName);
    }

    public static void onPageEnd(Context context, String pageName) {
        Log.d(TAG, "onPageEnd " + pageName);
    }

    public static void onEvent(Context context, String eventId, String eventLabel, Map<String, ?> parameters) {
        Log.i(TAG, "onEvent " + eventId + " " + eventLabel + " " + parameters);
    }
}
