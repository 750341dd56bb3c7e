/*
 * Keeps a static handle to the running application, set in onCreate so me() returns null before
 * then, and opens a private preferences file named after the package.
 */
package com.taltanix.daijia.driver.zwydaijia;

import android.app.Application;
import android.content.SharedPreferences;

public class App extends Application {
    private static App instance;

    public static App me() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public SharedPreferences getSharedPreferences() {
        return getSharedPreferences(getPackageName(), MODE_PRIVATE);
    }
}
