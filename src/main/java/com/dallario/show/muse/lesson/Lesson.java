/*
 * Holds one lesson record and moves it between three forms: a JSON object whose fields are read by
 * their column-name keys, an Android Parcel written and read field by field in one fixed order,
 * and plain getters and setters. The COL_ constants serve both as the JSON keys and as column
 * names for the lesson table. Flags such as active, downloadable, subrip and newVideo are kept as
 * booleans but enter and leave JSON and parcels as ints, where any nonzero value means true.
 * Formatting the duration is handed to AppManager.
 */
package com.dallario.show.muse.lesson;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.dallario.show.muse.main.AppManager;
import com.dallario.show.muse.main.JSONParser;

import org.json.JSONObject;

public class Lesson implements Parcelable {
    /**
     * Android uses this creator to rebuild lessons; createFromParcel goes through the Parcel
     * constructor, so values are read back in exactly the order writeToParcel wrote them.
     */
    public static final Parcelable.Creator<Lesson> CREATOR = new Parcelable.Creator<Lesson>() {
        public Lesson createFromParcel(Parcel parcel) {
            return new Lesson(parcel);
        }
        public Lesson[] newArray(int count) {
            return new Lesson[count];
        }
    };

    /**
     * The table name of this class.
     */
    public static final String TABLE_NAME = "bzShowMuse_lesson";
    public static final int COL_COUNT = 19;
    public static final String COL_CREATION_TIME = "creation_time";
    public static final String COL_UPDATE_TIME = "update_time";
    public static final String COL_LESSON_ID = "id";
    public static final String COL_COURSE_ID = "course_id";
    public static final String COL_TITLE = "title";
    public static final String COL_INTRODUCTION = "introduction";
    public static final String COL_KEYWORD = "keyword";
    public static final String COL_PRICE = "price";
    public static final String COL_VIDEO_FILE = "video_file";
    public static final String COL_VIDEO_FILE_SIZE = "video_file_size";
    public static final String COL_VIDEO_DURATION = "video_duration";
    public static final String COL_THUMB_IMG = "thumb_img";
    public static final String COL_TRAILER_FILE = "trailer_file";
    public static final String COL_TYPE = "type";
    public static final String COL_ACTIVE = "active";
    public static final String COL_DOWNLOADABLE = "downloadable";
    public static final String COL_SUBRIP = "subrip";
    public static final String COL_RATE = "rate";
    public static final String COL_ESHOP = "eshop";
    public static final String COL_NEW_VIDEO = "newVideo";
    /**
     * Values meant for mType; setType stores any int unchanged, so nothing holds the field to this
     * range.
     */
    public static final int TYPE_UNDEFINED = 0;
    public static final int TYPE_PUBLIC = 1;
    public static final int TYPE_PRIVATE = 2;
    /**
     * Values meant for mEShopVisibility, which is kept as a raw int rather than a boolean, so
     * values other than these two are stored as they come.
     */
    public static final int SHOW_ESHOP_BTN = 1;
    public static final int HIDE_ESHOP_BTN = 0;
    public static final String SUBRIP_LANG_EN="en";
    public static final String SUBRIP_LANG_ZH="zh";


    /**
     * It is used to replace to language for the keyword of questions.
     */
    public static final String QUESTION_LANG_REPLACEMENT = "###LANGUAGE###";

    private int mLessonId;
    private int mCourseId;
    private String mTitle;
    private String mCreationTime;
    private String mUpdateTime;
    private String mIntroduction;
    private String mKeyword;
    private int mPrice;
    private String mVideoFile;
    private long mVideoFileSize;
    private float mVideoDuration;
    private String mThumbImg;
    private String mTrailerFile;
    private int mType;
    private boolean mActive;
    private boolean mDownloadable;
    private boolean mSubRip;
    private float mRate;
    private int mEShopVisibility;
    private boolean mNewVideo;

    /**
     * Every string field starts as an empty string, so its getter returns "" rather than null;
     * ids, price, size, duration, type and rate stay 0 and the flags stay false.
     */
    public Lesson() {
	this.mTitle = "";
	this.mCreationTime = "";
	this.mUpdateTime = "";
	this.mIntroduction = "";
	this.mKeyword = "";
	this.mVideoFile = "";
	this.mThumbImg = "";
	this.mTrailerFile = "";
    }

    /**
     * Every field is assigned by readFromParcel, so nothing from the default constructor applies
     * here; a string written as null comes back as null.
     */
    public Lesson(Parcel in) {
	readFromParcel(in);
    }

    /**
     * Each field is looked up by its column key through JSONParser, with 0 as the default for
     * numeric and flag keys; flags arrive as ints, so active = 2 gives isActive() true, and a
     * missing active key gives false.
     */
    public Lesson(JSONObject object) {
	this.setCreationTime(JSONParser.optString(object, COL_CREATION_TIME));
	this.setUpdateTime(JSONParser.optString(object, COL_UPDATE_TIME));
	this.setLessonId(JSONParser.optInt(object, COL_LESSON_ID, 0));
	this.setCourseId(JSONParser.optInt(object, COL_COURSE_ID, 0));
	this.setTitle(JSONParser.optString(object, COL_TITLE));
	this.setIntroduction(JSONParser.optString(object, COL_INTRODUCTION));
	this.setKeyword(JSONParser.optString(object, COL_KEYWORD));
	this.setPrice(JSONParser.optInt(object, COL_PRICE, 0));
	this.setVideoFile(JSONParser.optString(object, COL_VIDEO_FILE));
	this.setVideoFileSize(JSONParser.optLong(object, COL_VIDEO_FILE_SIZE, 0L));
	// The JSON double is narrowed to float, so the duration keeps only float precision.
	this.setVideoDuration((float) JSONParser.optDouble(object, COL_VIDEO_DURATION, 0.0));
	this.setThumbImg(JSONParser.optString(object, COL_THUMB_IMG));
	this.setTrailerFile(JSONParser.optString(object, COL_TRAILER_FILE));
	this.setType(JSONParser.optInt(object, COL_TYPE, 0));
	this.setActive(JSONParser.optInt(object, COL_ACTIVE, 0));
	this.setDownloadable(JSONParser.optInt(object, COL_DOWNLOADABLE, 0));
	// These literal keys hold the same text as COL_SUBRIP and COL_RATE.
	this.setSubRip(JSONParser.optInt(object, "subrip", 0));
	this.setRate((float) JSONParser.optDouble(object, "rate", 0.0));
	this.setEShopVisibility(JSONParser.optInt(object, COL_ESHOP, 0));
	this.setNewVideo(JSONParser.optInt(object, COL_NEW_VIDEO, 0));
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

    public int getCourseId() {
	return mCourseId;
    }

    public void setCourseId(int mCourseId) {
	this.mCourseId = mCourseId;
    }

    public String getKeyword() {
	return mKeyword;
    }

    public void setKeyword(String mKeyword) {
	this.mKeyword = mKeyword;
    }

    /**
     * Returns the same flag as hasSubRip().
     */
    public boolean isSubRip() {
	return mSubRip;
    }

    public String getTitle() {
	return mTitle;
    }

    public void setTitle(String mTitle) {
	this.mTitle = mTitle;
    }

    public String getIntroduction() {
	return mIntroduction;
    }

    public void setIntroduction(String mIntroduction) {
	this.mIntroduction = mIntroduction;
    }

    public int getPrice() {
	return mPrice;
    }

    public void setPrice(int mPrice) {
	this.mPrice = mPrice;
    }

    public String getVideoFile() {
	return mVideoFile;
    }

    public void setVideoFile(String mVideoFile) {
	this.mVideoFile = mVideoFile;
    }

    public long getVideoFileSize() {
	return mVideoFileSize;
    }

    public void setVideoFileSize(long mVideoFileSize) {
	this.mVideoFileSize = mVideoFileSize;
    }

    public float getVideoDuration() {
	return mVideoDuration;
    }

    public void setVideoDuration(float mVideoDuration) {
	this.mVideoDuration = mVideoDuration;
    }

    public String getThumbImg() {
	return mThumbImg;
    }

    public void setThumbImg(String mThumbImg) {
	this.mThumbImg = mThumbImg;
    }

    public String getTrailerFile() {
	return mTrailerFile;
    }

    public void setTrailerFile(String mTrailerFile) {
	this.mTrailerFile = mTrailerFile;
    }

    public int getType() {
	return mType;
    }

    public void setType(int mType) {
	this.mType = mType;
    }

    public boolean isActive() {
	return mActive;
    }

    /**
     * Int form used by writeToParcel: true gives 1 and false gives 0, which setActive(int) turns
     * back into the same boolean.
     */
    public int isActiveIntValue() {
	return mActive ? 1 : 0;
    }

    public void setActive(boolean mActive) {
	this.mActive = mActive;
    }

    /**
     * Any nonzero value counts as active, so 1, 2 and -1 all give true; only 0 gives false.
     */
    public void setActive(int active) {
	this.mActive = (active != 0);
    }

    public boolean isDownloadable() {
	return mDownloadable;
    }

    public int isDownloadableIntValue() {
	return mDownloadable ? 1 : 0;
    }

    public void setDownloadable(boolean mDownloadable) {
	this.mDownloadable = mDownloadable;
    }

    public void setDownloadable(int downloadable) {
	this.mDownloadable = (downloadable != 0);
    }

    public boolean hasSubRip() {
	return this.mSubRip;
    }

    public int hasSubRipIntValue() {
	return this.mSubRip ? 1 : 0;
    }

    public void setSubRip(boolean has) {
	this.mSubRip = has;
    }

    public void setSubRip(int has) {
	this.mSubRip = (has != 0);
    }

    /**
     * The stored float is widened to double on return.
     */
    public double getRate() {
	return this.mRate;
    }

    public void setRate(float rate) {
	this.mRate = rate;
    }

    /**
     * Returns the raw int as stored, which may be SHOW_ESHOP_BTN, HIDE_ESHOP_BTN or any other
     * value taken from JSON or a parcel.
     */
    public int getESopVisibility() {
        return mEShopVisibility;
    }

    public void setEShopVisibility(int mEShopVisibility) {
        this.mEShopVisibility = mEShopVisibility;
    }

    /**
     * Follows the same int rule as the other flags: nonzero in means true, and 1 or 0 goes out.
     */
    public boolean isNewVideo() { return mNewVideo; }
    public int isNewVideoIntValue() { return mNewVideo ? 1 : 0; }
    public void setNewVideo(boolean newVideo) { this.mNewVideo = newVideo; }
    public void setNewVideo(int newVideo) { this.mNewVideo = (newVideo != 0); }

    /**
     * Calls AppManager twice for the same context: first to pick a format suited to this duration,
     * then to render the duration in that format.
     */
    public String getFormattedTotalDuration(Context context) {
        String format = AppManager.getInstance(context).getVideoTimeFormat(mVideoDuration);
        String result = AppManager.getInstance(context).formatVideoTime(mVideoDuration, format);
        return result;
    }

    /**
     * Returns 0, declaring no special objects such as file descriptors in the parcel.
     */
    @Override
    public int describeContents() {
	return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
	parcel.writeString(this.mCreationTime);
	parcel.writeString(this.mUpdateTime);
	parcel.writeInt(this.mLessonId);
	parcel.writeInt(this.mCourseId);
	parcel.writeString(this.mTitle);
	parcel.writeString(this.mIntroduction);
	parcel.writeString(this.mKeyword);
	parcel.writeInt(this.mPrice);
	parcel.writeString(this.mVideoFile);
	parcel.writeLong(this.mVideoFileSize);
	parcel.writeFloat(this.mVideoDuration);
	parcel.writeString(this.mThumbImg);
	parcel.writeString(this.mTrailerFile);
	parcel.writeInt(this.mType);
	// Flags are written as 1 or 0 through the IntValue helpers.
	parcel.writeInt(this.isActiveIntValue());
	parcel.writeInt(this.isDownloadableIntValue());
	parcel.writeInt(this.hasSubRipIntValue());
	parcel.writeFloat(this.mRate);
	parcel.writeInt(this.mEShopVisibility);
	parcel.writeInt(this.isNewVideoIntValue());
    }

    /**
     * Mirrors writeToParcel step for step; the int setters turn each flag int back into a boolean.
     */
    private void readFromParcel(Parcel in) {
	this.setCreationTime(in.readString());
	this.setUpdateTime(in.readString());
	this.setLessonId(in.readInt());
	this.setCourseId(in.readInt());
	this.setTitle(in.readString());
	this.setIntroduction(in.readString());
	this.setKeyword(in.readString());
	this.setPrice(in.readInt());
	this.setVideoFile(in.readString());
	this.setVideoFileSize(in.readLong());
	this.setVideoDuration(in.readFloat());
	this.setThumbImg(in.readString());
	this.setTrailerFile(in.readString());
	this.setType(in.readInt());
	this.setActive(in.readInt());
	this.setDownloadable(in.readInt());
	this.setSubRip(in.readInt());
	this.setRate(in.readFloat());
	this.setEShopVisibility(in.readInt());
	this.setNewVideo(in.readInt());
    }
}
