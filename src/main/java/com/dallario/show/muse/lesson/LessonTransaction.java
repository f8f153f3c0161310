/*
 * Models one row of the lesson transaction table: creation and update times kept as strings, plus
 * integer transaction, lesson and user ids and a cost. The column constants double as JSON keys
 * for the parsing constructor, which reads each field through JSONParser's optional getters. The
 * no-argument constructor starts every field at an empty string or zero.
 */
package com.dallario.show.muse.lesson;

import com.dallario.show.muse.main.JSONParser;

import org.json.JSONObject;

/*
 * The object class for the bzShowMuse_lesson_transaction table
 */
public class LessonTransaction {

    /**
     * Table name whose columns the COL_ constants below name.
     */
    public static final String TABLE_NAME = "bzShowMuse_lesson_transaction";

    // Table columns
    public static final String COL_CREATION_TIME = "creation_time";
    public static final String COL_UPDATE_TIME = "update_time";
    public static final String COL_TRANSACTION_ID = "id";
    public static final String COL_LESSON_ID = "lesson_id";
    public static final String COL_USER_ID = "user_id";
    public static final String COL_COST = "cost";

    // Members
    private String mCreationTime;
    private String mUpdateTime;
    private int mTransactionId;
    private int mLessonId;
    private int mUserId;
    private int mCost;

    /**
     * Constructor for an empty object.
     */
    public LessonTransaction() {
        // The zeros match the integer default the JSON constructor passes, so both constructors
        // leave an unset number at 0.
        mCreationTime = "";
        mUpdateTime = "";
        mTransactionId = 0;
        mLessonId = 0;
        mUserId = 0;
        mCost = 0;
    }

    /**
     * Constructor for initializing with contents of a database row.
     *
     * @param jsonObject
     */
    public LessonTransaction(JSONObject jsonObject) {

        // Parse columns
        // String values
        mCreationTime = JSONParser.optString(jsonObject, COL_CREATION_TIME);
        // Times are kept as the strings JSONParser returns, with no date parsing.
        mUpdateTime = JSONParser.optString(jsonObject, COL_UPDATE_TIME);

        // Integer values
        mTransactionId = JSONParser.optInt(jsonObject, COL_TRANSACTION_ID, 0);
        mLessonId = JSONParser.optInt(jsonObject, COL_LESSON_ID, 0);
        mUserId = JSONParser.optInt(jsonObject, COL_USER_ID, 0);
        mCost = JSONParser.optInt(jsonObject, COL_COST, 0);
    }

    /*
     * Getters/Setters
     */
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

    public int getTransactionId() {
        return mTransactionId;
    }

    public void setTransactionId(int id) {
        mTransactionId = id;
    }

    public int getLessonId() {
        return mLessonId;
    }

    public void setLessonId(int lesson_id) {
        mLessonId = lesson_id;
    }

    public int getUserId() {
        return mUserId;
    }

    public void setUserId(int userId) {
        mUserId = userId;
    }

    public int getCost() { return mCost; }

    public void setCost(int cost) { mCost = cost; }

}
