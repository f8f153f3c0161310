/*
 * Stand-in for the TalkingData analytics SDK (com.tendcloud.tenddata, not served), plain:
 * sends nothing; with LOG_ON it logs the page calls.
 */
package com.tendcloud.tenddata;

import android.content.Context;
import android.util.Log;

public class TCAgent {

    private static final String TAG = "TCAgent";

    public static boolean LOG_ON = false;

    public static void init(Context context) {
        if (LOG_ON) {
            Log.d(TAG, "init");
        }
    }

    public static void setReportUncaughtExceptions(boolean report) {
    }

    public static void onPageStart(Context context, String pageName) {
        if (LOG_ON) {
            Log.d(TAG, "onPageStart " + pageName);
        }
    }

    public static void onPageEnd(Context context, String pageName) {
        if (LOG_ON) {
            Log.d(TAG, "onPageEnd " + pageName);
        }
    }
}
