/*
 * Holds the summary of one category: name, newest lesson, video counts, last update time and a
 * coming-soon flag with its text. It only stores values. The COL_ constants name view columns and
 * the KEY_ constants name input keys; for category_id, lesson_id and update_time both give the
 * same string.
 */
package com.dallario.show.muse.lesson;

import android.util.Log;

public class CategorySummary {
	// Table and view names
	public final static String VIEW_NAME = "bzShowMuse_category_summary_view";
	
	// Table column names
	public final static String COL_TITLE = "title";
	public final static String COL_CREATION_TIME = "creation_time";
	public final static String COL_UPDATE_TIME = "update_time";
	public final static String COL_ACTIVE = "active";
	
	// The fields added
	public final static String COL_CATEGORY_ID = "category_id";
	public final static String COL_CATEGORY_NAME = "category_name";
	public final static String COL_LESSON_ID = "lesson_id";
	public final static String COL_COURSE_ID = "course_id";
	public final static String COL_COURSE_TITLE = "course_title";
	/**
	 * Camel-case, unlike the other column names, and distinct from KEY_NEW_VIDEO_COUNT, so the two
	 * sets of names spell the new-video field differently.
	 */
	public final static String COL_NEW_VIDEO = "newVideo";

	// API keys
	public final static String KEY_CATEGORY_ID = "category_id";
	public final static String KEY_NAME = "name";
	public final static String KEY_LESSON_ID = "lesson_id";
	public final static String KEY_COUNT = "count";
	public final static String KEY_UPDATE_TIME = "update_time";
	public final static String KEY_NEW_VIDEO_COUNT = "new_video_count";
	public final static String KEY_COMING_SOON_TXT = "coming_soon_words";
	public final static String KEY_COMING_SOON = "coming_soon";

	
	
	// Fields
	private int mId = 0;
	/**
	 * Defaults give an empty summary: id, counts and latest lesson 0, strings empty and coming
	 * soon false.
	 */
	private String mName = "";
	private int mLatestLessonId = 0;
	private int mVideoCount = 0;
	private int mNewVideoCount = 0;
	private String mLastUpdateTime = "";
	private boolean mComingSoon = false ;
	private String mComingSoonTxt = "";
	
	public CategorySummary() {
	}

	public int getId() {
		return mId;
	}

	public void setId(int id) {
		this.mId = id;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		this.mName = name;
	}

	public int getLatestLessonId() {
		// Logs the id at verbose level on every read, so calling this in a loop writes one log
		// line per call.
		Log.v("category summary","last lesson id"+mLatestLessonId);
		return mLatestLessonId;
	}

	public void setLatestLessonId(int latestLessonId) {
		this.mLatestLessonId = latestLessonId;
	}

	public int getVideoCount() {
		return mVideoCount;
	}

	public void setVideoCount(int videoCount) {
		this.mVideoCount = videoCount;
	}

	public String getLastUpdateTime() {
		return mLastUpdateTime;
	}

	public void setLastUpdateTime(String lastUpdateTime) {
		this.mLastUpdateTime = lastUpdateTime;
	}

	/**
	 * 1 for coming soon, 0 otherwise; pairs with setmComingSoon(int) for round-tripping through an
	 * int.
	 */
	public int ismComingSoonIntValue() {
		return this.mComingSoon ? 1 : 0;
	}

	
	public boolean ismComingSoon() {
		return mComingSoon;
	}

	public void setmComingSoon(boolean mComingSoon) {
		this.mComingSoon = mComingSoon;
	}

	/**
	 * Only 0 maps to false, so 2 or -1 both mark the category as coming soon.
	 */
	public void setmComingSoon(int mComingSoon) {
		this.mComingSoon = (mComingSoon == 0) ? false : true;
	}
	
	public String getmComingSoonTxt() {
		return mComingSoonTxt;
	}

	public void setmComingSoonTxt(String mComingSoonTxt) {
		this.mComingSoonTxt = mComingSoonTxt;
	}

	public int getNewVideoCount() {
		return mNewVideoCount;
	}

	public void setNewVideoCount(int mNewVideoCount) {
		this.mNewVideoCount = mNewVideoCount;
	}

	
	
}
