/*
 * Holds one recorded celebrity search keyword for a user, along with the table and column names
 * used to store it. The uploaded flag is kept as a boolean and converted to and from 0/1 integers
 * through isUploadedIntValue and the int overload of setUploaded.
 */
package com.dallario.show.muse.celebrity;

public class CelebritySearch {

    /**
     * Table and column names for storing these records; each COL_ constant pairs with one field
     * below.
     */
    public static final String TABLE_NAME = "bzShowMuse_celebrity_search";
    public static final String COL_RECORD_ID = "id";
    public static final String COL_USER_ID = "user_id";
    public static final String COL_SEARCH_KEYWORD = "search_keyword";
    public static final String COL_UPLOADED = "uploaded";
    public static final String COL_CREATION_TIME = "creation_time";



    private int mRecordId;
    private int mUserId;
    private String mSearchKeyword;
    private boolean mUploaded;
    private String mCreationTime;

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
     * Gives 1 for uploaded and 0 otherwise, for storage in an integer column.
     */
    public int isUploadedIntValue() {
        int isUploadedInt = 0;

        if(mUploaded==true){
            isUploadedInt=1;
        }

        return isUploadedInt;
    }
    public void setUploaded(boolean uploaded) {
        this.mUploaded = uploaded;
    }

    //method overload
    public void setUploaded(int uploaded) {
        boolean isUploaded = false;

        // Any non-zero value counts as uploaded; for example, 2 becomes true and 0 becomes false.
        if(uploaded != 0){
            isUploaded = true;
        }

        this.mUploaded = isUploaded;
    }


}
