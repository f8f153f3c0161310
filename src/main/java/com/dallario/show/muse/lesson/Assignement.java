/*
 * Describes an assignment as a mutable bean keyed by the same table and column strings that
 * Assignment uses, but keeps its type as a raw int instead of an enum. Nothing here checks that
 * int against the TYPE_ constants, so any value passed to setType is stored as given.
 */
package com.dallario.show.muse.lesson;

public class Assignement {
	public final static String TABLE_NAME = "bzShowMuse_assignment";
	public final static String COL_ASSIGNMENT_ID = "id";
	public final static String COL_LESSON_ID = "lesson_id";
	public final static String COL_REQUIREMENT = "requirement";
	public final static String COL_TYPE = "type";
	public final static String COL_CREATION_TIME = "creation_time";
	public final static String COL_UPDATE_TIME = "update_time";
	public final static String COL_ACTIVE = "active";
	
	/**
	 * Type codes run 0, 1, 2, 4, so 3 has no named constant in this class.
	 */
	public final static int TYPE_UNDEFINE = 0;
	public final static int TYPE_IMAGE = 1;
	public final static int TYPE_AUDIO = 2;
	public final static int TYPE_VIDEO = 4;
	public final static String COL_RESUBMIT_DAY = "resubmit_day";

	private int mAssignmentId;
	private int mLessonId;
	private String mRequirement = "";
	private int mType;
	private int mResubmitDay;
	private boolean mActive;
	/**
	 * Both time strings start empty and are stored as text with no parsing or format check.
	 */
	private String mCreationTime = "";
	private String mUpdateTime = "";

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

	public int getAssignmentId() {
		return mAssignmentId;
	}

	public void setAssignmentId(int assignmentId) {
		this.mAssignmentId = assignmentId;
	}

	public int getLessonId() {
		return mLessonId;
	}

	public void setLessonId(int lessonId) {
		this.mLessonId = lessonId;
	}

	public String getRequirement() {
		return mRequirement;
	}

	public void setRequirement(String requirement) {
		this.mRequirement = requirement;
	}

	public int getType() {
		return mType;
	}

	public void setType(int type) {
		this.mType = type;
	}

	public int getResubmitDay() {
		return mResubmitDay;
	}

	public void setResubmitDay(int resubmitDay) {
		this.mResubmitDay = resubmitDay;
	}

	public boolean isActive() {
		return mActive;
	}

	public int isActiveIntValue() {
		return this.mActive ? 1 : 0;
	}

	public void setActive(boolean active) {
		this.mActive = active;
	}

	/**
	 * Only 0 maps to false; 1, 2 or -1 all make isActive true, and isActiveIntValue then reports 1
	 * whatever the original number was.
	 */
	public void setActive(int active) {
		this.mActive = (active == 0) ? false : true;
	}
}
