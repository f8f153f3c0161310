package com.dallario.show.muse.conf;

/**
 * Keys for stored preferences. Changing a value stops reads from finding anything saved under the
 * old key.
 */
public class Constants {

    public static String shareTitleKey = "sharetitle";
    public static String appUrlKey = "appurl";

}
