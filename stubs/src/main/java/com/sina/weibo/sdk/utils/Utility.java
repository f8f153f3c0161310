/*
 * Stand-in for the Sina Weibo SDK 3.x API (com.sina.weibo.sdk; the served 11.x differs), plain: helpers.
 */
package com.sina.weibo.sdk.utils;

import java.util.UUID;

public class Utility {

    /** A new random identifier for a shared object. */
    public static String generateGUID() {
        return UUID.randomUUID().toString();
    }
}
