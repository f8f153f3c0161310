/*
 * Holds a lesson id with its display order and update time. It is built empty or from a JSON
 * object whose keys are the same strings as the column names.
 */
package com.dallario.show.muse.lesson;

import com.dallario.show.muse.main.JSONParser;

import org.json.JSONObject;

public class LessonSequence {

    public static final String TABLE_NAME = "bzShowMuse_lesson_sequence";

    public static final String COL_UPDATE_TIME = "update_time";
    public static final String COL_LESSON_ID = "lesson_id";
    public static final String COL_DISPLAY_ORDER = "display_order";

    private String mUpdateTime;
    private int mLessonId;
    private int mDisplayOrder;

    public LessonSequence() {}
    
    /**
     * A missing lesson_id or display_order key gives 0 for that field.
     */
    public LessonSequence(JSONObject jsonObject) {
        setUpdateTime(JSONParser.optString(jsonObject, COL_UPDATE_TIME));
        setLessonId(JSONParser.optInt(jsonObject, COL_LESSON_ID, 0));
        setDisplayOrder(JSONParser.optInt(jsonObject, COL_DISPLAY_ORDER, 0));
    }

    public String getUpdateTime() {
        return mUpdateTime;
    }

    public void setUpdateTime(String updateTime) {
        mUpdateTime = updateTime;
    }

    public int getLessonId() {
        return mLessonId;
    }

    public void setLessonId(int lessonId) {
        mLessonId = lessonId;
    }

    public int getDisplayOrder() {
        return mDisplayOrder;
    }

    public void setDisplayOrder(int displayOrder) {
        mDisplayOrder = displayOrder;
    }

}
