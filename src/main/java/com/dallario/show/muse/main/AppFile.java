package com.dallario.show.muse.main;

import org.json.JSONObject;

/**
 * One file named by the app update answer: the key it is stored under on the device, the URL (or
 * path on the API host) it is downloaded from, and its update time. A file is fetched again when
 * its update time changes.
 */
public class AppFile {

    public static final String COL_CREATION_TIME = "creation_time";
    public static final String COL_UPDATE_TIME = "update_time";
    public static final String COL_KEY = "key";
    public static final String COL_VALUE = "value";

    private String mCreationTime;
    private String mUpdateTime;
    private String mKey;
    private String mValue;

    /**
     * Every field starts as an empty string, as in AppPreference.
     */
    public AppFile(JSONObject item) {
        mCreationTime = JSONParser.optString(item, COL_CREATION_TIME, "");
        mUpdateTime = JSONParser.optString(item, COL_UPDATE_TIME, "");
        mKey = JSONParser.optString(item, COL_KEY, "");
        mValue = JSONParser.optString(item, COL_VALUE, "");
    }

    public String getCreationTime() {
        return mCreationTime;
    }

    public String getUpdateTime() {
        return mUpdateTime;
    }

    public String getKey() {
        return mKey;
    }

    public String getValue() {
        return mValue;
    }
}
