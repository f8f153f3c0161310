/*
 * Stand-in for the maker's utility library com.beyondz.android.library (not published), working
 * replacement: device id, app version and clock helpers, written from their callers.
 */
package com.beyondz.android.library;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.provider.Settings;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

public class BZDevice {

    private static final String PREFS = "bz_device";
    private static final String KEY_DEVICE_ID = "device_id";

    /**
     * The device's Android id; where the device has none, an id made once and kept in this app's
     * preferences.
     */
    public static String getDeviceId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!BZUtils.isNullOrEmptyString(androidId)) {
            return androidId;
        }
        SharedPreferences preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String deviceId = preferences.getString(KEY_DEVICE_ID, null);
        if (BZUtils.isNullOrEmptyString(deviceId)) {
            deviceId = UUID.randomUUID().toString();
            preferences.edit().putString(KEY_DEVICE_ID, deviceId).commit();
        }
        return deviceId;
    }

    /** The app's version name placed into format, e.g. "%s" gives "1.2.0". */
    public static String getAppVersionString(Context context, String format) {
        String versionName;
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = null;
        }
        return String.format(format, versionName == null ? "" : versionName);
    }

    /** The current local time in the given SimpleDateFormat pattern, with ASCII digits. */
    public static String getCurrentTimeStringWithFormat(String format) {
        return new SimpleDateFormat(format, Locale.US).format(new Date());
    }
}
