package com.dallario.show.muse.utils;

/**
 * String checks. Blank means null, empty or only whitespace; empty means null or "".
 */
public class StrKit {

    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }

    public static boolean notBlank(String str) {
        return !isBlank(str);
    }

    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean notEmpty(String str) {
        return !isEmpty(str);
    }
}
