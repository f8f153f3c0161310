/*
 * Stand-in for MobSDK (com.mob, not served), plain: takes the user's privacy-policy answer and
 * reports it accepted on the main thread; nothing leaves the device.
 */
package com.mob;

import android.os.Handler;
import android.os.Looper;

public class MobSDK {

    public static void submitPolicyGrantResult(boolean granted, final OperationCallback<Void> callback) {
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onComplete(null);
                }
            });
        }
    }
}
