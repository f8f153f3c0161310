package com.dallario.show.muse.celebrity;

import com.dallario.show.muse.main.JSONParser;

import org.json.JSONObject;

/**
 * One row of the celebrity sequence table, placing a celebrity by its display order. The column
 * constants double as the JSON keys.
 */
public class CelebritySequence {
    public static final String TABLE_NAME = "bzShowMuse_celebrity_sequence";

    public static final String COL_UPDATE_TIME = "update_time";
    public static final String COL_CELEBRITY_ID = "celebrity_id";
    public static final String COL_DISPLAY_ORDER = "display_order";

    private String mUpdateTime;
    private int mCelebrityId;
    private int mDisplayOrder;

    /**
     * An absent celebrity_id or display_order gives 0.
     */
    public CelebritySequence(JSONObject json) {
	setUpdateTime(JSONParser.optString(json, COL_UPDATE_TIME));
	setCelebrityId(JSONParser.optInt(json, COL_CELEBRITY_ID, 0));
	setDisplayOrder(JSONParser.optInt(json, COL_DISPLAY_ORDER, 0));
    }

    public String getUpdateTime() {
	return mUpdateTime;
    }

    public void setUpdateTime(String updateTime) {
	this.mUpdateTime = updateTime;
    }

    public int getCelebrityId() {
	return mCelebrityId;
    }

    public void setCelebrityId(int celebrityId) {
	this.mCelebrityId = celebrityId;
    }

    public int getDisplayOrder() {
	return mDisplayOrder;
    }

    public void setDisplayOrder(int displayOrder) {
	this.mDisplayOrder = displayOrder;
    }
}
