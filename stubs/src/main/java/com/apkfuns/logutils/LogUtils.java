/* Stand-in for the apkfuns LogUtils library (not served): writes to android.util.Log under the
 * member names the app calls. a: debug, b: info, c: error, d: error with a tag, e: verbose,
 * f: warning. A one-argument call logs under the tag "LogUtils"; a two-argument call takes its
 * first argument as the tag. */
package com.apkfuns.logutils;

import android.util.Log;

public final class LogUtils {
    private static final String TAG = "LogUtils";

    private LogUtils() {
    }

    public static void a(Object msg) {
        Log.d(TAG, text(msg));
    }

    public static void a(String tag, Object msg) {
        Log.d(tag, text(msg));
    }

    public static void b(Object msg) {
        Log.i(TAG, text(msg));
    }

    public static void b(String tag, Object msg) {
        Log.i(tag, text(msg));
    }

    public static void c(Object msg) {
        Log.e(TAG, text(msg));
    }

    public static void d(String tag, Throwable e) {
        Log.e(tag, text(e));
    }

    public static void e(Object msg) {
        Log.v(TAG, text(msg));
    }

    public static void f(String tag, Object msg) {
        Log.w(tag, text(msg));
    }

    private static String text(Object msg) {
        if (msg instanceof Throwable) {
            return Log.getStackTraceString((Throwable) msg);
        }
        return String.valueOf(msg);
    }
}
