/*
 * Holds a price for one lesson over a begin and end time window, read from a JSON object keyed by
 * the COL_ constants. The int fields fall back to 0, and the times are kept as raw strings with no
 * parsing or window check.
 */
package com.dallario.show.muse.lesson;

import com.dallario.show.muse.main.JSONParser;

import org.json.JSONObject;

public class TimeLimitedPrice {
	public static final String TABLE_NAME = "bzShowMuse_lesson_limited_time_price";
	public static final String COL_PRICE = "price";
	public static final String COL_LESSON_ID = "lesson_id";
	public static final String COL_BEGIN_TIME = "begin_time";
	public static final String COL_END_TIME = "end_time";

	private String mBeginTime;
	private String mEndTime;
	private int mLessonId;
	private int mPrice;

	public TimeLimitedPrice() {
		super();
	}

	/**
	 * Missing lesson_id or price become 0; the time strings come from whatever
	 * JSONParser.optString returns.
	 */
	public TimeLimitedPrice(JSONObject jsonObject) {
		super();
		this.setBeginTime(JSONParser.optString(jsonObject, TimeLimitedPrice.COL_BEGIN_TIME));
		this.setEndTime(JSONParser.optString(jsonObject, TimeLimitedPrice.COL_END_TIME));
		this.setLessonId(JSONParser.optInt(jsonObject, TimeLimitedPrice.COL_LESSON_ID, 0));
		this.setPrice(JSONParser.optInt(jsonObject, TimeLimitedPrice.COL_PRICE, 0));
	}

	public String getBeginTime() {
		return mBeginTime;
	}

	public void setBeginTime(String beginTime) {
		this.mBeginTime = beginTime;
	}

	public String getEndTime() {
		return mEndTime;
	}

	public void setEndTime(String endTime) {
		this.mEndTime = endTime;
	}

	public int getLessonId() {
		return mLessonId;
	}

	public void setLessonId(int lessonId) {
		this.mLessonId = lessonId;
	}

	public int getPrice() {
		return mPrice;
	}

	public void setPrice(int price) {
		this.mPrice = price;
	}
}
