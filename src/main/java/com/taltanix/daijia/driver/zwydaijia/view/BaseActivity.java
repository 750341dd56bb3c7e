/*
 * Base activity that registers the app's broadcast receivers while the screen is visible and turns
 * those broadcasts into dialogs, toasts, navigation or calls on other app singletons. onStart
 * creates and registers eight receivers, each guarded by the package-derived broadcast permission,
 * and onStop unregisters the same instances, so the two must stay paired. Subclasses also get a
 * loading overlay (showLoading/hideLoading sharing progressHUD), a status-bar helper and a GPS
 * check. Some receivers act only when the running instance is a WorkActivity, and the no-network
 * dialog is deduplicated through the shared show flag.
 */
package com.taltanix.daijia.driver.zwydaijia.view;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.taltanix.daijia.driver.zwydaijia.App;
import com.taltanix.daijia.driver.zwydaijia.AppManager;
import com.taltanix.daijia.driver.zwydaijia.DriverApp;
import com.taltanix.daijia.driver.zwydaijia.R;
import com.taltanix.daijia.driver.zwydaijia.utils.PhoneFunc;
import com.taltanix.daijia.driver.zwydaijia.utils.StringUtils;
import com.taltanix.daijia.driver.zwydaijia.utils.ToastUtil;
import com.taltanix.daijia.driver.zwydaijia.utils.Utils;
import com.taltanix.daijia.driver.zwydaijia.widget.ProgressHUD;

public abstract  class BaseActivity extends AppCompatActivity {
    /**
     * These receiver fields are reassigned with fresh instances on every onStart and must still
     * hold those same instances when onStop unregisters them.
     */
    protected GetuiBroadcastReceiver getuiBroadcastReceiver;
    protected NetBroadcastReceiver netBroadcastReceiver;
    protected TokenOutDateReceiver tokenOutDateReceiver;
    protected ProgressHUD progressHUD;
    protected NewNoticeReceiver noticeReceiver;
    protected ForceOfflineReceiver offlineReceiver;
    protected LoseWorkcarReceiver loseWorkcarReceiver;
    protected GetWorkReceiver getWorkReceiver;
    protected LocFailReceiver locFailReceiver;

    /**
     * Custom action strings for the receivers registered in onStart; HAVE_ORDER_PAY is not
     * registered here.
     */
    public static final String RECONNECTED_GETUI = "com.taltanix.daijia.driver.zwydaijia.view.RECONNECTED_GETUI";
    public static final String RECONNECTED_NET = "com.taltanix.daijia.driver.zwydaijia.view.RECONNECTED_NET";
    public static final String NEW_NOTICE = "com.taltanix.daijia.driver.zwydaijia.view.NEW_NOTICE";
    public static final String FORCE_OFFLINE = "com.taltanix.daijia.driver.zwydaijia.view.FORCE_OFFLINE";
    public static final String LOSE_WORKCAR = "com.taltanix.daijia.driver.zwydaijia.view.LOSE_WORKCAR";
    public static final String GET_WORKCAR = "com.taltanix.daijia.driver.zwydaijia.view.GET_WORKCAR";
    public static final String LOC_FAILED = "com.taltanix.daijia.driver.zwydaijia.view.LOC_FAILED";
    public static final String HAVE_ORDER_PAY = "com.taltanix.daijia.driver.zwydaijia.view.HAVE_ORDER_PAY";


    /**
     * Adds every subclass instance to AppManager's list, which the token-expiry receiver later
     * clears with finishAllActivity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Passing this permission to registerReceiver means only senders holding
        // "<package>.permission.BROADCAST" can deliver these intents.
        String permission = getPackageName() + ".permission.BROADCAST";
        getuiBroadcastReceiver = new GetuiBroadcastReceiver();
        IntentFilter filter = new IntentFilter(RECONNECTED_GETUI);
        registerReceiver(getuiBroadcastReceiver, filter, permission, null);
        netBroadcastReceiver = new NetBroadcastReceiver();
        IntentFilter netFilter = new IntentFilter(RECONNECTED_NET);
        registerReceiver(netBroadcastReceiver, netFilter, permission, null);
        tokenOutDateReceiver = new TokenOutDateReceiver();
        // This action is a literal string, not one of the constants above, so renaming the token
        // broadcast means changing this line too.
        IntentFilter tokenFilter = new IntentFilter("com.taltanix.daijia.driver.zwydaijia.location.TOKEN_OUT_DATE");
        registerReceiver(tokenOutDateReceiver, tokenFilter, permission, null);
        noticeReceiver = new NewNoticeReceiver();
        IntentFilter noticeFilter = new IntentFilter(BaseActivity.NEW_NOTICE);
        registerReceiver(noticeReceiver, noticeFilter, permission, null);
        offlineReceiver = new ForceOfflineReceiver();
        IntentFilter offlineFilter = new IntentFilter(BaseActivity.FORCE_OFFLINE);
        registerReceiver(offlineReceiver, offlineFilter, permission, null);
        loseWorkcarReceiver = new LoseWorkcarReceiver();
        IntentFilter loseWorkFilter = new IntentFilter(BaseActivity.LOSE_WORKCAR);
        registerReceiver(loseWorkcarReceiver, loseWorkFilter, permission, null);
        getWorkReceiver = new GetWorkReceiver();
        IntentFilter getWorkFilter = new IntentFilter(BaseActivity.GET_WORKCAR);
        registerReceiver(getWorkReceiver, getWorkFilter, permission, null);
        locFailReceiver = new LocFailReceiver();
        IntentFilter locFailedFilter = new IntentFilter(BaseActivity.LOC_FAILED);
        registerReceiver(locFailReceiver,locFailedFilter, permission, null);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Unregisters exactly the eight receivers registered in onStart; adding a receiver there
     * without removing it here leaks a registration.
     */
    @Override
    protected void onStop() {
        unregisterReceiver(getuiBroadcastReceiver);
        unregisterReceiver(netBroadcastReceiver);
        unregisterReceiver(tokenOutDateReceiver);
        unregisterReceiver(noticeReceiver);
        unregisterReceiver(offlineReceiver);
        unregisterReceiver(loseWorkcarReceiver);
        unregisterReceiver(getWorkReceiver);
        unregisterReceiver(locFailReceiver);
        super.onStop();
        // Runs after the receivers are removed, so a loading overlay left visible does not stay
        // over a stopped activity.
        hideLoading();
    }

    /**
     * Shows the "wait" overlay and keeps it in progressHUD so hideLoading can dismiss it; cancel
     * controls whether the user can cancel it.
     */
    public void showLoading(boolean cancel) {
        progressHUD = ProgressHUD.show(BaseActivity.this, StringUtils.getString(this, R.string.wait), false, cancel, null);
    }

    /**
     * Does nothing if no overlay was ever shown or it is already dismissed, so it is safe to call
     * from onStop every time.
     */
    public void hideLoading() {
        if (progressHUD != null && progressHUD.isShowing()) {
            progressHUD.dismiss();
        }
    }

    /**
     * Makes the status bar translucent on Lollipop and later, then sets fitsSystemWindows on the
     * content root so the layout is inset below the bar.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void setStateBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // The content root's first child only exists after setContentView; if it is absent,
            // the flag is set but no view is inset.
            ViewGroup mContentView = findViewById(Window.ID_ANDROID_CONTENT);
            View mChildView = mContentView.getChildAt(0);
            if (mChildView != null) {
                ViewCompat.setFitsSystemWindows(mChildView, true);
            }
        }
    }

    /**
     * 检查gps是否打开
     */
    protected boolean checkGps() {
        // The missing-GPS and Wi-Fi checks only show toasts; they do not change the return value.
        if (!PhoneFunc.hasGps(this)) {
            ToastUtil.showMessage(this, getResources().getString(R.string.no_gps), Toast.LENGTH_LONG);
        }
        if (!PhoneFunc.checkWifi(this)) {
            ToastUtil.showMessage(this, getResources().getString(R.string.closed_wifi), Toast.LENGTH_LONG);
        }
        // Only a disabled GPS makes the method return false, after showing a dialog whose button
        // leads to location settings.
        if (!PhoneFunc.isGPSEnable(this)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getResources().getString(R.string.hint));
            builder.setMessage(getResources().getString(R.string.please_open_gps));
            builder.setNegativeButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Re-checks at click time: if GPS was enabled meanwhile the dialog just
                    // closes, otherwise the user is sent to settings.
                    if (!PhoneFunc.isGPSEnable(BaseActivity.this)) {
                        try {
                            // For this one manufacturer, and whenever opening the settings screen
                            // throws, only a toast is shown instead.
                            if ("ZTE".equalsIgnoreCase(Build.MANUFACTURER)) {
                                ToastUtil.showMessage(BaseActivity.this, getResources().getString(R.string.please_open_gps));
                            } else {
                                startActivity(new Intent(
                                        "android.settings.LOCATION_SOURCE_SETTINGS"));
                            }
                        } catch (Exception e) {
                            ToastUtil.showMessage(BaseActivity.this, getResources().getString(R.string.please_open_gps));
                        }
                    } else {
                        dialog.dismiss();
                    }
                }
            });
            builder.show();
            return false;
        }
        return true;
    }

    /**
     * 返回按钮事件
     */
    public void backAction(View v) {
        finish();
    }

    class NetBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {
            // A missing "flag" extra reads as 0, which is treated as "no network"; any other value
            // counts as reconnected.
            final int flag = intent.getIntExtra("flag", 0);
            // Dedupe example: with show false, the first flag-0 broadcast opens the dialog and
            // sets show true; further flag-0 broadcasts add no dialogs until OK resets show to
            // false.
            if (show == false) {
                if (flag == 0) {
                    show = true;
                    AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
                    builder.setTitle(StringUtils.getString(BaseActivity.this, R.string.hint));
                    builder.setMessage(StringUtils.getString(BaseActivity.this, R.string.no_net));
                    builder.setPositiveButton(StringUtils.getString(BaseActivity.this, R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            show = false;
                        }
                    }).show();
                }
            }
            // Runs regardless of the dialog state, so a WorkActivity hears about every network
            // change, including repeats suppressed above.
            if (BaseActivity.this instanceof WorkActivity) {
                WorkActivity workActivity = (WorkActivity) BaseActivity.this;
                if (flag == 0) {
                    workActivity.showNoInternet();
                } else {
                    workActivity.showInternetReconned();
                }
            }
        }
    }

    /**
     * Shared between NetBroadcastReceiver and its dialog button; it is per instance, so each
     * activity shows at most one no-network dialog at a time.
     */
    private boolean show = false;

    /**
     * 个推服务终止广播
     */
    class GetuiBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {
            // Every broadcast builds a new dialog, and there is no dedupe flag here as there is
            // for the network dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(StringUtils.getString(BaseActivity.this, R.string.hint));
            builder.setMessage(StringUtils.getString(BaseActivity.this, R.string.yi_chang));
            builder.setPositiveButton(StringUtils.getString(BaseActivity.this, R.string.ok), new AlertDialog.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // OK calls Utils.restartApplication; Cancel (null listener) only closes the
                    // dialog.
                    Utils.restartApplication(BaseActivity.this);
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(StringUtils.getString(BaseActivity.this, R.string.cancel), null);
            builder.show();
        }
    }

    /**
     * token过期广播
     */
    class TokenOutDateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            ToastUtil.showMessage(context, getResources().getString(R.string.login_out_date));
            // Marks the user as logged out in the app's shared preferences; apply() writes
            // asynchronously.
            SharedPreferences.Editor editor = App.me().getSharedPreferences().edit();
            editor.putBoolean("isLogin", false);
            editor.apply();
            // Finishes every activity tracked by AppManager, including this one, before starting
            // LoginActivity from this instance's context.
            AppManager.getAppManager().finishAllActivity();
            Intent toLogin = new Intent();
            toLogin.setClass(BaseActivity.this, LoginActivity.class);
            startActivity(toLogin);
        }
    }

    /**
     * 新消息推送过来
     */
    class NewNoticeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Other subclasses ignore this broadcast; only WorkActivity refreshes its notices.
            if (BaseActivity.this instanceof WorkActivity) {
                ((WorkActivity) BaseActivity.this).refreshNotice();
            }
        }
    }

    class ForceOfflineReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Sends the app widget broadcast before exit() so it goes out while the app is still
            // running.
            DriverApp.getInstance().sendAppWidgetBroadcast();
            DriverApp.getInstance().exit();
        }
    }

    class LoseWorkcarReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Delegates to AppManager.finishWaiting in every activity that receives this
            // broadcast.
            AppManager.getAppManager().finishWaiting();
        }
    }

    class GetWorkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Delegates to AppManager.finishWorkCarLineBookingWork.
            AppManager.getAppManager().finishWorkCarLineBookingWork();
        }
    }

    class LocFailReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Uses the receiver's context for both the toast and the string lookup, unlike the
            // other receivers, which use the activity.
            ToastUtil.showMessage(context,context.getString(R.string.lc_failed));
        }
    }

}
