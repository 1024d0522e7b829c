/*
 * The debug flag is checked on every call, so changing it affects all later log calls at once.
 */
package com.garrador.utils;

import android.util.Log;

import com.garrador.data.ValueUtils;

/**
 * Logs only while ValueUtils.isDebug().
 */
public class LogUtil {

    public static void i(String tag, String msg) {
        if (ValueUtils.isDebug()) {
            Log.i(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (ValueUtils.isDebug()) {
            Log.e(tag, msg);
        }
    }
}
