/*
 * Main work screen, and per StartTest the launcher screen. It shows or hides a no-network bar and
 * shows a new-notice mark in activity_work.
 */
package com.taltanix.daijia.driver.zwydaijia.view;

import android.os.Bundle;
import android.view.View;

import com.taltanix.daijia.driver.zwydaijia.R;

public class WorkActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work);
    }

    public void showNoInternet() {
        findViewById(R.id.no_net_bar).setVisibility(View.VISIBLE);
    }

    public void showInternetReconned() {
        findViewById(R.id.no_net_bar).setVisibility(View.GONE);
    }

    /**
     * Nothing in this class hides the mark again once it is shown.
     */
    public void refreshNotice() {
        findViewById(R.id.new_notice).setVisibility(View.VISIBLE);
    }
}
