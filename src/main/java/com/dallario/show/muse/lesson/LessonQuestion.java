/*
 * Holds one lesson question: its id, lesson id, a question file string, a float time and an active
 * flag, plus a local answered flag. The JSON constructor reads all but the answered flag from keys
 * named by the COL_ constants. The active flag arrives as an integer and is stored as a boolean,
 * and isActiveIntValue turns it back into 1 or 0. mAnswered never comes from JSON and changes only
 * through setAnswered.
 */
package com.dallario.show.muse.lesson;

import com.dallario.show.muse.main.JSONParser;

import org.json.JSONObject;

public class LessonQuestion {

    public static final String  TABLE_NAME          = "bzShowMuse_lesson_question";

    public static final String  COL_CREATION_TIME   = "creation_time";
    public static final String  COL_UPDATE_TIME     = "update_time";
    public static final String  COL_QUESTION_ID     = "id";
    public static final String  COL_LESSON_ID       = "lesson_id";
    public static final String  COL_QUESTION_FILE   = "question_file";
    public static final String  COL_TIME            = "time";
    public static final String  COL_ACTIVE          = "active";

    private String              mCreationTime       = "";
    private String              mUpdateTime         = "";
    private int                 mQuestionId;
    private int                 mLessonId;
    private String              mQuestionFile       = "";
    /**
     * Stored as a float, so the JSON double is narrowed and can lose precision.
     */
    private float               mTime;
    private boolean             mActive;
    /**
     * Not among the COL_ keys and starts false, so only setAnswered changes it.
     */
    private boolean             mAnswered           = false;

    public LessonQuestion() {

    }

    /**
     * A missing numeric key becomes 0, so a question without "active" is inactive and one without
     * "time" has time 0.
     */
    public LessonQuestion(final JSONObject jsonObject) {
        setCreationTime(JSONParser.optString(jsonObject, COL_CREATION_TIME));
        setUpdateTime(JSONParser.optString(jsonObject, COL_UPDATE_TIME));
        setQuestionId(JSONParser.optInt(jsonObject, COL_QUESTION_ID, 0));
        setLessonId(JSONParser.optInt(jsonObject, COL_LESSON_ID, 0));
        setQuestionFile(JSONParser.optString(jsonObject, COL_QUESTION_FILE));
        // optDouble returns a double and the cast narrows it to match the float field.
        setTime((float) JSONParser.optDouble(jsonObject, COL_TIME, 0));
        // Chooses the int overload, which treats any nonzero value as active.
        setActive(JSONParser.optInt(jsonObject, COL_ACTIVE, 0));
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

    public int getQuestionId() {
        return mQuestionId;
    }

    public void setQuestionId(int questionId) {
        this.mQuestionId = questionId;
    }

    public int getLessonId() {
        return mLessonId;
    }

    public void setLessonId(int lessonId) {
        this.mLessonId = lessonId;
    }

    public String getQuestionFile() {
        return mQuestionFile;
    }

    public void setQuestionFile(String questionFile) {
        this.mQuestionFile = questionFile;
    }

    public float getTime() {
        return mTime;
    }

    public void setTime(float time) {
        this.mTime = time;
    }

    public boolean isActive() {
        return mActive;
    }
    
    /**
     * Maps the flag back to 1 or 0, so an incoming 2 reads back as 1.
     */
    public int isActiveIntValue() {
        return mActive ? 1 : 0;
    }

    public void setActive(boolean active) {
        mActive = active;
    }

    /**
     * Any nonzero value counts as active: 0 gives false, while 1 or -1 give true.
     */
    public void setActive(int active) {
        mActive = active != 0;
    }

    public boolean isAnswered() {
        return mAnswered;
    }

    public void setAnswered(boolean answered) {
        mAnswered = answered;
    }

}
