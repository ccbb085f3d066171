/*
 * Thin wrappers over android.util.Log; exception stack traces go to the fixed ValreliaSdk tag at
 * error level.
 */
package com.valrelia.android.utils;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "ValreliaSdk";

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void printExceptionStackTrace(Exception e) {
        Log.e(TAG, e.toString(), e);
    }
}
