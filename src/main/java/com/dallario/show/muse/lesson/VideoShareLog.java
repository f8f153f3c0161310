/*
 * Holds one share event for a lesson video as a plain record whose fields match a database table.
 * The constants name that table and its columns, and give the integer codes stored for the share
 * platform. Times are kept as strings exactly as stored. The uploaded flag is a boolean here but
 * goes to and from the table as an integer through isUploadedIntValue and the int overload of
 * setUploaded.
 */
package com.dallario.show.muse.lesson;

public class VideoShareLog {

	
	public static final String TABLE_NAME = "bzShowMuse_video_share_log";
	public static final String COL_RECORD_ID = "id";
	public static final String COL_LOCAL_SHARE_TIME = "local_share_time";
	public static final String COL_CREATION_TIME = "creation_time";
	public static final String COL_LESSON_ID = "lesson_id";
	public static final String COL_USER_ID = "user_id";
	public static final String COL_SHARE_PLATFORM = "share_platform";
	public static final String COL_POST_ID = "post_id";
	public static final String COL_UPLOADED = "uploaded";
	
	/**
	 * Codes stored in the share_platform column; a new instance holds 0, which is
	 * PLATFORM_UNKNOWN.
	 */
	public static final int PLATFORM_UNKNOWN = 0;
	public static final int PLATFORM_FACEBOOK = 1;
	public static final int PLATFORM_WEIBO = 2;
	
	private int mRecordId;
	private int mLessonId;
	
	private String mLocalShareTime;
	private String mCreationTime;
	
	private int mUserId;
	private int mSharePlatform;
	private String mPostId;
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

	public String getLocalShareTime() {
		return mLocalShareTime;
	}

	public void setLocalShareTime(String localShareTime) {
		this.mLocalShareTime = localShareTime;
	}

	public int getUserId() {
		return mUserId;
	}

	public void setUserId(int userId) {
		this.mUserId = userId;
	}

	public int getLessonId() {
		return mLessonId;
	}

	public void setLessonId(int lessonId) {
		this.mLessonId = lessonId;
	}

	public int getSharePlatform() {
		return mSharePlatform;
	}

	public void setSharePlatform(int sharePlatform) {
		this.mSharePlatform = sharePlatform;
	}

	public String getPostId() {
		return mPostId;
	}

	public void setPostId(String postId) {
		mPostId = postId;
	}

	public boolean isUploaded() {
		return mUploaded;
	}
	
	/**
	 * Gives the 1 or 0 form written to the uploaded column.
	 */
	public int isUploadedIntValue() {
		return mUploaded ? 1 : 0;
	}

	public void setUploaded(boolean uploaded) {
		this.mUploaded = uploaded;
	}

	/**
	 * Reads the integer column form: 0 is false and any other value, such as 1 or 2, is true.
	 */
	public void setUploaded(int uploaded) {
		this.mUploaded = (uploaded != 0) ? true : false;
	}
	
}
