/*
 * Holds one lesson package: its prices, image, lesson id lists, title, introduction, timestamps
 * and active flag. It can be built empty, from a JSON object keyed by the COL_ constants, or from
 * an Android Parcel. The JSON constructor reads each key through JSONParser, with 0 as the
 * fallback for ints, and turns the two id arrays into integer lists. writeToParcel and
 * readFromParcel must keep one field order, because a Parcel is read back by position. CREATOR
 * rebuilds instances through the Parcel constructor.
 */
package com.dallario.show.muse.lesson;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.dallario.show.muse.main.JSONParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Package implements Parcelable {
	/**
	 * Tag for the Log.e calls in the two JSONArray list setters.
	 */
	private final String TAG = Package.class.getSimpleName();

	public static final String TABLE_NAME = "bzShowMuse_package";
	public static final String COL_PACKAGE_ID = "id";
	public static final String COL_ORIGINAL_PRICE = "original_price";
	public static final String COL_ACTUAL_PRICE = "actual_price";
	public static final String COL_IMG = "img";
	public static final String COL_LESSONS = "lessons";
	public static final String COL_LESSONS_PURCHASED = "lessons_purchased";
	public static final String COL_TITLE = "title";
	public static final String COL_INTRODUCTION = "introduction";
	public static final String COL_CREATED_AT = "created_at";
	public static final String COL_UPDATED_AT = "updated_at";
	public static final String COL_ACTIVE = "active";

	private int id;
	private int originalPrice;
	private int actualPrice;
	private String img;
	private ArrayList<Integer> lessons;
	private ArrayList<Integer> lessonsPurchased;
	private String title;
	private String introduction;
	private String createdAt;
	private String updatedAt;
	private boolean active;

	public Package() {
		super();
	}

	public Package(JSONObject jsonObject) {
		super();
		// Each int column passes 0 as its fallback to JSONParser.optInt.
		this.setId(JSONParser.optInt(jsonObject, Package.COL_PACKAGE_ID, 0));
		this.setOriginalPrice(JSONParser.optInt(jsonObject, Package.COL_ORIGINAL_PRICE, 0));
		this.setActualPrice(JSONParser.optInt(jsonObject, Package.COL_ACTUAL_PRICE, 0));
		this.setImg(JSONParser.optString(jsonObject, Package.COL_IMG));
		// optJSONArray yields a JSONArray, so the JSONArray overload of setLessons is chosen, and
		// it never stores a null list.
		this.setLessons(JSONParser.optJSONArray(jsonObject, Package.COL_LESSONS));
		this.setLessonsPurchased(JSONParser.optJSONArray(jsonObject, Package.COL_LESSONS_PURCHASED));
		this.setTitle(JSONParser.optString(jsonObject, Package.COL_TITLE));
		this.setIntroduction(JSONParser.optString(jsonObject, Package.COL_INTRODUCTION));
		this.setCreatedAt(JSONParser.optString(jsonObject, Package.COL_CREATED_AT));
		this.setUpdatedAt(JSONParser.optString(jsonObject, Package.COL_UPDATED_AT));
		// The boolean overload of setActive is chosen here; setActive(int) is used only when
		// reading a Parcel.
		this.setActive(JSONParser.optBoolean(jsonObject, Package.COL_ACTIVE));
	}

	/**
	 * Fields are read in the exact order that writeToParcel wrote them.
	 */
	public Package(Parcel in) {
		super();
		this.readFromParcel(in);
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getOriginalPrice() {
		return originalPrice;
	}

	public void setOriginalPrice(int originalPrice) {
		this.originalPrice = originalPrice;
	}

	public int getActualPrice() {
		return actualPrice;
	}

	public void setActualPrice(int actualPrice) {
		this.actualPrice = actualPrice;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public ArrayList<Integer> getLessons() {
		return lessons;
	}

	public void setLessons(ArrayList<Integer> lessons) {
		this.lessons = lessons;
	}

	/**
	 * Builds a new list from the array's ints. A null array gives an empty list. On a
	 * JSONException the error is logged and the ints read before the bad index are kept, so [3,
	 * "x", 5] gives [3].
	 */
	public void setLessons(JSONArray jsonArray) {
		ArrayList<Integer> list = new ArrayList<Integer>();
		list.clear();
		if (jsonArray != null) {
			try {
				for (int i = 0; i < jsonArray.length(); i++) {
					list.add(jsonArray.getInt(i));
				}
			}
			catch (JSONException je) {
				Log.e(TAG, "error in setLessons(JSONArray jsonArray);");
			}
		}
		this.lessons = list;
	}

	public ArrayList<Integer> getLessonsPurchased() {
		return lessonsPurchased;
	}

	public void setLessonsPurchased(ArrayList<Integer> lessonsPurchased) {
		this.lessonsPurchased = lessonsPurchased;
	}

	/**
	 * Follows the same rules as setLessons(JSONArray): null gives an empty list, and a bad element
	 * stops the copy at that index.
	 */
	public void setLessonsPurchased(JSONArray jsonArray) {
		ArrayList<Integer> list = new ArrayList<Integer>();
		list.clear();
		if (jsonArray != null) {
			try {
				for (int i = 0; i < jsonArray.length(); i++) {
					list.add(jsonArray.getInt(i));
				}
			}
			catch (JSONException je) {
				Log.e(TAG, "error in setLessons(JSONArray jsonArray);");
			}
		}
		this.lessonsPurchased  = list;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public String getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}

	public String getUpdatedAt() {
		return updatedAt;
	}

	public void setUpdatedAt(String updatedAt) {
		this.updatedAt = updatedAt;
	}

	public boolean isActive() {
		return active;
	}

	/**
	 * Turns the flag into 1 or 0 so that writeToParcel can store it with writeInt.
	 */
	public int isActiveIntValue() {
		if (this.active) {
			return 1;
		}
		return 0;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public void setActive(int active) {
		// Any nonzero value counts as active, so both 1 and 2 give true.
		this.active = (active != 0);
	}

	/**
	 * Parcelable requires this static creator so that Android can rebuild Package instances from a
	 * Parcel.
	 */
	public static final Creator<Package> CREATOR
	= new Creator<Package>() {
		public Package createFromParcel(Parcel in) {
			return new Package(in);
		}

		public Package[] newArray(int size) {
			return new Package[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.id);
		dest.writeInt(this.originalPrice);
		dest.writeInt(this.actualPrice);
		dest.writeString(this.img);
		// ArrayList is Serializable, so each list goes in whole as one serialized object.
		dest.writeSerializable(this.lessons);
		dest.writeSerializable(this.lessonsPurchased);
		dest.writeString(this.title);
		dest.writeString(this.introduction);
		dest.writeString(this.createdAt);
		dest.writeString(this.updatedAt);
		dest.writeInt(this.isActiveIntValue());
	}

	/**
	 * Mirrors writeToParcel step by step; a mismatch makes later fields read the wrong bytes.
	 */
	private void readFromParcel(Parcel in) {
		this.setId(in.readInt());
		this.setOriginalPrice(in.readInt());
		this.setActualPrice(in.readInt());
		this.setImg(in.readString());
		// readSerializable returns a plain Serializable, so it must be cast back to the list type
		// that was written.
		this.setLessons((ArrayList<Integer>)in.readSerializable());
		this.setLessonsPurchased((ArrayList<Integer>)in.readSerializable());
		this.setTitle(in.readString());
		this.setIntroduction(in.readString());
		this.setCreatedAt(in.readString());
		this.setUpdatedAt(in.readString());
		this.setActive(in.readInt());
	}
}
