/*
 * Holds one advertisement record, filled either field by field through setters or in one step from
 * a JSON object whose keys are the COL_ column names. The JSON constructor reads each key with a
 * fallback, so missing keys leave empty strings, 0, 0.0 or false rather than throwing. The type
 * field holds one of the ADVERTISEMENT_TYPE_ codes, and the active flag can be read and written as
 * a boolean or as a 1/0 integer.
 */
package com.dallario.show.muse.advertisement;

import org.json.JSONObject;

public class Advertisement {

	//========================
	// Advertisement types
	//========================
		
	public static final int ADVERTISEMENT_TYPE_UNDEFINED			= 0;
	public static final int ADVERTISEMENT_TYPE_URL					= 1;
	public static final int ADVERTISEMENT_TYPE_LESSON				= 2;
	public static final int ADVERTISEMENT_TYPE_CELEBRITY			= 3;
	public static final int ADVERTISEMENT_TYPE_GURU					= 4;
	public static final int ADVERTISEMENT_TYPE_PACKAGE_THEME		= 5;
	public static final int ADVERTISEMENT_TYPE_DIRECT_VIDEO_PLAY	= 6;
	
	
	//========================
	// Table info
	//========================
	
	public static final String TABLE_NAME = "bzShowMuse_advertisement";
	
	/**
	 * The same strings serve as table column names and as the JSON keys read by the JSON
	 * constructor.
	 */
	public static final String COL_CREATION_TIME	= "creation_time";
	public static final String COL_UPDATE_TIME		= "update_time";
	
	public static final String COL_ADVERTISEMENT_ID	= "id";
	public static final String COL_START_DATE		= "start_date";
	public static final String COL_END_DATE			= "end_date";
	public static final String COL_IMG				= "img";
	public static final String COL_TYPE				= "type";
	public static final String COL_PARAMETER		= "parameter";
	public static final String COL_DISPLAY_SEC		= "display_sec";
	public static final String COL_ACTIVE			= "active";
	
	//========================
	// Variables
	//========================
	
	private String mCreationTime	= "";
	private String mUpdateTime		= "";
	private int mId					= 0; // unique id
	private String mStartDate		= "";
	private String mEndDate			= "";
	private String mImg				= "";
	private int mType				= 0;
	private String mParameter		= "";
	/**
	 * Kept as a double, so a fractional value such as 2.5 seconds survives parsing.
	 */
	private double mDisplaySec		= 0;
	private boolean mActive			= false;

	/**
	 * Leaves every field at its declared default: empty strings, id 0, type 0 and inactive.
	 */
	public Advertisement() {
		
	}
	
	/**
	 * Each optString call yields an empty string for a missing key, and the numeric reads fall
	 * back to 0, so a partial object still builds a record.
	 */
	public Advertisement(JSONObject advertisementData) {
		this.mCreationTime	= advertisementData.optString(COL_CREATION_TIME);
		this.mUpdateTime	= advertisementData.optString(COL_UPDATE_TIME);
		this.mId			= advertisementData.optInt(COL_ADVERTISEMENT_ID, 0);
		this.mStartDate		= advertisementData.optString(COL_START_DATE);
		this.mEndDate		= advertisementData.optString(COL_END_DATE);
		this.mImg			= advertisementData.optString(COL_IMG);
		this.mType			= advertisementData.optInt(COL_TYPE, 0);
		this.mParameter		= advertisementData.optString(COL_PARAMETER);
		this.mDisplaySec	= advertisementData.optDouble(COL_DISPLAY_SEC, 0);
		// the integer reading of "active" overrides the boolean one
		this.mActive		= advertisementData.optBoolean(COL_ACTIVE, false);
		// Any nonzero number counts as active: "active": 1 gives true, while 0 or a missing key
		// gives false.
		this.mActive		= advertisementData.optInt(COL_ACTIVE, 0) != 0;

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

	public int getId() {
		return mId;
	}

	public void setId(int id) {
		this.mId = id;
	}

	public String getStartDate() {
		return mStartDate;
	}

	public void setStartDate(String startDate) {
		this.mStartDate = startDate;
	}

	public String getEndDate() {
		return mEndDate;
	}

	public void setEndDate(String endDate) {
		this.mEndDate = endDate;
	}

	public String getImg() {
		return mImg;
	}

	public void setImg(String img) {
		this.mImg = img;
	}

	public int getType() {
		return mType;
	}

	public void setType(int type) {
		this.mType = type;
	}

	public String getParameter() {
		return mParameter;
	}

	public void setParameter(String parameter) {
		this.mParameter = parameter;
	}

	public double getDisplaySec() {
		return mDisplaySec;
	}

	public void setDisplaySec(double displaySec) {
		this.mDisplaySec = displaySec;
	}

	public boolean isActive() {
		return mActive;
	}
	
	// active flag as 1 or 0
	public int isActiveIntValue() {
		return mActive ? 1 : 0;
	}

	public void setActive(boolean active) {
		this.mActive = active;
	}
	
	public void setActive(int active) {
		// Matches the JSON reading: 1 or any other nonzero value such as 2 makes the record
		// active, and only 0 clears it.
		this.mActive = active != 0;
	}
	
}
