/*
 * Holds one lesson progress record: record id, lesson id, user id, creation and update time
 * strings, a progress value and a last-play progress value. It is built empty, from a JSON object
 * whose keys are the COL_ constants, or from a Parcel. writeToParcel and readFromParcel move the
 * same seven fields in the same order, which lets the object travel between Android components
 * through CREATOR.
 */
package com.dallario.show.muse.lesson;

import android.os.Parcel;
import android.os.Parcelable;

import com.dallario.show.muse.main.JSONParser;

import org.json.JSONObject;

public class LessonProgress implements Parcelable {

    public static final String TABLE_NAME                   = "bzShowMuse_lesson_progress";

    /**
     * These strings are also the keys the JSON constructor looks up, so renaming one changes which
     * JSON field fills the matching member.
     */
    public static final String COL_CREATION_TIME            = "creation_time";
    public static final String COL_UPDATE_TIME              = "update_time";
    public static final String COL_PROGRESS_ID              = "id";
    public static final String COL_LESSON_ID                = "lesson_id";
    public static final String COL_USER_ID                  = "user_id";
    public static final String COL_PROGRESS                 = "progress";
    public static final String COL_LAST_PLAY_PROGRESS       = "last_play_progress";

    /**
     * A no-arg object returns "" for both times; the parsing constructors replace them with
     * whatever the parser or Parcel hands back.
     */
    private String              mCreationTime               = "";
    private String              mUpdateTime                 = "";
    private int                 mProgressId;
    private int                 mLessonId;
    private int                 mUserId;
    private int                 mProgress;
    private int                 mLastPlayProgress;

    /**
     * Android calls createFromParcel to rebuild an instance; it hands the Parcel to the Parcel
     * constructor, which reads the fields in the order writeToParcel wrote them.
     */
    public static final Parcelable.Creator<LessonProgress>  CREATOR = new Parcelable.Creator<LessonProgress>() {

        @Override
        public LessonProgress createFromParcel(final Parcel in) {
            return new LessonProgress(in);
        }

        @Override
        public LessonProgress[] newArray(final int size) {
            return new LessonProgress[size];
        }

    };

    /**
     * Leaves every int at 0 and both times as empty strings.
     */
    public LessonProgress() {

    }

    public LessonProgress(final Parcel parcel) {
        readFromParcel(parcel);
    }

    /**
     * Each int key that is missing falls back to 0; the last-play value is never read from JSON.
     */
    public LessonProgress(final JSONObject jsonObject) {
        setCreationTime(JSONParser.optString(jsonObject, COL_CREATION_TIME));
        setUpdateTime(JSONParser.optString(jsonObject, COL_UPDATE_TIME));
        setProgressId(JSONParser.optInt(jsonObject, COL_PROGRESS_ID, 0));
        setLessonId(JSONParser.optInt(jsonObject, COL_LESSON_ID, 0));
        setUserId(JSONParser.optInt(jsonObject, COL_USER_ID, 0));
        setProgress(JSONParser.optInt(jsonObject, COL_PROGRESS, 0));
        // Seeded from progress, so for {"progress": 40} both getProgress and getLastPlayProgress
        // return 40 until one is set separately.
        setLastPlayProgress(getProgress());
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

    public int getProgressId() {
        return mProgressId;
    }

    public void setProgressId(int progressId) {
        this.mProgressId = progressId;
    }

    public int getLessonId() {
        return mLessonId;
    }

    public void setLessonId(int lessonId) {
        this.mLessonId = lessonId;
    }

    public int getUserId() {
        return mUserId;
    }

    public void setUserId(int userId) {
        mUserId = userId;
    }

    public int getProgress() {
        return mProgress;
    }

    public void setProgress(int progress) {
        this.mProgress = progress;
    }

    public int getLastPlayProgress() {
        return mLastPlayProgress;
    }

    public void setLastPlayProgress(int lastPlayProgress) {
        this.mLastPlayProgress = lastPlayProgress;
    }

    @Override
    public int describeContents() {
        // 0 means the parcelled data carries no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // Two strings then five ints; readFromParcel must read this exact sequence, or every later
        // value shifts into the wrong field.
        dest.writeString(mCreationTime);
        dest.writeString(mUpdateTime);
        dest.writeInt(mProgressId);
        dest.writeInt(mLessonId);
        dest.writeInt(mUserId);
        dest.writeInt(mProgress);
        dest.writeInt(mLastPlayProgress);
    }

    /**
     * Mirror of writeToParcel: adding, removing or reordering a field here needs the same change
     * there.
     */
    private void readFromParcel(final Parcel in) {
        setCreationTime(in.readString());
        setUpdateTime(in.readString());
        setProgressId(in.readInt());
        setLessonId(in.readInt());
        setUserId(in.readInt());
        setProgress(in.readInt());
        setLastPlayProgress(in.readInt());
    }

}
