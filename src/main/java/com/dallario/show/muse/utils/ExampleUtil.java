package com.dallario.show.muse.utils;

/**
 * Checks on push message fields.
 */
public class ExampleUtil {

    /**
     * True for null, "" and text of only whitespace.
     */
    public static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }
}
