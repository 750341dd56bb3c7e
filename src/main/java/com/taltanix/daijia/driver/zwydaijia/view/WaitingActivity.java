/*
 * Empty BaseActivity screen, closed by AppManager.finishWaiting when the work car is lost.
 */
package com.taltanix.daijia.driver.zwydaijia.view;

public class WaitingActivity extends BaseActivity {
}
