/*
 * Holds one course ordering entry (course id, display order and update time), created empty or
 * filled from a JSON object keyed by the COL_ constants.
 */
package com.dallario.show.muse.lesson;

import com.dallario.show.muse.main.JSONParser;

import org.json.JSONObject;

public class CourseSequence {
    public static final String TABLE_NAME = "bzShowMuse_course_sequence";

    public static final String COL_UPDATE_TIME = "update_time";
    public static final String COL_COURSE_ID = "course_id";
    public static final String COL_DISPLAY_ORDER = "display_order";

    private String mUpdateTime;
    private int mCourseId;
    private int mDisplayOrder;

    public CourseSequence() {
	super();
    }

    public CourseSequence(JSONObject json) {
	setUpdateTime(JSONParser.optString(json, COL_UPDATE_TIME));
	// A missing course_id or display_order becomes 0, so a value of 0 cannot tell an absent key
	// from a real zero.
	setCourseId(JSONParser.optInt(json, COL_COURSE_ID, 0));
	setDisplayOrder(JSONParser.optInt(json, COL_DISPLAY_ORDER, 0));
    }

    public String getUpdateTime() {
	return mUpdateTime;
    }

    public void setUpdateTime(String updateTime) {
	this.mUpdateTime = updateTime;
    }

    public int getCourseId() {
	return mCourseId;
    }

    public void setCourseId(int courseId) {
	this.mCourseId = courseId;
    }

    public int getDisplayOrder() {
	return mDisplayOrder;
    }

    public void setDisplayOrder(int displayOrder) {
	this.mDisplayOrder = displayOrder;
    }
}
