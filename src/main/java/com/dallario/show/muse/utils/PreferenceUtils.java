/*
 * Reads and writes single values in one private preference file, opened anew from the given
 * context on each call. Writes go through apply(), so a read made right after a write already sees
 * the new value in memory while the disk write finishes in the background. Getters and putters
 * share keys only by name, so each key has to be read with the same type it was stored with.
 */
package com.dallario.show.muse.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static access to the app's stored settings, all kept in one private preference file. Missing
 * keys read as null, false or 0.
 */
public class PreferenceUtils {

    /**
     * Every method uses this one file; a different name here would leave values stored earlier out
     * of reach.
     */
    private static final String PREFERENCE_NAME = "config";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public static void putString(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key) {
        return getPreferences(context).getString(key, null);
    }

    /**
     * Gives the same result as getString, including null for a missing key.
     */
    public static String getString2(Context context, String key) {
        return getString(context, key);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key) {
        return getBoolean(context, key, false);
    }

    /**
     * A missing key gives defValue, but a key stored under another type makes SharedPreferences
     * throw ClassCastException.
     */
    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getPreferences(context).getBoolean(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        getPreferences(context).edit().putInt(key, value).apply();
    }

    public static int getInt(Context context, String key) {
        return getPreferences(context).getInt(key, 0);
    }

    public static int getInt2(Context context, String key) {
        return getInt(context, key);
    }

    /**
     * The value stored under key whatever its type, or null.
     */
    public static Object getPreference(Context context, String key) {
        // Reads from the map of all entries, so no type is checked here and the caller has to
        // cast.
        return getPreferences(context).getAll().get(key);
    }
}
