/*
 * Holds one saved search keyword for a user: its record id, creation time and an uploaded flag,
 * plus the table and column names under which such records are stored. The flag can be read and
 * written either as a boolean or as an int 0/1.
 */
package com.dallario.show.muse.lesson;

public class LessonSearch {
    public static final String TABLE_NAME = "bzShowMuse_lesson_search";

    public static final String COL_RECORD_ID = "id";
    public static final String COL_USER_ID = "user_id";
    public static final String COL_SEARCH_KEYWORD = "search_keyword";
    public static final String COL_CREATION_TIME = "creation_time";
    public static final String COL_UPLOADED = "uploaded";

    private int mRecordId;
    private int mUserId;
    private String mSearchKeyword;
    private String mCreationTime;

    private boolean mUploaded;

    public String getCreationTime() {
        return mCreationTime;
    }

    public void setCreationTime(String creationTime) {
        this.mCreationTime = creationTime;
    }

    public int getRecordId() {
        return mRecordId;
    }

    public void setRecordId(int recordId) {
        this.mRecordId = recordId;
    }

    public int getUserId() {
        return mUserId;
    }

    public void setUserId(int userId) {
        this.mUserId = userId;
    }

    public String getSearchKeyword() {
        return mSearchKeyword;
    }

    public void setSearchKeyword(String searchKeyword) {
        this.mSearchKeyword = searchKeyword;
    }

    public boolean isUploaded() {
        return mUploaded;
    }

    /**
     * Gives 1 or 0 for integer storage of the flag.
     */
    public int isUploadedIntValue() {
        return mUploaded ? 1 : 0;
    }

    public void setUploaded(boolean uploaded) {
        this.mUploaded = uploaded;
    }

    /**
     * Any non-zero value counts as uploaded, so 2 gives true and only 0 gives false.
     */
    public void setUploaded(int uploaded) {
        this.mUploaded = uploaded != 0;
    }

}
