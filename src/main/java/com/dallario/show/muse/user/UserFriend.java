/*
 * Holds one friend entry of a user and moves it between three forms: the two ids, timestamps, a
 * blacklist flag, a chat id, the friend's name and status message. The JSON constructor fills it
 * from a server object using the COL_ keys. writeToParcel and the Parcel constructor carry it
 * between Android components, and getDisplayName lets chat code treat it as a ChatTarget.
 * mSelected is a local flag that travels through a Parcel but never through JSON.
 */
package com.dallario.show.muse.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.dallario.show.muse.chat.ChatTarget;
import com.dallario.show.muse.main.JSONParser;

import org.json.JSONObject;

public class UserFriend implements Parcelable, ChatTarget {

    public static final String TABLE_NAME = "bzShowMuse_user_friend";

    /**
     * Equals the number of COL_ column names declared below, eight, so keep it in step if a column
     * is added or removed.
     */
    public static final int COL_COUNT = 8;
    public static final String COL_USER_ID = "user_id";
    public static final String COL_FRIEND_ID = "friend_id";
    public static final String COL_CREATION_TIME = "creation_time";
    public static final String COL_UPDATE_TIME = "update_time";
    public static final String COL_BLACK_LIST = "black_list";
    public static final String COL_USERNAME = "username";
    public static final String COL_STATUS_MESSAGE = "status_message";
    public static final String COL_QB_CHAT_ID = "qb_chat_id";

    private String mCreationTime = "";
    private String mUpdateTime = "";
    private int mUserId = 0;
    private int mFriendId = 0;
    /**
     * Kept as a boolean here, but it is also read and written as an int 0/1 through the int
     * overloads below.
     */
    private boolean mBlackList = false;
    private int mQbChatId = 0;
    private String mUsername = "";
    private String mStatusMessage = "";
    /**
     * Not filled by the JSON constructor, so a freshly parsed friend always starts unselected.
     */
    private boolean mSelected = false;

    public UserFriend() {}

    /**
     * Each field is read through JSONParser with its column name as the key, and the int fields
     * pass 0 as their fallback. The blacklist flag arrives as an int and goes through
     * setBlackList(int), so any non-zero value becomes true.
     */
    public UserFriend(JSONObject jsonObject) {
        this();
        setCreationTime(JSONParser.optString(jsonObject, COL_CREATION_TIME));
        setUpdateTime(JSONParser.optString(jsonObject, COL_UPDATE_TIME));
        setUserId(JSONParser.optInt(jsonObject, COL_USER_ID, 0));
        setFriendId(JSONParser.optInt(jsonObject, COL_FRIEND_ID, 0));
        setBlackList(JSONParser.optInt(jsonObject, COL_BLACK_LIST, 0));
        setQbChatId(JSONParser.optInt(jsonObject, COL_QB_CHAT_ID, 0));
        setUsername(JSONParser.optString(jsonObject, COL_USERNAME));
        setStatusMessage(JSONParser.optString(jsonObject, COL_STATUS_MESSAGE));
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, and booleans come back from
     * single bytes where any non-zero byte means true. Reordering one side without the other
     * shifts every later value.
     */
    public UserFriend(Parcel in) {
        this();
        mCreationTime = in.readString();
        mUpdateTime = in.readString();
        mUserId = in.readInt();
        mFriendId = in.readInt();
        mBlackList = in.readByte() != 0;
        mQbChatId = in.readInt();
        mUsername = in.readString();
        mStatusMessage = in.readString();
        mSelected = in.readByte() != 0;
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

    public int getUserId() {
        return mUserId;
    }

    public void setUserId(int userId) {
        mUserId = userId;
    }

    public int getFriendId() {
        return mFriendId;
    }

    public void setFriendId(int friendId) {
        mFriendId = friendId;
    }

    public boolean isBlackList() {
        return mBlackList;
    }

    /**
     * Returns 1 when blacklisted and 0 otherwise, the inverse of setBlackList(int).
     */
    public int isBlackListIntValue() {
        return mBlackList ? 1 : 0;
    }

    public void setBlackList(boolean blackList) {
        mBlackList = blackList;
    }

    public void setBlackList(int blackList) {
        mBlackList = blackList != 0;
    }

    public int getQbChatId() {
        return mQbChatId;
    }

    public void setQbChatId(int qbChatId) {
        mQbChatId = qbChatId;
    }

    public String getUsername() {
        return mUsername;
    }

    public void setUsername(String username) {
        mUsername = username;
    }

    public String getStatusMessage() {
        return mStatusMessage;
    }

    public void setStatusMessage(String statusMessage) {
        mStatusMessage = statusMessage;
    }

    public boolean isSelected() {
        return mSelected;
    }

    public void setSelected(boolean selected) {
        mSelected = selected;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mCreationTime);
        dest.writeString(mUpdateTime);
        dest.writeInt(mUserId);
        dest.writeInt(mFriendId);
        dest.writeByte((byte) (mBlackList ? 1 : 0));
        dest.writeInt(mQbChatId);
        dest.writeString(mUsername);
        dest.writeString(mStatusMessage);
        dest.writeByte((byte) (mSelected ? 1 : 0));
    }

    /**
     * Lets Android rebuild UserFriend objects and arrays from a Parcel; createFromParcel simply
     * delegates to the Parcel constructor.
     */
    public static final Creator<UserFriend> CREATOR = new Creator<UserFriend>() {
        public UserFriend createFromParcel(Parcel source) {
            return new UserFriend(source);
        }

        public UserFriend[] newArray(int size) {
            return new UserFriend[size];
        }
    };

    @Override
    public String getDisplayName() {
        return mUsername;
    }
}
