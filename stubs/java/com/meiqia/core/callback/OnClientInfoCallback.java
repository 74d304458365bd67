// Stands in for the Meiqia chat SDK (com.meiqia, not served by any registry): only the members this app calls.
package com.meiqia.core.callback;

public interface OnClientInfoCallback {

    void onSuccess();

    void onFailure(int code, String message);
}
