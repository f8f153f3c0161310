package com.dallario.show.muse.utils;

import android.content.Context;

import com.dallario.show.muse.R;
import com.dallario.show.muse.view.DialogCreator;

/**
 * Guards for taps: repeated taps within a short time are refused, and actions that need an
 * account ask a guest to log in first.
 */
public class ClickUtils {

    private static final long MIN_CLICK_INTERVAL = 500;

    private static long lastDoubleClickTime;
    private static long lastClickTime;

    /**
     * True when this tap comes within the interval of the previous one.
     */
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        boolean fast = time - lastDoubleClickTime < MIN_CLICK_INTERVAL;
        lastDoubleClickTime = time;
        return fast;
    }

    public static boolean isFastClick() {
        long time = System.currentTimeMillis();
        boolean fast = time - lastClickTime < MIN_CLICK_INTERVAL;
        lastClickTime = time;
        return fast;
    }

    /**
     * False for a fast repeat, and false with a toast when there is no network.
     */
    public static boolean isValidClick(Context context) {
        if (isFastClick()) {
            return false;
        }
        if (!ApkUtils.isNetworkConnected()) {
            ToastUtils.showShortToast(context, context.getString(R.string.network_error));
            return false;
        }
        return true;
    }

    /**
     * True for a logged-in user. A guest gets the login dialog and false.
     */
    public static boolean checkLogin(Context context) {
        if (PreferenceUtils.getBoolean(context, "guest")) {
            DialogCreator.showLoginDialog(context);
            return false;
        }
        return true;
    }

    /**
     * Like checkLogin, but when the server lets guests act as users (guestAsUser) everyone passes.
     */
    public static boolean checkAccount(Context context, boolean guestAsUser) {
        if (guestAsUser) {
            return true;
        }
        return checkLogin(context);
    }
}
