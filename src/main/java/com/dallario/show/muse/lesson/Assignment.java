/*
 * Models an assignment and can fill itself from a JSON object, reading each column name as a key
 * and routing every value through the matching setter. The int type is turned into an
 * AssignmentType by position, and the int active flag into a boolean. The constructor and the int
 * setters therefore share one conversion path.
 */
package com.dallario.show.muse.lesson;

import com.dallario.show.muse.main.JSONParser;

import org.json.JSONObject;

public class Assignment {
	public final static String TABLE_NAME = "bzShowMuse_assignment";
	public final static String COL_ASSIGNMENT_ID = "id";
	public final static String COL_LESSON_ID = "lesson_id";
	public final static String COL_REQUIREMENT = "requirement";
	public final static String COL_TYPE = "type";
	public final static String COL_RESUBMIT_DAY = "resubmit_day";
	public final static String COL_CREATION_TIME = "creation_time";
	public final static String COL_UPDATE_TIME = "update_time";
	public final static String COL_ACTIVE = "active";
	
	/**
	 * Each constant's value equals its ordinal (0 to 3), which is what lets setType(int) look a
	 * constant up by array position.
	 */
	public enum AssignmentType {
		UNDEFINED(0), 
		IMAGE(1), 
		AUDIO(2), 
		VIDEO(3);
		
		private final int mValue;
		
		AssignmentType(int value) {
			this.mValue = value;
		}
		
		public int getValue() {
			return this.mValue;
		}
	}

	private int mAssignmentId;
	private int mLessonId;
	private String mRequirement = "";
	/**
	 * No initializer, so getType returns null on an object made with the no-arg constructor until
	 * a setter runs.
	 */
	private AssignmentType mType;
	private int mResubmitDay;
	private boolean mActive;
	private String mCreationTime = "";
	private String mUpdateTime = "";

	public Assignment() {}
	
	public Assignment(JSONObject json) {
		setCreationTime(JSONParser.optString(json, COL_CREATION_TIME));
		setUpdateTime(JSONParser.optString(json, COL_UPDATE_TIME));
		setAssignmentId(JSONParser.optInt(json, COL_ASSIGNMENT_ID, 0));
		setLessonId(JSONParser.optInt(json, COL_LESSON_ID, 0));
		setRequirement(JSONParser.optString(json, COL_REQUIREMENT));
		// The same default 0 is passed for each int key; if it is returned, setType(0) gives
		// UNDEFINED and setActive(0) gives false.
		setType(JSONParser.optInt(json, COL_TYPE, 0));
		setResubmitDay(JSONParser.optInt(json, COL_RESUBMIT_DAY, 0));
		setActive(JSONParser.optInt(json, COL_ACTIVE, 0));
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

	public AssignmentType getType() {
		return mType;
	}
	
	public void setType(AssignmentType type) {
		this.mType = type;
	}

	public void setType(int type) {
		// Indexes values() directly: 3 gives VIDEO, while a number outside 0 to 3, such as 4 or
		// -1, throws ArrayIndexOutOfBoundsException instead of falling back to UNDEFINED.
		this.mType = AssignmentType.values()[type];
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

	public void setActive(int active) {
		this.mActive = (active == 0) ? false : true;
	}
}
