package com.dallario.show.muse.utils;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.Toast;

/**
 * Toasts from anywhere with a context. showFor keeps a toast up for a given number of
 * milliseconds, longer than Toast.LENGTH_LONG if asked.
 */
public class ToastUtils {

    public static void show(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showShortToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showFor(Context context, String message, int duration) {
        final Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
        // The toast is shown again every second until the time is up, then taken down.
        new CountDownTimer(duration, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                toast.show();
            }

            @Override
            public void onFinish() {
                toast.cancel();
            }
        }.start();
    }
}
