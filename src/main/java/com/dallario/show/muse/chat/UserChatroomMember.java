/*
 * Follows the chatroom row's pattern: fields defaulting to "", 0 and false, a JSON constructor
 * keyed by the COL_ names, and a Parcel round trip in a fixed order. A record has its own id under
 * id, and points to its room by room_id and to its user by user_id and qb_chat_id. The owner flag
 * is a boolean inside and crosses the int boundary as 1 or 0.
 */
package com.dallario.show.muse.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.dallario.show.muse.main.JSONParser;

import org.json.JSONObject;

/**
 * One user's membership of a chatroom, as stored in TABLE_NAME and read from JSON. Status 2 is
 * a member who has joined; only those receive the room's messages.
 */
public class UserChatroomMember implements Parcelable {

    public static final String TABLE_NAME = "bzShowMuse_user_chatroom_member";

    public static final String COL_CREATION_TIME = "creation_time";
    public static final String COL_UPDATE_TIME = "update_time";
    public static final String COL_RECORD_ID = "id";
    public static final String COL_ROOM_ID = "room_id";
    public static final String COL_USER_ID = "user_id";
    public static final String COL_IS_OWNER = "is_owner";
    public static final String COL_STATUS = "status";
    public static final String COL_QB_CHAT_ID = "qb_chat_id";
    public static final String COL_USERNAME = "username";

    private String mCreationTime = "";
    private String mUpdateTime = "";
    private int mRecordId = 0;
    private int mRoomId = 0;
    private int mUserId = 0;
    private boolean mOwner = false;
    private int mStatus = 0;
    private int mQbChatId = 0;
    private String mUsername = "";

    public UserChatroomMember() {}

    /**
     * Missing ints fall back to 0, so a missing status reads as 0 rather than a joined member.
     * is_owner goes through setOwner(int).
     */
    public UserChatroomMember(JSONObject jsonObject) {
        this();
        setCreationTime(JSONParser.optString(jsonObject, COL_CREATION_TIME));
        setUpdateTime(JSONParser.optString(jsonObject, COL_UPDATE_TIME));
        setRecordId(JSONParser.optInt(jsonObject, COL_RECORD_ID, 0));
        setRoomId(JSONParser.optInt(jsonObject, COL_ROOM_ID, 0));
        setUserId(JSONParser.optInt(jsonObject, COL_USER_ID, 0));
        setOwner(JSONParser.optInt(jsonObject, COL_IS_OWNER, 0));
        setStatus(JSONParser.optInt(jsonObject, COL_STATUS, 0));
        setQbChatId(JSONParser.optInt(jsonObject, COL_QB_CHAT_ID, 0));
        setUsername(JSONParser.optString(jsonObject, COL_USERNAME));
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    public UserChatroomMember(Parcel in) {
        this();
        // The order must mirror writeToParcel: two strings, three ints, the owner byte, two ints,
        // then the username.
        mCreationTime = in.readString();
        mUpdateTime = in.readString();
        mRecordId = in.readInt();
        mRoomId = in.readInt();
        mUserId = in.readInt();
        // Any nonzero byte is read as owner, matching the 1 or 0 that is written.
        mOwner = in.readByte() != 0;
        mStatus = in.readInt();
        mQbChatId = in.readInt();
        mUsername = in.readString();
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

    public int getRecordId() {
        return mRecordId;
    }

    public void setRecordId(int recordId) {
        mRecordId = recordId;
    }

    public int getRoomId() {
        return mRoomId;
    }

    public void setRoomId(int roomId) {
        mRoomId = roomId;
    }

    public int getUserId() {
        return mUserId;
    }

    public void setUserId(int userId) {
        mUserId = userId;
    }

    public boolean isOwner() {
        return mOwner;
    }

    /**
     * The 1/0 form of the owner flag, which setOwner(int) turns back into the same boolean.
     */
    public int isOwnerIntValue() {
        return mOwner ? 1 : 0;
    }

    public void setOwner(boolean owner) {
        mOwner = owner;
    }

    /**
     * Any nonzero value counts as the owner.
     */
    public void setOwner(int owner) {
        mOwner = owner != 0;
    }

    public int getStatus() {
        return mStatus;
    }

    /**
     * Stored as given, with no range check.
     */
    public void setStatus(int status) {
        mStatus = status;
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

    @Override
    public int describeContents() {
        // 0, because the parcel carries only strings, ints and one byte.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mCreationTime);
        dest.writeString(mUpdateTime);
        dest.writeInt(mRecordId);
        dest.writeInt(mRoomId);
        dest.writeInt(mUserId);
        dest.writeByte((byte) (mOwner ? 1 : 0));
        dest.writeInt(mStatus);
        dest.writeInt(mQbChatId);
        dest.writeString(mUsername);
    }

    /**
     * Parcelable requires this to rebuild members; newArray yields an array of nulls of the given
     * size.
     */
    public static final Creator<UserChatroomMember> CREATOR = new Creator<UserChatroomMember>() {
        public UserChatroomMember createFromParcel(Parcel source) {
            return new UserChatroomMember(source);
        }

        public UserChatroomMember[] newArray(int size) {
            return new UserChatroomMember[size];
        }
    };
}
