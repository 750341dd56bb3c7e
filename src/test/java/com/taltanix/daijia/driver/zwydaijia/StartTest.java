/*
 * Smoke test that the package's launcher intent starts WorkActivity, that the running application
 * is the DriverApp instance, and that AppManager can finish that screen.
 */
package com.taltanix.daijia.driver.zwydaijia;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.taltanix.daijia.driver.zwydaijia.view.WorkActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launchIntentOpensWorkActivityUnderDriverAppAndKeepsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The screen class is read from the launcher intent, so the test follows whichever screen
        // the manifest declares rather than naming it.
        Class<? extends Activity> screen = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, launch).setup().get();

        assertSame(app, DriverApp.getInstance());
        assertTrue(activity instanceof WorkActivity);
        // This passes only if the screen registered itself with AppManager during setup.
        AppManager.getAppManager().finishAllActivity();
        assertTrue(activity.isFinishing());
    }
}
