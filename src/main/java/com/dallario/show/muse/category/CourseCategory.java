/*
 * Holds one course category as stored in the bzShowMuse_category table. The column-name constants
 * double as the JSON keys read by the JSON constructor. The three flags are kept as booleans but
 * can be set from, and read back as, 0/1 integers. That lets rows and JSON that store flags as
 * numbers map straight onto the object.
 */
package com.dallario.show.muse.category;

import com.dallario.show.muse.main.JSONParser;

import org.json.JSONObject;

public class CourseCategory {

    // Table
    public static final String TABLE_NAME = "bzShowMuse_category";

    // Columns
    public static final String COL_CREATION_TIME = "creation_time";
    public static final String COL_UPDATE_TIME = "update_time";
    public static final String COL_CATEGORY_ID = "id";
    public static final String COL_NAME = "name";
    public static final String COL_DISPLAY_ORDER = "display_order";
    public static final String COL_ACTIVE = "active";
    public static final String COL_COMING_SOON = "coming_soon";
    public static final String COL_COMING_SOON_TXT = "coming_soon_words";
    public static final String COL_NEW_VIDEO = "new_videos";

    private String mCreationTime;
    private String mUpdateTime;
    private int mCategoryId;
    private String mName;
    private int mDisplayOrder;
    private boolean mActive;
    private boolean mComingSoon;
    private String mComingSoonTxt;
    private boolean mNewVideo;

    /**
     * Strings start as "" rather than null, so getters on a default-built category never return
     * null; the id and display order start at 0 and all flags at false.
     */
    public CourseCategory() {
        mCreationTime = "";
        mUpdateTime = "";
        mCategoryId = 0;
        mName = "";
        mDisplayOrder = 0;
        mActive = false;
        mComingSoon = false;
        mComingSoonTxt = "";
        mNewVideo = false;
    }

    /**
     * Reads every field through JSONParser, using the column constants as keys; a missing id or
     * display order falls back to 0. The four flags are read as ints with a default of 0 (false)
     * and go through the int setters, so a value such as 2 becomes true.
     */
    public CourseCategory(JSONObject jsonObject) {
        setCreationTime(JSONParser.optString(jsonObject, COL_CREATION_TIME));
        setUpdateTime(JSONParser.optString(jsonObject, COL_UPDATE_TIME));
        setCategoryId(JSONParser.optInt(jsonObject, COL_CATEGORY_ID, 0));
        setName(JSONParser.optString(jsonObject, COL_NAME));
        setDisplayOrder(JSONParser.optInt(jsonObject, COL_DISPLAY_ORDER, 0));
        setActive(JSONParser.optInt(jsonObject, COL_ACTIVE, 0));
        setComingSoon(JSONParser.optInt(jsonObject, COL_COMING_SOON, 0));
        setComingSoonTxt(JSONParser.optString(jsonObject, COL_COMING_SOON_TXT));
        setNewVideo(JSONParser.optInt(jsonObject, COL_NEW_VIDEO, 0));
    }

    public String getCreationTime() {
        return mCreationTime;
    }

    public void setCreationTime(String creationTime) {
        mCreationTime = creationTime;
    }

    public String getUpdateTime() {
        return mUpdateTime;
    }

    public void setUpdateTime(String updateTime) {
        mUpdateTime = updateTime;
    }

    public int getCategoryId() {
        return mCategoryId;
    }

    public void setCategoryId(int categoryId) {
        mCategoryId = categoryId;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public int getDisplayOrder() {
        return mDisplayOrder;
    }

    public void setDisplayOrder(int displayOrder) {
        mDisplayOrder = displayOrder;
    }

    public boolean isActive() {
        return mActive;
    }

    /**
     * Turns the flag back into the numeric form the int setter accepts. The round trip is not
     * exact: setActive(2) followed by this returns 1.
     */
    public int isActiveIntValue() {
        return mActive ? 1 : 0;
    }

    public void setActive(boolean active) {
        mActive = active;
    }

    /**
     * Any nonzero value counts as active, including negatives such as -1; only 0 gives false.
     */
    public void setActive(int active) {
        mActive = (active != 0);
    }

    public int isComingSoonIntValue() {
        return mComingSoon ? 1 : 0;
    }

    public boolean isComingSoon() {
        return mComingSoon;
    }

    /**
     * The parameter has the field's name, so "this." is needed to assign the field rather than the
     * parameter.
     */
    public void setComingSoon(boolean mComingSoon) {
        this.mComingSoon = mComingSoon;
    }

    public void setComingSoon(int comingSoon) {
        mComingSoon = (comingSoon != 0);
    }

    public String getComingSoonTxt() {
        return mComingSoonTxt;
    }

    public void setComingSoonTxt(String comingSoonTxt) {
        this.mComingSoonTxt = comingSoonTxt;
    }

    public boolean isNewVideo() {
        return mNewVideo;
    }

    public void setNewVideo(boolean mHasNewVideos) {
        this.mNewVideo = mHasNewVideos;
    }

    /**
     * Same rule as the other int setters: 0 is false and anything else is true.
     */
    public void setNewVideo(int newVideo) {
        mNewVideo = (newVideo != 0);
    }

    public int hasNewVideoIntValue() {
        return mNewVideo ? 1 : 0;
    }
}
