/*
 * Empty BaseActivity screen that the tests expect to open once the login token expires.
 */
package com.taltanix.daijia.driver.zwydaijia.view;

public class LoginActivity extends BaseActivity {
}
