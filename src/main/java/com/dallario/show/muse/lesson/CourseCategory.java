/*
 * Holds one course category record, created empty or filled from a JSON object whose keys are the
 * COL_ constants. The JSON constructor reads every field through JSONParser and uses 0 as the
 * default for the integer fields. The active flag is read as an integer and stored as a boolean,
 * and isActiveIntValue turns it back into 0 or 1.
 */
package com.dallario.show.muse.lesson;

import com.dallario.show.muse.main.JSONParser;

import org.json.JSONObject;

public class CourseCategory {
    public static final String TABLE_NAME = "bzShowMuse_category";

    /**
     * The COL_ constants are also the keys the JSON constructor looks up, so renaming one changes
     * which JSON field is read.
     */
    public static final String COL_CREATION_TIME = "creation_time";
    public static final String COL_UPDATE_TIME = "update_time";
    public static final String COL_CATEGORY_ID = "id";
    public static final String COL_NAME = "name";
    public static final String COL_DISPLAY_ORDER = "display_order";
    public static final String COL_ACTIVE = "active";

    private String mCreationTime;
    private String mUpdateTime;
    private int mCategoryId;
    private String mName;
    private int mDisplayOrder;
    private boolean mActive;

    public CourseCategory() {
	super();
    }

    public CourseCategory(JSONObject json) {
	setCreationTime(JSONParser.optString(json, COL_CREATION_TIME));
	setUpdateTime(JSONParser.optString(json, COL_UPDATE_TIME));
	setCategoryId(JSONParser.optInt(json, COL_CATEGORY_ID, 0));
	setName(JSONParser.optString(json, COL_NAME));
	setDisplayOrder(JSONParser.optInt(json, COL_DISPLAY_ORDER, 0));
	// A missing active key gives 0, which maps to false; any nonzero value such as 1, 2 or -1 maps
	// to true.
	setActive(JSONParser.optInt(json, COL_ACTIVE, 0));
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

    public int getCategoryId() {
	return mCategoryId;
    }

    public void setCategoryId(int categoryId) {
	this.mCategoryId = categoryId;
    }

    public String getName() {
	return mName;
    }

    public void setName(String name) {
	this.mName = name;
    }

    public int getDisplayOrder() {
	return mDisplayOrder;
    }

    public void setDisplayOrder(int displayOrder) {
	this.mDisplayOrder = displayOrder;
    }

    public boolean isActive() {
	return mActive;
    }
    
    /**
     * Maps true to 1 and false to 0, so it round-trips with setActive(int) only for the inputs 0
     * and 1.
     */
    public int isActiveIntValue(){
    	return mActive ? 1 : 0;
    }

    public void setActive(boolean active) {
	this.mActive = active;
    }
    
    public void setActive(int active){
    	this.mActive = active == 0 ? false : true;
    }
}
