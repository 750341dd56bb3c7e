/*
 * Drives BaseActivity behaviour through a real WorkActivity under Robolectric: the loading dialog,
 * the status bar, the GPS checks and the broadcast receivers. The helpers send broadcasts, read
 * and click dialogs, and idle the main looper, so queued receivers and handlers run before each
 * assertion.
 */
package com.taltanix.daijia.driver.zwydaijia.view;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.taltanix.daijia.driver.zwydaijia.App;
import com.taltanix.daijia.driver.zwydaijia.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<WorkActivity> controller;
    private WorkActivity activity;

    @Before
    public void setUp() {
        // setup() runs create, start and resume, so whatever the screen registers in those steps
        // is live before any test body runs.
        controller = Robolectric.buildActivity(WorkActivity.class).setup();
        activity = controller.get();
    }

    private void send(Intent intent) {
        app.sendBroadcast(intent);
        // Broadcasts are delivered on the main looper. Without idling, the receivers would not yet
        // have run when the next assertion reads state.
        shadowOf(getMainLooper()).idle();
    }

    private AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Idling lets the button's click handler, and anything it posts, finish before the test
        // asserts.
        shadowOf(getMainLooper()).idle();
    }

    private boolean toasted(int resId) {
        return ShadowToast.showedToast(app.getString(resId));
    }

    @Test
    public void showLoadingShowsWaitUncancelableAndHideLoadingClosesIt() {
        activity.showLoading(false);
        assertTrue(activity.progressHUD.isShowing());
        assertFalse(shadowOf(activity.progressHUD).isCancelable());
        TextView text = activity.progressHUD.findViewById(R.id.message);
        assertEquals(app.getString(R.string.wait), text.getText().toString());
        activity.hideLoading();
        assertFalse(activity.progressHUD.isShowing());
    }

    @Test
    public void onStopClosesCancelableLoadingAndUnregistersReceivers() {
        activity.showLoading(true);
        assertTrue(shadowOf(activity.progressHUD).isCancelable());
        // Pausing and then stopping reaches onStop, which is expected to dismiss the loading
        // dialog and unregister the receivers. The LOC_FAILED broadcast sent afterwards must
        // therefore produce no toast.
        controller.pause().stop();
        assertFalse(activity.progressHUD.isShowing());
        send(new Intent(BaseActivity.LOC_FAILED));
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void setStateBarMakesStatusBarTranslucentAndFitsContent() {
        activity.setStateBar();
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The first child of android.R.id.content is the root of activity_work, which WorkActivity
        // sets as its layout.
        assertTrue(content.getChildAt(0).getFitsSystemWindows());
    }

    @Test
    public void checkGpsIsTrueWithGpsAndWifiOnElseToastsMissingGpsAndClosedWifi() {
        // The test relies on the default shadow state having a GPS provider that is present and
        // enabled and Wi-Fi turned on, so the check passes silently.
        assertTrue(activity.checkGps());
        assertNull(ShadowToast.getLatestToast());

        // Removing the provider and turning Wi-Fi off are two separate failures, and a single
        // checkGps call is expected to toast both.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).removeProvider(LocationManager.GPS_PROVIDER);
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        assertFalse(activity.checkGps());
        assertTrue(toasted(R.string.no_gps));
        assertTrue(toasted(R.string.closed_wifi));
    }

    @Test
    public void checkGpsWithGpsOffAsksToOpenItAndItsButtonOpensLocationSettings() {
        // The provider still exists but is disabled, so the expected outcome is a request to open
        // GPS rather than a missing-hardware toast.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        assertFalse(activity.checkGps());
        AlertDialog dialog = latestDialog();
        assertEquals(app.getString(R.string.please_open_gps), message(dialog));
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("android.settings.LOCATION_SOURCE_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());

        // With the manufacturer set to ZTE, clicking the same dialog's button again is expected to
        // start nothing and to toast the request instead.
        ShadowBuild.setManufacturer("ZTE");
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(toasted(R.string.please_open_gps));
    }

    @Test
    public void backActionClosesScreen() {
        activity.backAction(null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void lostNetworkShowsDialogOnceUntilOkAndReturnHidesBar() {
        View bar = activity.findViewById(R.id.no_net_bar);
        // Neither broadcast carries the flag extra, which is read as a lost connection. The second
        // one, sent while the dialog is up, must not add another dialog.
        send(new Intent(BaseActivity.RECONNECTED_NET));
        send(new Intent(BaseActivity.RECONNECTED_NET));
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals(app.getString(R.string.no_net), message(latestDialog()));
        assertEquals(View.VISIBLE, bar.getVisibility());

        // Confirming the dialog re-arms it, so the next lost-connection broadcast shows a second
        // dialog.
        click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        send(new Intent(BaseActivity.RECONNECTED_NET));
        assertEquals(2, ShadowDialog.getShownDialogs().size());

        // A flag of 1 marks the connection as back and hides the bar.
        send(new Intent(BaseActivity.RECONNECTED_NET).putExtra("flag", 1));
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void pushServiceEndedDialogCancelClosesAndOkRestartsApp() {
        // Robolectric hands receivers the screen's unthemed ContextImpl, a device the screen
        Intent intent = new Intent(BaseActivity.RECONNECTED_GETUI);
        // Before calling the receiver directly with the screen as its context, this checks that it
        // is the receiver registered for the intent.
        assertEquals(activity.getuiBroadcastReceiver, shadowOf(app).getReceiversForIntent(intent).get(0));
        activity.getuiBroadcastReceiver.onReceive(activity, intent);
        assertEquals(app.getString(R.string.yi_chang), message(latestDialog()));
        // The negative button only dismisses the dialog, and no activity may start.
        click(latestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertFalse(latestDialog().isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.getuiBroadcastReceiver.onReceive(activity, intent);
        // The positive button is expected to relaunch WorkActivity with CLEAR_TASK, matching the
        // intent built by Utils.restartApplication.
        click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(WorkActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void tokenOutDateLogsOutFinishesScreensAndOpensLogin() {
        // Seeds a logged-in flag so the test can see the receiver reset it. The default of true in
        // the later read makes a missing key fail the test.
        App.me().getSharedPreferences().edit().putBoolean("isLogin", true).apply();
        WaitingActivity waiting = Robolectric.buildActivity(WaitingActivity.class).setup().get();
        send(new Intent("com.taltanix.daijia.driver.zwydaijia.location.TOKEN_OUT_DATE"));
        assertTrue(toasted(R.string.login_out_date));
        assertFalse(App.me().getSharedPreferences().getBoolean("isLogin", true));
        assertTrue(activity.isFinishing());
        // A second tracked screen is expected to finish as well, showing that logout goes through
        // every screen and not just the receiving one.
        assertTrue(waiting.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void newNoticeShowsMark() {
        send(new Intent(BaseActivity.NEW_NOTICE));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.new_notice).getVisibility());
    }

    @Test
    public void forceOfflineUpdatesWidgetAndFinishesScreens() {
        for (ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers()) {
            // Every receiver is expected to require the app-specific broadcast permission, so only
            // senders that hold it can reach them.
            assertEquals(app.getPackageName() + ".permission.BROADCAST", receiver.broadcastPermission);
        }
        send(new Intent(BaseActivity.FORCE_OFFLINE));
        // Index 0 is the FORCE_OFFLINE intent sent just above, so the widget update is expected to
        // be the next recorded broadcast.
        Intent widget = shadowOf(app).getBroadcastIntents().get(1);
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, widget.getAction());
        assertEquals(app.getPackageName(), widget.getPackage());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void workcarLostClosesWaitingScreenAndGotClosesLineBookingScreen() {
        // Two extra tracked screens let the test check that each work car event closes only its
        // own class of screen.
        WaitingActivity waiting = Robolectric.buildActivity(WaitingActivity.class).setup().get();
        WorkCarLineBookingWorkActivity booking = Robolectric.buildActivity(WorkCarLineBookingWorkActivity.class).setup().get();
        send(new Intent(BaseActivity.LOSE_WORKCAR));
        assertTrue(waiting.isFinishing());
        assertFalse(booking.isFinishing());
        send(new Intent(BaseActivity.GET_WORKCAR));
        assertTrue(booking.isFinishing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void locFailedToasts() {
        send(new Intent(BaseActivity.LOC_FAILED));
        assertTrue(toasted(R.string.lc_failed));
    }
}
