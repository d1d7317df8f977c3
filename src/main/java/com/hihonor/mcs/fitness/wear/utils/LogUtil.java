package com.hihonor.mcs.fitness.wear.utils;

import android.util.Log;

/**
 * log util
 *
 */
public class LogUtil {
    private static final String TAG = LogUtil.class.getSimpleName();

    /**
     * output debug log
     *
     * @param subModule subModule
     * @param msg msg
     */
    public static void debug(String subModule, String msg) {
        // All output uses the single tag "LogUtil", and the caller's name goes into the message.
        // For example, the message becomes "[FileUtil]fd is invalid". Log.isLoggable checks the
        // level set for that one tag.
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "[" + subModule + "]" + msg);
        }
    }

    /**
     * output error log
     *
     * @param subModule subModule
     * @param msg msg
     */
    public static void error(String subModule, String msg) {
        if (Log.isLoggable(TAG, Log.ERROR)) {
            Log.e(TAG, "[" + subModule + "]" + msg);
        }
    }

    /**
     * output info log
     *
     * @param subModule subModule
     * @param msg msg
     */
    public static void info(String subModule, String msg) {
        if (Log.isLoggable(TAG, Log.INFO)) {
            Log.i(TAG, "[" + subModule + "]" + msg);
        }
    }

    /**
     * output warn log
     *
     * @param subModule subModule
     * @param msg msg
     */
    public static void warn(String subModule, String msg) {
        if (Log.isLoggable(TAG, Log.WARN)) {
            Log.w(TAG, "[" + subModule + "]" + msg);
        }
    }
}
