/*
 * Plain holder for one saved playback position: which user marked which lesson, at what time
 * within it, and when. The constants name the bookmark table and its columns. Having no parsing or
 * parcel code, it is filled only through its setters.
 */
package com.dallario.show.muse.lesson;

public class LessonBookmark {
    
    public static final String TABLE_NAME = "bzShowMuse_lesson_bookmark";
    public static final String COL_BOOKMARK_ID = "id";
    public static final String COL_CREATION_TIME = "creation_time";
    public static final String COL_USER_ID = "user_id";
    public static final String COL_LESSON_ID = "lesson_id";
    public static final String COL_TIME = "time";
    
    private int mBookmarkId;
    private int mUserId;
    private int mLessonId;
    /**
     * Position within the lesson, held as a float like Lesson's video duration.
     */
    private float mTime;
    private String mCreationTime;
    
    /**
     * Only the creation time gets a non-null default; the ids and the time start at 0.
     */
    public LessonBookmark() {
	this.mCreationTime = "";
    }
    
    public String getCreationTime() {
	return mCreationTime;
    }
    public void setCreationTime(String mCreationTime) {
	this.mCreationTime = mCreationTime;
    }
    public int getBookmarkId() {
	return mBookmarkId;
    }
    public void setBookmarkId(int mBookmarkId) {
	this.mBookmarkId = mBookmarkId;
    }
    public int getUserId() {
	return mUserId;
    }
    public void setUserId(int mUserId) {
	this.mUserId = mUserId;
    }
    public int getLessonId() {
	return mLessonId;
    }
    public void setLessonId(int mLessonId) {
	this.mLessonId = mLessonId;
    }
    public float getTime() {
	return mTime;
    }
    public void setTime(float mTime) {
	this.mTime = mTime;
    }
}
