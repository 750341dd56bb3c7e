/*
 * Thin wrapper that resolves a string resource through the given context.
 */
package com.taltanix.daijia.driver.zwydaijia.utils;

import android.content.Context;

public class StringUtils {

    public static String getString(Context context, int resId) {
        return context.getString(resId);
    }
}
