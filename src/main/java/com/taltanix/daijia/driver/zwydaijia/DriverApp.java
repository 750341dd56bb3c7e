/*
 * Application subclass that adds a widget refresh broadcast and an exit that finishes every screen
 * tracked by AppManager.
 */
package com.taltanix.daijia.driver.zwydaijia;

import android.appwidget.AppWidgetManager;
import android.content.Intent;

public class DriverApp extends App {

    public static DriverApp getInstance() {
        return (DriverApp) me();
    }

    /**
     * 通知桌面小部件刷新
     */
    public void sendAppWidgetBroadcast() {
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        // Restricting the intent to our own package keeps other apps' widget providers from
        // receiving it.
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    public void exit() {
        AppManager.getAppManager().finishAllActivity();
    }
}
