/*
 * Stand-in for the maker's utility library com.beyondz.android.library (not published), working
 * replacement: string, path and screen-unit helpers, written from their callers.
 */
package com.beyondz.android.library;

import android.content.Context;
import android.util.DisplayMetrics;

public class BZUtils {

    public static boolean isNullOrEmptyString(String value) {
        return value == null || value.length() == 0;
    }

    /** Joins a path and a component with exactly one "/" between them. */
    public static String stringByAppendingPathComponent(String path, String component) {
        if (isNullOrEmptyString(path)) {
            return component;
        }
        if (isNullOrEmptyString(component)) {
            return path;
        }
        boolean endsWithSlash = path.endsWith("/");
        boolean startsWithSlash = component.startsWith("/");
        if (endsWithSlash && startsWithSlash) {
            return path + component.substring(1);
        }
        if (endsWithSlash || startsWithSlash) {
            return path + component;
        }
        return path + "/" + component;
    }

    /** Density-independent pixels to screen pixels on this device. */
    public static float convertDpToPixel(float dp, Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return dp * (metrics.densityDpi / 160f);
    }
}
