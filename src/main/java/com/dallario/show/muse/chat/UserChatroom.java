/*
 * Holds one chatroom row as plain fields with getters and setters, and moves it three ways: in
 * from a JSONObject through JSONParser, to and from a Parcel, and out as a ChatTarget. Every field
 * starts at "", 0 or false before any constructor body runs, so an empty chatroom returns no null
 * strings until a setter stores one. The active flag is a boolean inside and crosses the int
 * boundary as 1 or 0.
 */
package com.dallario.show.muse.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.dallario.show.muse.main.JSONParser;

import org.json.JSONObject;

/**
 * A group chatroom created by a user, as stored in TABLE_NAME and read from JSON. It is also a
 * ChatTarget whose display name is the room name.
 */
public class UserChatroom implements Parcelable, ChatTarget {

    /**
     * The COL_ names below double as the JSON keys read by the JSON constructor.
     */
    public static final String TABLE_NAME = "bzShowMuse_user_chatroom";

    public static final String COL_CREATION_TIME = "creation_time";
    public static final String COL_UPDATE_TIME = "update_time";
    /**
     * The room id sits under the plain name id, unlike the member table, where id is the record
     * and the room is room_id.
     */
    public static final String COL_ROOM_ID = "id";
    public static final String COL_DIALOG_ID = "dialog_id";
    public static final String COL_ROOM_JID = "room_jid";
    public static final String COL_NAME = "name";
    public static final String COL_PHOTO = "photo";
    public static final String COL_CREATOR_ID = "creator_id";
    public static final String COL_ACTIVE = "active";

    private String mCreationTime = "";
    private String mUpdateTime = "";
    private int mRoomId = 0;
    private String mDialogId = "";
    private String mRoomJid = "";
    private String mName = "";
    private String mPhoto = "";
    private int mCreatorId = 0;
    private boolean mActive = false;

    public UserChatroom() {}

    /**
     * Missing ints fall back to 0. active goes through setActive(int), so any nonzero value
     * becomes true.
     */
    public UserChatroom(JSONObject jsonObject) {
        this();
        setCreationTime(JSONParser.optString(jsonObject, COL_CREATION_TIME));
        setUpdateTime(JSONParser.optString(jsonObject, COL_UPDATE_TIME));
        setRoomId(JSONParser.optInt(jsonObject, COL_ROOM_ID, 0));
        setDialogId(JSONParser.optString(jsonObject, COL_DIALOG_ID));
        setRoomJid(JSONParser.optString(jsonObject, COL_ROOM_JID));
        setName(JSONParser.optString(jsonObject, COL_NAME));
        setPhoto(JSONParser.optString(jsonObject, COL_PHOTO));
        setCreatorId(JSONParser.optInt(jsonObject, COL_CREATOR_ID, 0));
        setActive(JSONParser.optInt(jsonObject, COL_ACTIVE, 0));
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    public UserChatroom(Parcel in) {
        this();
        // Read order must match writeToParcel field for field: two strings, an int, four strings,
        // an int, then one byte for active. A new field has to be added to both methods at the
        // same position.
        mCreationTime = in.readString();
        mUpdateTime = in.readString();
        mRoomId = in.readInt();
        mDialogId = in.readString();
        mRoomJid = in.readString();
        mName = in.readString();
        mPhoto = in.readString();
        mCreatorId = in.readInt();
        // Any nonzero byte counts as true, matching the 1 or 0 that is written.
        mActive = in.readByte() != 0;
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

    public int getRoomId() {
        return mRoomId;
    }

    public void setRoomId(int roomId) {
        mRoomId = roomId;
    }

    public String getDialogId() {
        return mDialogId;
    }

    public void setDialogId(String dialogId) {
        mDialogId = dialogId;
    }

    public String getRoomJid() {
        return mRoomJid;
    }

    public void setRoomJid(String roomJid) {
        mRoomJid = roomJid;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getPhoto() {
        return mPhoto;
    }

    public void setPhoto(String photo) {
        mPhoto = photo;
    }

    public int getCreatorId() {
        return mCreatorId;
    }

    public void setCreatorId(int creatorId) {
        mCreatorId = creatorId;
    }

    public boolean isActive() {
        return mActive;
    }

    /**
     * The 1/0 form of the flag, which setActive(int) turns back into the same boolean.
     */
    public int isActiveIntValue() {
        return mActive ? 1 : 0;
    }

    public void setActive(boolean active) {
        mActive = active;
    }

    /**
     * Any nonzero value counts as active.
     */
    public void setActive(int active) {
        mActive = active != 0;
    }

    @Override
    public int describeContents() {
        // 0, because the parcel carries only strings, ints and one byte and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mCreationTime);
        dest.writeString(mUpdateTime);
        dest.writeInt(mRoomId);
        dest.writeString(mDialogId);
        dest.writeString(mRoomJid);
        dest.writeString(mName);
        dest.writeString(mPhoto);
        dest.writeInt(mCreatorId);
        dest.writeByte((byte) (mActive ? 1 : 0));
    }

    /**
     * The Parcelable contract needs this to rebuild rooms from a Parcel; newArray returns an array
     * of nulls of the given size.
     */
    public static final Creator<UserChatroom> CREATOR = new Creator<UserChatroom>() {
        public UserChatroom createFromParcel(Parcel source) {
            return new UserChatroom(source);
        }

        public UserChatroom[] newArray(int size) {
            return new UserChatroom[size];
        }
    };

    @Override
    public String getDisplayName() {
        return mName;
    }
}
