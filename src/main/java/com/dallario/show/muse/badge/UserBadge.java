/*
 * Holds one user-badge record (record, user and badge ids, a progress value and two time strings),
 * fills it from a JSON object or from a Parcel, and writes it back to a Parcel. The column-name
 * constants double as the JSON keys the JSON constructor reads, and the Parcel methods and CREATOR
 * let Android rebuild the object when it is passed between components.
 */
package com.dallario.show.muse.badge;

import android.os.Parcel;
import android.os.Parcelable;

import com.dallario.show.muse.main.JSONParser;

import org.json.JSONObject;

/**
 * Used to store user's badge data
 *
 */
public class UserBadge implements Parcelable {

    /**
     * Table name kept beside the column constants; none of the shown code in this class reads it.
     */
    public static final String TABLE_NAME = "bzShowMuse_user_badge";

    /**
     * Each COL_ value is also the JSON key looked up in the JSON constructor, so renaming one
     * changes which JSON field fills that member.
     */
    public static final String COL_RECORD_ID = "id";
    public static final String COL_USER_ID = "user_id";
    public static final String COL_BADGE_ID = "badge_id";
    public static final String COL_CREATION_TIME = "creation_time";
    public static final String COL_UPDATE_TIME = "update_time";
    public static final String COL_PROGRESS = "progress";

    private String mCreationTime = "";
    private String mUpdateTime = "";

    private int mRecordId;
    private int mUserId;
    private int mBadgeId;
    private int mProgress;

    public UserBadge() {
        mCreationTime = "";
        mUpdateTime = "";

        mRecordId = 0;
        mUserId = 0;
        mBadgeId = 0;
        mProgress = 0;
    }

    public UserBadge(Parcel pcl) {
        readFromParcel(pcl);
    }

    /**
     * Integer fields fall back to 0 when the key is missing; the two time strings come from
     * JSONParser.optString.
     */
    public UserBadge(JSONObject json) {
        this.setCreationTime(JSONParser.optString(json, COL_CREATION_TIME));
        this.setUpdateTime(JSONParser.optString(json, COL_UPDATE_TIME));

        this.setRecordId(JSONParser.optInt(json, COL_RECORD_ID, 0));
        this.setUserId(JSONParser.optInt(json, COL_USER_ID, 0));
        this.setBadgeId(JSONParser.optInt(json, COL_BADGE_ID, 0));
        this.setProgress(JSONParser.optInt(json, COL_PROGRESS, 0));
    }

    public String getCreationTime() {
        return mCreationTime;
    }

    public void setCreationTime(String creationTime) {
        this.mCreationTime = creationTime;
    }

    public int getRecordId() {
        return mRecordId;
    }

    public void setRecordId(int id) {
        this.mRecordId = id;
    }

    public int getUserId() {
        return mUserId;
    }

    public void setUserId(int userId) {
        this.mUserId = userId;
    }

    public int getBadgeId() {
        return mBadgeId;
    }

    public void setBadgeId(int badgeId) {
        this.mBadgeId = badgeId;
    }

    public String getUpdateTime() {
        return mUpdateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.mUpdateTime = updateTime;
    }

    public int getProgress() {
        return mProgress;
    }

    public void setProgress(int progress) {
        this.mProgress = progress;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes two strings, then four ints; readFromParcel must read them back in exactly this
        // order and count, or every later field is shifted.
        dest.writeString(mCreationTime);
        dest.writeString(mUpdateTime);

        dest.writeInt(mRecordId);
        dest.writeInt(mUserId);
        dest.writeInt(mBadgeId);
        dest.writeInt(mProgress);
    }

    /**
     * Mirrors writeToParcel's order: creation time, update time, then record, user, badge and
     * progress.
     */
    private void readFromParcel(Parcel pcl) {
        this.setCreationTime(pcl.readString());
        this.setUpdateTime(pcl.readString());

        this.setRecordId(pcl.readInt());
        this.setUserId(pcl.readInt());
        this.setBadgeId(pcl.readInt());
        this.setProgress(pcl.readInt());
    }

    /**
     * Required by Parcelable; createFromParcel delegates to the Parcel constructor so the read
     * order lives in one place.
     */
    public static final Parcelable.Creator<UserBadge> CREATOR =
            new Parcelable.Creator<UserBadge>() {

                public UserBadge createFromParcel(Parcel in) {
                    return new UserBadge(in);
                }

                public UserBadge[] newArray(int size) {
                    return new UserBadge[size];
                }

            };

}
