package com.dallario.show.muse.lesson;

import android.os.Parcel;
import android.os.Parcelable;

import com.dallario.show.muse.main.JSONParser;

import org.json.JSONObject;

/**
 * The chat room linked to one lesson, stored in bzShowMuse_lesson_chatroom. It is built empty,
 * from JSON, or from a Parcel.
 */
public class LessonChatroom implements Parcelable {
    public static final Parcelable.Creator<LessonChatroom> CREATOR = new Parcelable.Creator<LessonChatroom>() {
	public LessonChatroom createFromParcel(Parcel in) {
	    return new LessonChatroom(in);
	}
	public LessonChatroom[] newArray(int size) {
	    return new LessonChatroom[size];
	}
    };

    /**
     * The table name of this class.
     */
    public static final String TABLE_NAME = "bzShowMuse_lesson_chatroom";
    /**
     * Matches the eight column names listed below.
     */
    public static final int COL_COUNT = 8;
    public static final String COL_CREATION_TIME = "creation_time";
    public static final String COL_UPDATE_TIME = "update_time";
    public static final String COL_LESSON_ID = "lesson_id";
    public static final String COL_DIALOG_ID = "dialog_id";
    public static final String COL_ROOM_JID = "room_jid";
    public static final String COL_NAME = "name";
    public static final String COL_PHOTO = "photo";
    public static final String COL_ACTIVE = "active";

    /**
     * The creation time of this object.
     */
    private String mCreationTime;
    /**
     * The last update time of this object.
     */
    private String mUpdateTime;
    /**
     * The id of the lesson which has this chatroom.
     */
    private int mLessonId;
    /**
     * The dialog id of this chatroom.
     */
    private String mDialogId;
    /**
     * The room jid of this chatroom.
     */
    private String mRoomJid;
    /**
     * The name of this chatroom.
     */
    private String mName;
    /**
     * The photo of this chatroom.
     */
    private String mPhoto;
    /**
     * Whether this chatroom is active.
     */
    private boolean mActive;

    /**
     * Default constructor of this class.
     */
    public LessonChatroom() {
	// Every text field starts as an empty string, the lesson id as 0 and active as false, so the
	// getters never return null after this constructor.
	super();
	this.mCreationTime = "";
	this.mUpdateTime = "";
	this.mLessonId = 0;
	this.mDialogId = "";
	this.mRoomJid = "";
	this.mName = "";
	this.mPhoto = "";
	this.mActive = false;
    }

    /**
     * Constructor with a Parcel object, used by {@link LessonChatroom#CREATOR CREATOR}.
     * @param in the Parcel object.
     */
    public LessonChatroom(Parcel in) {
	// Fields are read in the order writeToParcel writes them. Active comes last, as a 1/0 int.
	super();
	this.setCreationTime(in.readString());
	this.setUpdateTime(in.readString());
	this.setLessonId(in.readInt());
	this.setDialogId(in.readString());
	this.setRoomJid(in.readString());
	this.setName(in.readString());
	this.setPhoto(in.readString());
	this.setActive(in.readInt());
    }

    /**
     * Constructor of {@link LessonChatroom} used to build a chatroom object with a JSON object
     * which provides the data.
     * @param json the JSON object storing the data.
     */
    public LessonChatroom(JSONObject json) {
	// Runs the default constructor first so every field starts from its default before the JSON
	// values are applied. The two time keys are the same strings as COL_CREATION_TIME and
	// COL_UPDATE_TIME.
	this();
	this.mCreationTime = JSONParser.optString(json, "creation_time");
	this.mUpdateTime = JSONParser.optString(json, "update_time");
	this.mLessonId = JSONParser.optInt(json, COL_LESSON_ID, 0);
	this.mDialogId = JSONParser.optString(json, COL_DIALOG_ID);
	this.mRoomJid = JSONParser.optString(json, COL_ROOM_JID);
	this.mName = JSONParser.optString(json, COL_NAME);
	this.mPhoto = JSONParser.optString(json, COL_PHOTO);
	// Active is read here as a JSON boolean, while Parcel and table code carry it as a 1/0 int.
	this.mActive = JSONParser.optBoolean(json, COL_ACTIVE);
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
    public int getLessonId() {
	return mLessonId;
    }
    public void setLessonId(int mLessonId) {
	this.mLessonId = mLessonId;
    }
    public String getDialogId() {
	return mDialogId;
    }
    public void setDialogId(String mDialogId) {
	this.mDialogId = mDialogId;
    }
    public String getRoomJid() {
	return mRoomJid;
    }
    public void setRoomJid(String mRoomJid) {
	this.mRoomJid = mRoomJid;
    }
    public String getName() {
	return mName;
    }
    public void setName(String mName) {
	this.mName = mName;
    }
    public String getPhoto() {
	return mPhoto;
    }
    public void setPhoto(String mPhoto) {
	this.mPhoto = mPhoto;
    }
    public boolean isActive() {
	return mActive;
    }
    public int isActiveIntValue() {
	return mActive ? 1 : 0;
    }
    public void setActive(boolean mActive) {
	this.mActive = mActive;
    }
    /**
     * Any nonzero value means active.
     */
    public void setActive(int active) {
	this.mActive = (active != 0);
    }

    @Override
    public int describeContents() {
	return 0;
    }
    /**
     * The order must match the Parcel constructor exactly. Changing one side without the other
     * shifts every later field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
	dest.writeString(this.mCreationTime);
	dest.writeString(this.mUpdateTime);
	dest.writeInt(this.mLessonId);
	dest.writeString(this.mDialogId);
	dest.writeString(this.mRoomJid);
	dest.writeString(this.mName);
	dest.writeString(this.mPhoto);
	dest.writeInt(this.isActiveIntValue());
    }
}
