/*
 * Holds one celebrity as stored in the bzShowMuse_celebrity table. It can be built empty, from a
 * JSON object whose keys are the column constants, or from an Android Parcel. writeToParcel and
 * the Parcel constructor must handle the fields in the same order, which lets a Celebrity pass
 * between components such as activities. The active flag is a boolean, set from a 0/1 integer and
 * exported as one.
 */
package com.dallario.show.muse.celebrity;

import android.os.Parcel;
import android.os.Parcelable;

import com.dallario.show.muse.main.JSONParser;

import org.json.JSONObject;

public class Celebrity implements Parcelable {

    // Table
    public static final String TABLE_NAME = "bzShowMuse_celebrity";

    // Columns
    public static final String COL_CREATION_TIME = "creation_time";
    public static final String COL_UPDATE_TIME = "update_time";
    public static final String COL_CELEBRITY_ID = "id";
    public static final String COL_CELEBRITY_NAME = "celebrity_name";
    public static final String COL_PROFILE_IMG = "profile_img";
    public static final String COL_INTRODUCTION = "introduction";
    public static final String COL_FACEBOOK_PAGE = "facebook_page";
    public static final String COL_WEIBO_PAGE = "weibo_page";
    public static final String COL_ACTIVE = "active";

    /**
     * The string fields start as "", so the no-arg constructor gives non-null strings; the id
     * defaults to 0 and active to false.
     */
    private String mCreationTime = "";
    private String mUpdateTime = "";
    private int mCelebrityId;
    private String mCelebrityName = "";
    private String mProfileImg = "";
    private String mIntroduction = "";
    private String mFacebookPage = "";
    private String mWeiboPage = "";
    private boolean mActive;

    public Celebrity() {}

    /**
     * Each value comes through JSONParser with the column constant as key. The id and active flag
     * default to 0 when missing, and setActive(int) turns any nonzero active value into true.
     */
    public Celebrity(JSONObject json) {
        setCreationTime(JSONParser.optString(json, COL_CREATION_TIME));
        setUpdateTime(JSONParser.optString(json, COL_UPDATE_TIME));
        setCelebrityId(JSONParser.optInt(json, COL_CELEBRITY_ID, 0));
        setCelebrityName(JSONParser.optString(json, COL_CELEBRITY_NAME));
        setProfileImg(JSONParser.optString(json, COL_PROFILE_IMG));
        setIntroduction(JSONParser.optString(json, COL_INTRODUCTION));
        setFacebookPage(JSONParser.optString(json, COL_FACEBOOK_PAGE));
        setWeiboPage(JSONParser.optString(json, COL_WEIBO_PAGE));
        setActive(JSONParser.optInt(json, COL_ACTIVE, 0));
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

    public int getCelebrityId() {
        return mCelebrityId;
    }

    public void setCelebrityId(int celebrityId) {
        mCelebrityId = celebrityId;
    }

    public String getCelebrityName() {
        return mCelebrityName;
    }

    public void setCelebrityName(String celebrityName) {
        mCelebrityName = celebrityName;
    }

    public String getProfileImg() {
        return mProfileImg;
    }

    public void setProfileImg(String profileImg) {
        mProfileImg = profileImg;
    }

    public String getIntroduction() {
        return mIntroduction;
    }

    public void setIntroduction(String introduction) {
        mIntroduction = introduction;
    }

    public String getFacebookPage() {
        return mFacebookPage;
    }

    public void setFacebookPage(String facebookPage) {
        mFacebookPage = facebookPage;
    }

    public String getWeiboPage() {
        return mWeiboPage;
    }

    public void setWeiboPage(String weiboPage) {
        mWeiboPage = weiboPage;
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

    /**
     * Nonzero means active, so both 1 and 5 give true.
     */
    public void setActive(int active) {
        mActive = (active != 0);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: six strings around one int,
     * then a byte. Adding, removing or reordering a field on one side alone shifts every later
     * value, for example putting the id's int into a string slot.
     */
    public Celebrity(Parcel in) {
        mCreationTime = in.readString();
        mUpdateTime = in.readString();
        mCelebrityId = in.readInt();
        mCelebrityName = in.readString();
        mProfileImg = in.readString();
        mIntroduction = in.readString();
        mFacebookPage = in.readString();
        mWeiboPage = in.readString();
        mActive = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors or other special objects.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mCreationTime);
        dest.writeString(mUpdateTime);
        dest.writeInt(mCelebrityId);
        dest.writeString(mCelebrityName);
        dest.writeString(mProfileImg);
        dest.writeString(mIntroduction);
        dest.writeString(mFacebookPage);
        dest.writeString(mWeiboPage);
        // Parcel has no boolean write here, so the flag goes out as byte 1 or 0 and the Parcel
        // constructor reads it back as "byte != 0".
        dest.writeByte((byte) (mActive ? 1 : 0));
    }

    /**
     * Android looks up this public static CREATOR field by name to rebuild Celebrity objects and
     * arrays from a Parcel.
     */
    public static final Parcelable.Creator<Celebrity> CREATOR = new Parcelable.Creator<Celebrity>() {
        public Celebrity createFromParcel(Parcel in) {
            return new Celebrity(in);
        }

        public Celebrity[] newArray(int size) {
            return new Celebrity[size];
        }
    };
}
