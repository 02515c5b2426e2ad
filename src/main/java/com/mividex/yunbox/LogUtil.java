/*
 * Passes each tagged message straight to Android's Log at info or error level.
 */
package com.mividex.yunbox;

import android.util.Log;

/**
 * Log helper.
 */
public class LogUtil {

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
