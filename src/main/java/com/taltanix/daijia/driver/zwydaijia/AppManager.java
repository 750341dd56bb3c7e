/*
 * Tracks open screens in one process-wide list so they can be finished all together or by exact
 * class. StartTest expects a launched screen to already be registered here.
 */
package com.taltanix.daijia.driver.zwydaijia;

import android.app.Activity;

import com.taltanix.daijia.driver.zwydaijia.view.WaitingActivity;
import com.taltanix.daijia.driver.zwydaijia.view.WorkCarLineBookingWorkActivity;

import java.util.Iterator;
import java.util.Stack;

public class AppManager {
    private static final AppManager instance = new AppManager();
    private final Stack<Activity> activityStack = new Stack<>();

    public static AppManager getAppManager() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    /**
     * Finishing every entry and then clearing leaves the list empty, so a second call does
     * nothing.
     */
    public void finishAllActivity() {
        for (Activity activity : activityStack) {
            activity.finish();
        }
        activityStack.clear();
    }

    public void finishWaiting() {
        finishActivity(WaitingActivity.class);
    }

    public void finishWorkCarLineBookingWork() {
        finishActivity(WorkCarLineBookingWorkActivity.class);
    }

    /**
     * Matching uses == on the runtime class, so subclasses of cls are left open. Removing through
     * the iterator keeps the loop from throwing ConcurrentModificationException.
     */
    private void finishActivity(Class<? extends Activity> cls) {
        Iterator<Activity> iterator = activityStack.iterator();
        while (iterator.hasNext()) {
            Activity activity = iterator.next();
            if (activity.getClass() == cls) {
                activity.finish();
                iterator.remove();
            }
        }
    }
}
