// Stands in for LitePal 1.x (org.litepal, not served by any registry): only the members this app calls.
package org.litepal;

import android.app.Application;

/**
 * An Application that hands itself to LitePal when it is created.
 */
public class LitePalApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        LitePal.initialize(this);
    }
}
