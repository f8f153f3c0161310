/*
 * Holds one badge record in three forms: a JSON object read through JSONParser, an Android Parcel
 * for passing between components, and plain getters and setters. The COL_ constants name both the
 * JSON keys read here and the columns of the badge table. The TYPE_ constants are values of the
 * type field. Hidden and active are booleans that can also be set and read as 0/1 integers.
 */
package com.dallario.show.muse.badge;

import android.os.Parcel;
import android.os.Parcelable;

import com.dallario.show.muse.main.JSONParser;

import org.json.JSONObject;

public class Badge implements
		Parcelable {
	/**
	 * Table name for stored badges; the COL_ constants below name its columns.
	 */
	public static final String TABLE_NAME = "bzShowMuse_badge";
	public static final String COL_CREATION_TIME = "creation_time";
	public static final String COL_UPDATE_TIME = "update_time";
	public static final String COL_BADGE_ID = "id";
	public static final String COL_COURSE_ID = "course_id";
	public static final String COL_DESCRIPTION = "description";	
	public static final String COL_POINT = "point";
	public static final String COL_HIDDEN = "hidden";
	public static final String COL_NAME = "name";
	public static final String COL_BADGE_IMG = "badge_img";
	public static final String COL_TYPE = "type";
	public static final String COL_ACTIVE = "active";
	public static final String COL_DISPLAY_ORDER = "display_order";
	
	/**
	 * Values kept in mType; the JSON constructor stores whatever integer it reads, so other values
	 * are not rejected.
	 */
	public static final int TYPE_UNDEFINED = 0;
	public static final int TYPE_LESSON_COMPLETED = 1;
	public static final int TYPE_LESSON_ALL_CORRECT = 2;
	public static final int TYPE_COURSE_COMPLETED = 3;
	public static final int TYPE_DEMOGRAPHIC = 101;
	public static final int TYPE_SHARE = 102;
	
	private String mCreationTime;
	private String mUpdateTime;
	private int mBadgeId;
	private int mCourseId;
	private String mName;
	private String mDescription;
	private int mPoint;
	private boolean mHidden;
	private String mBadgeImg;
	private int mType;
	private boolean mActive;
	private int mDisplayOrder;
	
	/**
	 * Starts every string as empty rather than null, every number at 0, both flags false and the
	 * type at TYPE_UNDEFINED.
	 */
	public Badge() {
		mCreationTime = "";
		mUpdateTime = "";
		mName = "";
		mDescription = "";
		mBadgeImg = "";
		mCreationTime = "";
		mUpdateTime = ""; 
		mBadgeId = 0; 
		mCourseId = 0;
		mName = "";
		mDescription = "";
		mPoint = 0;
		mHidden = false;
		mBadgeImg = "";
		mType = TYPE_UNDEFINED;
		mActive = false;
		mDisplayOrder = 0;
	}
	
	/**
	 * Reads fields in exactly the order writeToParcel writes them; adding, removing or reordering
	 * a field in one place and not the other misreads every later field.
	 */
	public Badge(Parcel source) {
		mCreationTime = "";
		mUpdateTime = "";
		mName = "";
		mDescription = "";
		mBadgeImg = "";
		mCreationTime = source.readString();
		mUpdateTime = source.readString();
		mBadgeId = source.readInt();
		mCourseId = source.readInt();
		mName = source.readString();
		mDescription = source.readString();
		mPoint = source.readInt();
		// Booleans travel as one byte each: 0 is false, and any other value is true.
		mHidden = (source.readByte() == 0) ? false : true;
		mBadgeImg = source.readString();
		mType = source.readInt();
		mActive = (source.readByte() == 0) ? false : true;
		mDisplayOrder = source.readInt();
	}
	
	public Badge(JSONObject jsonObject) {
		// Defaults are set first, then each field is overwritten from the JSON value under its
		// COL_ key, with 0 as the fallback for integer fields.
		this();
		setCreationTime(JSONParser.optString(jsonObject, COL_CREATION_TIME));
		setUpdateTime(JSONParser.optString(jsonObject, COL_UPDATE_TIME));
		setBadgeId(JSONParser.optInt(jsonObject, COL_BADGE_ID, 0));
		setCourseId(JSONParser.optInt(jsonObject, COL_COURSE_ID, 0));
		setName(JSONParser.optString(jsonObject, COL_NAME));
		setDescription(JSONParser.optString(jsonObject, COL_DESCRIPTION));
		setPoint(JSONParser.optInt(jsonObject, COL_POINT, 0));
		// The flag arrives as an integer; for example, 1 or 2 set hidden to true and 0 sets it to
		// false.
		setHidden(JSONParser.optInt(jsonObject, COL_HIDDEN, 0));
		setBadgeImg(JSONParser.optString(jsonObject, COL_BADGE_IMG));
		setType(JSONParser.optInt(jsonObject, COL_TYPE, 0));
		setActive(JSONParser.optInt(jsonObject, COL_ACTIVE, 0));
		setDisplayOrder(JSONParser.optInt(jsonObject, COL_DISPLAY_ORDER, 0));		
	}

	public String getCreationTime() {
		return mCreationTime;
	}
	
	public void setCreationTime(String creationTime) {
		mCreationTime = creationTime;
	}
	
	public String getUpdateTime() {
		return mUpdateTime;
	}
	
	public void setUpdateTime(String updateTime) {
		mUpdateTime = updateTime;
	}
	
	public int getBadgeId() {
		return mBadgeId;
	}
	
	public void setBadgeId(int badgeId) {
		mBadgeId = badgeId;
	}
	
	public int getCourseId() {
		return mCourseId;
	}
	
	public void setCourseId(int courseId) {
		mCourseId = courseId;
	}
	
	public String getName() {
		return mName;
	}
	
	public void setName(String name) {
		mName = name;
	}
	
	public String getDescription() {
		return mDescription;
	}
	
	public void setDescription(String description) {
		mDescription = description;
	}
	
	public int getPoint() {
		return mPoint;
	}
	
	public void setPoint(int point) {
		mPoint = point;
	}
	
	public boolean isHidden() {
		return mHidden;
	}
	
	/**
	 * Gives 1 when hidden and 0 otherwise, the same integer form that setHidden(int) accepts.
	 */
	public int isHiddenIntValue() {
		return mHidden ? 1 : 0;
	}
	
	public void setHidden(boolean hidden) {
		mHidden = hidden;
	}
	
	public void setHidden(int hidden) {
		// Any non-zero value counts as true.
		mHidden = (hidden != 0);
	}
	
	public String getBadgeImg() {
		return mBadgeImg;
	}
	
	public void setBadgeImg(String badgeImg) {
		mBadgeImg = badgeImg;
	}
	
	public int getType() {
		return mType;
	}
	
	public void setType(int type) {
		mType = type;
	}
	
	public boolean isActive() {
		return mActive;
	}
	
	public int isActiveIntValue() {
		return mActive ? 1 : 0;
	}
	
	public void setActive(boolean active) {
		mActive = active;
	}
	
	public void setActive(int active) {
		mActive = (active != 0);
	}
	
	public int getDisplayOrder() {
		return mDisplayOrder;
	}
	
	public void setDisplayOrder(int displayOrder) {
		mDisplayOrder = displayOrder;
	}

	@Override
	public int describeContents() {
		// 0 means the parcel holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Write order must match the Parcel constructor field for field.
		dest.writeString(mCreationTime);
		dest.writeString(mUpdateTime);
		dest.writeInt(mBadgeId);
		dest.writeInt(mCourseId);
		dest.writeString(mName);
		dest.writeString(mDescription);
		dest.writeInt(mPoint);
		dest.writeByte((byte) (mHidden ? 1 : 0));
		dest.writeString(mBadgeImg);
		dest.writeInt(mType);
		dest.writeByte((byte) (mActive ? 1 : 0));
		dest.writeInt(mDisplayOrder);
	}
	
	/**
	 * Parcelable needs this to rebuild a Badge from a Parcel through the Parcel constructor.
	 */
	public static final Parcelable.Creator<Badge> CREATOR = new Parcelable.Creator<Badge>() {
		public Badge createFromParcel(Parcel source) {
			return new Badge(source);
		}

		public Badge[] newArray(int size) {
			return new Badge[size];
		}
	};
}
