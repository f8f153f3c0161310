package com.dallario.show.muse.utils;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Text helpers for counts, sizes and images.
 */
public class StringUtils {

    /**
     * JPEG of the bitmap as one line of Base64.
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * Short form of a count: 999 stays "999", 1500 gives "1.5K", 2000000 gives "2M".
     */
    public static String formatCount(int count) {
        if (count < 1000) {
            return String.valueOf(count);
        }
        if (count < 1000000) {
            return trimZero(count / 1000.0) + "K";
        }
        return trimZero(count / 1000000.0) + "M";
    }

    private static String trimZero(double value) {
        String text = String.format(Locale.US, "%.1f", Math.floor(value * 10) / 10);
        return text.endsWith(".0") ? text.substring(0, text.length() - 2) : text;
    }

    /**
     * The first number in the text, e.g. "12.30" from "12.30GB"; "0" when there is none.
     */
    public static String extractFirstNumber(String text) {
        Matcher matcher = Pattern.compile("\\d+(\\.\\d+)?").matcher(text);
        return matcher.find() ? matcher.group() : "0";
    }
}
