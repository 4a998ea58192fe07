/*
 * Thin wrapper over android.util.Log in which every level method forwards to Log.e, so all
 * messages appear at error priority; setting isLogcatMode to false turns each call into a no-op
 * that returns 0.
 */
package com.zallerix.kostina.Tools;

import android.util.Log;

public class ZALLERIX_LogUtil {

    /**
     * Read on every call, so logging can be switched on or off at runtime.
     */
    public static boolean isLogcatMode = true;
    public static String logpath = null;

    /**
     * Returns what Log.e returns, the number of bytes written, or 0 when logging is off.
     */
    public static int v(String tag, String msg) {
        return isLogcatMode? Log.e(tag, msg): 0;
    }

    public static int v(String tag, String msg, Throwable tr) {
        return isLogcatMode? Log.e(tag, msg, tr): 0;
    }

    public static int d(String tag, String msg) {
        return isLogcatMode? Log.e(tag, msg): 0;
    }

    public static int d(String tag, String msg, Throwable tr) {
        return isLogcatMode? Log.e(tag, msg, tr): 0;
    }

    public static int i(String tag, String msg) {
        return isLogcatMode? Log.e(tag, msg): 0;
    }
    public static int i(String tag, String msg, Throwable tr) {
        return isLogcatMode? Log.e(tag, msg, tr): 0;
    }

    public static int w(String tag, String msg) {
        return isLogcatMode? Log.e(tag, msg): 0;
    }

    public static int w(String tag, String msg, Throwable tr) {
        return isLogcatMode? Log.e(tag, msg, tr): 0;
    }

    public static int e(String tag, String msg) {
        return isLogcatMode? Log.e(tag, msg): 0;
    }

    public static int e(String tag, String msg, Throwable tr) {
        return isLogcatMode? Log.e(tag, msg, tr): 0;
    }
}
