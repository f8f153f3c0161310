/*
 * Holds a user's personal profile fields, filled from a JSON object, from a Parcel, or through
 * setters. The JSON constructor reads each field under its COL_ key, and getInfo returns the eight
 * profile fields in a string map under the same key names. writeToParcel and readFromParcel share
 * one fixed order of eleven values, and a User carries one of these as its nested details.
 */
package com.dallario.show.muse.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.dallario.show.muse.main.JSONParser;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UserDetails implements Parcelable, Serializable {
    /*
     * Utility Declaration
     */
    public static final String COL_USER_ID = "id";
    public static final String COL_FIRST_NAME = "first_name";
    public static final String COL_MIDDLE_NAME = "middle_name";
    public static final String COL_LAST_NAME = "last_name";
    public static final String COL_GENDER = "gender";
    public static final String COL_DATE_OF_BIRTH = "date_of_birth";
    public static final String COL_COUNTRY = "country";
    public static final String COL_MARITAL_STATUS = "marital_status";
    public static final String COL_EDUCATION = "education";
    // COL_CREATION_TIME Be the same as User
    public static final String COL_CREATION_TIME = "creation_time";


    /*
     * Final Declaration
     */
    private static final long serialVersionUID = 1L;
    /**
     * Creates instances through the Parcel constructor, so the read order is set by
     * readFromParcel.
     */
    public static final Parcelable.Creator<UserDetails> CREATOR = new Parcelable.Creator<UserDetails>() {

        @Override
        public UserDetails createFromParcel(Parcel in) {
            return new UserDetails(in);
        }

        @Override
        public UserDetails[] newArray(int size) {
            return new UserDetails[size];
        }

    };
    public static final String COL_UPDATE_TIME = "update_time";

    /*
     * Database
     */
    public static final String TABLE_NAME = "bzShowMuse_UserDetails_details";

	/*
	 * Data
	 */

    // Variables
    private String mCreationTime = "";
    private String mUpdateTime = "";
    /**
     * Stays 0 unless set, matching the 0 default passed to JSONParser for the id.
     */
    private int mUserId;

    // First name
    private String mFirstName = "";
    private String mMiddleName = "";
    private String mLastName = "";

    // Gender
    private String mGender = "";

    // Date of birth
    private String mDateOfBirth = "";

    // Country
    private String mCountry = "";

    // Marital status
    private String mMaritalStatus = "";

    // Education
    private String mEducation = "";

	/*
     * Constructor
	 */

    public UserDetails() {
    }

    /**
     * Reads the values back in the order writeToParcel wrote them.
     */
    public UserDetails(Parcel parcel) {
        readFromParcel(parcel);
    }

    // Constructor from JSONObject
    public UserDetails(JSONObject jsonObject) {
        // Times and id are read as well as the profile fields, but only the eight profile fields
        // are returned later by getInfo.
        setCreationTime(JSONParser.optString(jsonObject, COL_CREATION_TIME));
        setUpdateTime(JSONParser.optString(jsonObject, COL_UPDATE_TIME));
        setUserId(JSONParser.optInt(jsonObject, COL_USER_ID, 0));
        setFirstName(JSONParser.optString(jsonObject, COL_FIRST_NAME));
        setMiddleName(JSONParser.optString(jsonObject, COL_MIDDLE_NAME));
        setLastName(JSONParser.optString(jsonObject, COL_LAST_NAME));
        setGender(JSONParser.optString(jsonObject, COL_GENDER));
        setDateOfBirth(JSONParser.optString(jsonObject, COL_DATE_OF_BIRTH));
        setCountry(JSONParser.optString(jsonObject, COL_COUNTRY));
        setMaritalStatus(JSONParser.optString(jsonObject, COL_MARITAL_STATUS));
        setEducation(JSONParser.optString(jsonObject, COL_EDUCATION));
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

    public int getUserId() {
        return mUserId;
    }

    public void setUserId(int userId) {
        this.mUserId = userId;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public void setFirstName(String mFirstName) {
        this.mFirstName = mFirstName;
    }

    public String getMiddleName() {
        return mMiddleName;
    }

    public void setMiddleName(String middleName) {
        this.mMiddleName = middleName;
    }

    public String getLastName() {
        return mLastName;
    }

    public void setLastName(String mLastName) {
        this.mLastName = mLastName;
    }

    public String getGender() {
        return mGender;
    }

    public void setGender(String mGender) {
        this.mGender = mGender;
    }

    public String getDateOfBirth() {
        return mDateOfBirth;
    }

    public void setDateOfBirth(String mDateOfBirth) {
        this.mDateOfBirth = mDateOfBirth;
    }

    public String getCountry() {
        return mCountry;
    }

    public void setCountry(String mCountry) {
        this.mCountry = mCountry;
    }

    public String getMaritalStatus() {
        return mMaritalStatus;
    }

    public void setMaritalStatus(String mMaritalStatus) {
        this.mMaritalStatus = mMaritalStatus;
    }

    public String getEducation() {
        return mEducation;
    }

    public void setEducation(String mEducation) {
        this.mEducation = mEducation;
    }

    /**
     * Each field's text is returned under its key, an empty field as an empty string; every field
     * must be non-null here because isEmpty is called on each, which the "" initializers give for
     * a default-constructed object.
     */
    public Map<String, String> getInfo() {
        Map<String, String> info = new HashMap<>();
        info.put("first_name", mFirstName.isEmpty() ? "" : mFirstName);
        info.put("middle_name", mMiddleName.isEmpty() ? "" : mMiddleName);
        info.put("last_name", mLastName.isEmpty() ? "" : mLastName);
        info.put("gender", mGender.isEmpty() ? "" : mGender);
        info.put("date_of_birth", mDateOfBirth.isEmpty() ? "" : mDateOfBirth);
        info.put("country", mCountry.isEmpty() ? "" : mCountry);
        info.put("marital_status", mMaritalStatus.isEmpty() ? "" : mMaritalStatus);
        info.put("education", mEducation.isEmpty() ? "" : mEducation);
        return info;
    }

	/*
     * Write parcelable
	 */

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes ten strings and one int, the id, in third place; readFromParcel must keep this
        // exact order.
        dest.writeString(mCreationTime);
        dest.writeString(mUpdateTime);
        dest.writeInt(mUserId);
        dest.writeString(mFirstName);
        dest.writeString(mMiddleName);
        dest.writeString(mLastName);
        dest.writeString(mGender);
        dest.writeString(mDateOfBirth);
        dest.writeString(mCountry);
        dest.writeString(mMaritalStatus);
        dest.writeString(mEducation);
    }

    /**
     * A mismatch with writeToParcel's order would put values into the wrong fields.
     */
    private void readFromParcel(Parcel in) {
        setCreationTime(in.readString());
        setUpdateTime(in.readString());
        setUserId(in.readInt());
        setFirstName(in.readString());
        setMiddleName(in.readString());
        setLastName(in.readString());
        setGender(in.readString());
        setDateOfBirth(in.readString());
        setCountry(in.readString());
        setMaritalStatus(in.readString());
        setEducation(in.readString());
    }
}
