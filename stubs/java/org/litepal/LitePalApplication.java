// Stand-in for LitePal's org.litepal.LitePalApplication (LitePal 1.x; no reachable registry serves it).
// The application LitePal's database calls use as their Context.
package org.litepal;

import android.app.Application;
import android.content.Context;

public class LitePalApplication extends Application {

    private static Context sContext;

    public LitePalApplication() {
        sContext = this;
    }

    public static Context getContext() {
        return sContext;
    }
}
