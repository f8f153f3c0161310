/*
 * Describes one row of a download-log table: constants for the table and column names, and a bean
 * with getters and setters for each column. The uploaded flag is held as a boolean and converted
 * to and from an int through isUploadedIntValue and the int overload of setUploaded.
 */
package com.dallario.show.muse.lesson;

public class VideoDownloadLog {

	public static final String TABLE_NAME = "bzShowMuse_video_download_log";

	public static final String COL_RECORD_ID = "id";
	public static final String COL_USER_ID = "user_id";
	public static final String COL_LESSON_ID = "lesson_id";
	public static final String COL_CREATION_TIME = "creation_time";
	public static final String COL_LOCAL_START_TIME = "local_start_time";
	public static final String COL_LOCAL_END_TIME = "local_end_time";
	public static final String COL_UPLOADED = "uploaded";

	private int mRecordId;
	private int mLessonId;
	private int mUserId;
	/**
	 * Unlike VideoPlayLog, the time fields start as null until a setter assigns them.
	 */
	private String mCreationTime;
	private String mLocalStartTime;
	private String mLocalEndTime;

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
		this.mUserId = userId;
	}

	public String getLocalStartTime() {
		return mLocalStartTime;
	}

	public void setLocalStartTime(String localStartTime) {
		this.mLocalStartTime = localStartTime;
	}

	public String getLocalEndTime() {
		return mLocalEndTime;
	}

	public void setLocalEndTime(String localEndTime) {
		this.mLocalEndTime = localEndTime;
	}

	public boolean isUploaded() {
		return mUploaded;
	}

	/**
	 * Gives 1 for uploaded and 0 otherwise, the int form that matches the int setter below.
	 */
	public int isUploadedIntValue() {
		return mUploaded ? 1 : 0;
	}

	public void setUploaded(boolean uploaded) {
		this.mUploaded = uploaded;
	}

	/**
	 * Any nonzero value counts as uploaded, so 1, 2 and -1 all give true and only 0 gives false.
	 */
	public void setUploaded(int uploaded) {
		this.mUploaded = uploaded == 0 ? false : true;
	}
}
