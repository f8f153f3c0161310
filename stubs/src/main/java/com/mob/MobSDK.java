/*
 * Stand-in for MobSDK (com.mob, not served), plain: keeps the user's privacy-policy answer in
 * memory and reports it accepted on the main thread; nothing leaves the device.
 */
package com.mob;

import android.os.Handler;
import android.os.Looper;

public class MobSDK {

    private static volatile Boolean policyGranted;

    public static void submitPolicyGrantResult(boolean granted, final OperationCallback<Void> callback) {
        policyGranted = granted;
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onComplete(null);
                }
            });
        }
    }

    /** The last answer submitted, or null before any. */
    public static Boolean getPolicyGrantResult() {
        return policyGranted;
    }
}
