/*
 * Empty BaseActivity screen, closed by AppManager.finishWorkCarLineBookingWork once a work car is
 * gained.
 */
package com.taltanix.daijia.driver.zwydaijia.view;

public class WorkCarLineBookingWorkActivity extends BaseActivity {
}
