// Stands in for the JPush push SDK (cn.jpush.android.api, not served by any registry): only the members this app calls.
package cn.jpush.android.api;

import java.util.Set;

/**
 * Result of JPushInterface.setAliasAndTags: code 0 is success.
 */
public interface TagAliasCallback {

    void gotResult(int code, String alias, Set<String> tags);
}
