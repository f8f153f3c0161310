/*
 * Records one lesson that a user has unlocked: a record id, the lesson id, the user id, and the
 * creation and update timestamps as strings. It is built empty, from a JSON object keyed by the
 * COL_ constants, or from a Parcel. The Parcel constructor and writeToParcel share one field
 * order: creation time, update time, record id, lesson id, user id.
 */
package com.dallario.show.muse.lesson;

import android.os.Parcel;
import android.os.Parcelable;

import com.dallario.show.muse.main.JSONParser;

import org.json.JSONObject;

public class UnlockedLesson implements Parcelable {
	public static final String TABLE_NAME = "bzShowMuse_user_unlocked_lesson";
	public static final String COL_CREATION_TIME = "creation_time";
	public static final String COL_UPDATE_TIME = "update_time";
	public static final String COL_ID = "id";
	public static final String COL_LESSON_ID = "lesson_id";
	public static final String COL_USER_ID = "user_id";
	/**
	 * Equals the number of COL_ name constants above.
	 */
	public static final int COL_COUNT = 5;

	private int mUserId;
	private String mCreationTime;
	private String mUpdateTime;
	private int mLessonId;
	private int mRecordId;

	public UnlockedLesson() {
		super();

		// Timestamps start as empty strings instead of null; the ids stay at 0.
		mCreationTime = "";
		mUpdateTime = "";
	}

	/**
	 * Reads back in the order that writeToParcel writes, so both methods must change together.
	 */
	public UnlockedLesson(Parcel in) {
		super();

		mCreationTime = in.readString();
		mUpdateTime = in.readString();
		mRecordId = in.readInt();
		mLessonId = in.readInt();
		mUserId = in.readInt();
	}

	public UnlockedLesson(JSONObject jsonObject) {
		super();

		mCreationTime = JSONParser.optString(jsonObject, COL_CREATION_TIME);
		mUpdateTime = JSONParser.optString(jsonObject, COL_UPDATE_TIME);
		// The JSON key id fills mRecordId; missing ints default to 0.
		mRecordId = JSONParser.optInt(jsonObject, COL_ID, 0);
		mLessonId = JSONParser.optInt(jsonObject, COL_LESSON_ID, 0);
		mUserId = JSONParser.optInt(jsonObject, COL_USER_ID, 0);
	}

	public String getCreationTime() {
		return mCreationTime;
	}

	public void setCreationTime(String mCreationTime) {
		this.mCreationTime = mCreationTime;
	}

	public String getUpdateTime() {
		return mUpdateTime;
	}

	public void setUpdateTime(String mUpdateTime) {
		this.mUpdateTime = mUpdateTime;
	}

	public int getRecordId() {
		return mRecordId;
	}

	public void setRecordId(int mRecordId) {
		this.mRecordId = mRecordId;
	}

	public int getLessonId() {
		return mLessonId;
	}

	public void setLessonId(int mLessonId) {
		this.mLessonId = mLessonId;
	}

	public int getUserId() {
		return mUserId;
	}

	public void setUserId(int mUserId) {
		this.mUserId = mUserId;
	}

	public static final Parcelable.Creator<UnlockedLesson> CREATOR
	= new Parcelable.Creator<UnlockedLesson>() {
		public UnlockedLesson createFromParcel(Parcel in) {
			return new UnlockedLesson(in);
		}

		public UnlockedLesson[] newArray(int size) {
			return new UnlockedLesson[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.mCreationTime);
		dest.writeString(this.mUpdateTime);
		dest.writeInt(this.mRecordId);
		dest.writeInt(this.mLessonId);
		dest.writeInt(this.mUserId);
	}
}
