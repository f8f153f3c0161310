/*
 * Models a course and can fill itself from a JSON object, reading every declared column key and
 * passing each value through its setter. Unlike Assignment, its string fields have no initializer.
 * A Course built with the no-arg constructor therefore returns null from getTitle, getIntroduction
 * and the other string getters until they are set.
 */
package com.dallario.show.muse.lesson;

import com.dallario.show.muse.main.JSONParser;

import org.json.JSONObject;

public class Course {
	public final static String TABLE_NAME = "bzShowMuse_course";
	public final static String COL_COURSE_ID = "id";
	public final static String COL_TITLE = "title";
	public final static String COL_INTRODUCTION = "introduction";
	public final static String COL_PRICE = "price";
	public final static String COL_KEYWORD = "keyword";
	public final static String COL_CELEBRITY_ID = "celebrity_id";
	public final static String COL_CATEGORY_ID = "category_id";
	public final static String COL_CREATION_TIME = "creation_time";
	public final static String COL_UPDATE_TIME = "update_time";
	public final static String COL_ACTIVE = "active";

	/**
	 * No initializer: null until set, either by a setter or the JSON constructor.
	 */
	private String mCreationTime;
	private String mUpdateTime;
	private int mId;
	private String mTitle;
	private String mIntroduction;
	/**
	 * Price is kept as an int with no unit conversion here.
	 */
	private int mPrice;
	private String mKeyword;
	private int mCelebrityId;
	private int mCategoryId;
	private boolean mActive;
	
	public Course() {}
	
	public Course(JSONObject json) {
		setCreationTime(JSONParser.optString(json, COL_CREATION_TIME));
		setUpdateTime(JSONParser.optString(json, COL_UPDATE_TIME));
		// Each int key passes 0 as the default argument, the same value an unset int field holds.
		setId(JSONParser.optInt(json, COL_COURSE_ID, 0));
		setTitle(JSONParser.optString(json, COL_TITLE));
		setIntroduction(JSONParser.optString(json, COL_INTRODUCTION));
		setPrice(JSONParser.optInt(json, COL_PRICE, 0));
		setCelebrityId(JSONParser.optInt(json, COL_CELEBRITY_ID, 0));
		setCategoryId(JSONParser.optInt(json, COL_CATEGORY_ID, 0));
		setKeyword(JSONParser.optString(json, COL_KEYWORD));
		// The int flag becomes a boolean through setActive(int), so any nonzero value, e.g. 1 or
		// 5, makes isActive true.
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

	public int getId() {
		return mId;
	}

	public void setId(int id) {
		this.mId = id;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		this.mTitle = title;
	}

	public String getIntroduction() {
		return mIntroduction;
	}

	public void setIntroduction(String introduction) {
		this.mIntroduction = introduction;
	}

	public int getPrice() {
		return mPrice;
	}

	public void setPrice(int price) {
		this.mPrice = price;
	}
	
	public int getCelebrityId() {
		return mCelebrityId;
	}

	public void setCelebrityId(int celebrityId) {
		this.mCelebrityId = celebrityId;
	}

	public int getCategoryId() {
		return mCategoryId;
	}

	public void setCategoryId(int categoryId) {
		this.mCategoryId = categoryId;
	}

	public String getKeyword() {
		return mKeyword;
	}

	public void setKeyword(String keyword) {
		this.mKeyword = keyword;
	}

	public boolean isActive() {
		return mActive;
	}

	/**
	 * Turns the flag back into 1 or 0; a course parsed with active 5 reports 1 here, so the
	 * original number is not kept.
	 */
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
