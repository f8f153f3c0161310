package com.dallario.show.muse.conf;

/**
 * Keys for stored preferences. Changing a value stops reads from finding anything saved under the
 * old key.
 */
public class Constants {

    public static String shareTitleKey = "sharetitle";
    public static String appUrlKey = "appurl";

    // The API base URL is one stored value. Every name below reads and writes it under the same
    // key as appUrlKey.
    public static String HOST_KEY = appUrlKey;
    public static String API_HOST_KEY = appUrlKey;
    public static String API_HOST = appUrlKey;
    public static String KEY_HOST = appUrlKey;
    public static String BASE_URL = appUrlKey;
    public static String KEY_BASE_URL = appUrlKey;
    public static String BASE_URL_KEY = appUrlKey;
    public static String PREFERENCE_URL = appUrlKey;
    public static String API_SERVER = appUrlKey;

}
