/*
 * Holds one key/value preference row and its creation and update times, all as strings. It can be
 * built empty or from a JSON object whose field names are the COL_ column constants.
 */
package com.dallario.show.muse.main;

import org.json.JSONObject;

public class AppPreference {
    // Database Mapping.
    public static final String TABLE_NAME = "bzShowMuse_app_preference";

    public static final String COL_CREATION_TIME = "creation_time";
    public static final String COL_UPDATE_TIME = "update_time";
    public static final String COL_KEY = "key";
    public static final String COL_VALUE = "value";

    private String mCreationTime;
    private String mUpdateTime;
    private String mKey;
    private String mValue;

    /**
     * Fields start as empty strings, not null, so getters on a fresh instance return "".
     */
    public AppPreference(){
        mCreationTime = "";
        mUpdateTime = "";
        mKey = "";
        mValue = "";
    }

    /**
     * Fills each field through JSONParser.optString, keyed by the matching column name, so
     * renaming a COL_ constant changes both the table mapping and the JSON mapping.
     */
    public AppPreference(JSONObject item){
        setCreationTime(JSONParser.optString(item, COL_CREATION_TIME));
        setUpdateTime(JSONParser.optString(item, COL_UPDATE_TIME));
        setKey(JSONParser.optString(item, COL_KEY));
        setValue(JSONParser.optString(item, COL_VALUE));
    }

    public String getCreationTime() {
        return mCreationTime;
    }

    public void setCreationTime(String creationTime) {
        this.mCreationTime = creationTime;
    }

    public String getUpdateTime() {
        return mUpdateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.mUpdateTime = updateTime;
    }

    public String getKey() {
        return mKey;
    }

    public void setKey(String key) {
        this.mKey = key;
    }

    public String getValue() {
        return mValue;
    }

    public void setValue(String value) {
        this.mValue = value;
    }
}
