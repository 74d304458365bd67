// Stands in for the JPush push SDK (cn.jpush.android.api, not served by any registry): only the members this app calls.
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Set;

/**
 * No push service can be reached here: nothing registers, so the registration id stays empty, and
 * alias and tags are accepted at once.
 */
public class JPushInterface {

    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
    }

    public static void stopCrashHandler(Context context) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    /**
     * "" as long as the device is not registered, which it never is here.
     */
    public static String getRegistrationID(Context context) {
        return "";
    }

    /**
     * Answers the callback on the main thread with code 0 (success).
     */
    public static void setAliasAndTags(Context context, final String alias, final Set<String> tags,
                                       final TagAliasCallback callback) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> callback.gotResult(0, alias, tags));
    }
}
