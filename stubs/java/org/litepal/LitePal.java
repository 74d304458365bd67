// Stands in for LitePal 1.x (org.litepal, not served by any registry): only the members this app calls.
package org.litepal;

import android.content.Context;

/**
 * Entry point: the application hands over its context, which is used to open the database.
 */
public class LitePal {

    private static Context context;

    public static void initialize(Context context) {
        LitePal.context = context;
    }

    /**
     * The context given to initialize(); the database is opened through it.
     */
    public static Context getContext() {
        if (context == null) {
            throw new IllegalStateException("LitePal.initialize(Context) has not been called");
        }
        return context;
    }
}
