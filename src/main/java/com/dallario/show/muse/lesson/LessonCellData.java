/*
 * Bundles a Lesson with data for one list cell (celebrity, category, purchase state, progress, and
 * limited-free and new-video flags) so the whole set can pass between Android components as a
 * single parcel. The Lesson travels nested inside the parcel, written with writeParcelable and
 * read back with Lesson's class loader, after which the cell's own fields follow in a fixed order.
 * VIEW_NAME and the KEY_ constants name a database view and its columns; this class itself reads
 * none of them.
 */
package com.dallario.show.muse.lesson;

import android.os.Parcel;
import android.os.Parcelable;

public class LessonCellData implements Parcelable {
    public static final String VIEW_NAME = "bzShowMuse_lesson_view";
    public static final String KEY_CATEGORY_ID = "category_id";
    public static final String KEY_CELEBRITY_ID = "celebrity_id";
    public static final String KEY_PURCHASED = "purchased";
    public static final String KEY_PROGRESS = "progress";
    public static final String KEY_UNLOCKED = "unlocked";
    public static final String KEY_NEW_VIDEO = "newVideo";

    /**
     * createFromParcel goes through the Parcel constructor, which must read values in
     * writeToParcel's order.
     */
    public static final Parcelable.Creator<LessonCellData> CREATOR = new Parcelable.Creator<LessonCellData>() {
	public LessonCellData createFromParcel(Parcel parcel) {
	    return new LessonCellData(parcel);
	}
	public LessonCellData[] newArray(int count) {
	    return new LessonCellData[count];
	}
    };

    /**
     * Stays null after the default constructor until setLesson is called.
     */
    private Lesson mLesson;
    private int mCelebrityId;
    private String mCelebrityName;
    private int mCategoryId;
    private boolean mPurchased;
    private int mProgress;
    private boolean mLimitedFree;
    /**
     * Kept apart from the nested Lesson's own new-video flag; the two are set and parcelled
     * independently.
     */
    private boolean mNewVideo;

    /**
     * Only the celebrity name gets a non-null default; the lesson stays null, ids and progress
     * stay 0, and purchased stays false.
     */
    public LessonCellData() {
	this.mCelebrityName = "";
	this.mLimitedFree = false;
	mNewVideo = false;
    }

    /**
     * Reads the eight values in the exact order writeToParcel writes them; the nested Lesson comes
     * first and needs Lesson's class loader to find its creator, and each flag int becomes true
     * when nonzero.
     */
    public LessonCellData(Parcel in) {
	this.mLesson = in.readParcelable(Lesson.class.getClassLoader());
	this.mCelebrityId = in.readInt();
	this.mCelebrityName = in.readString();
	this.mCategoryId = in.readInt();
	this.mPurchased = (in.readInt() != 0);
	this.mProgress = in.readInt();
	this.mLimitedFree = (in.readInt() != 0);
	this.mNewVideo = (in.readInt() != 0);
    }

    public Lesson getLesson() {
	return mLesson;
    }
    public void setLesson(Lesson mLesson) {
	this.mLesson = mLesson;
    }
    public String getCelebrityName() {
	return mCelebrityName;
    }
    public void setCelebrityName(String mCelebrityName) {
	this.mCelebrityName = mCelebrityName;
    }
    public boolean isPurchased() {
	return mPurchased;
    }
    /**
     * Int form used by writeToParcel: true gives 1 and false gives 0.
     */
    public int isPurchasedIntValue() {
	return mPurchased ? 1 : 0;
    }
    public void setPurchased(boolean purchased) {
	this.mPurchased = purchased;
    }
    public void setPurchased(int purchased) {
	this.mPurchased = (purchased != 0);
    }
    public int getProgress() {
	return mProgress;
    }
    /**
     * Stored as given, with no range check.
     */
    public void setProgress(int mProgress) {
	this.mProgress = mProgress;
    }
    public int getCelebrityId() {
	return mCelebrityId;
    }
    public void setCelebrityId(int mCelebrityId) {
	this.mCelebrityId = mCelebrityId;
    }
    public int getCategoryId() {
	return mCategoryId;
    }
    public void setCategoryId(int mCategoryId) {
	this.mCategoryId = mCategoryId;
    }
    public boolean isLimitedFree() {
	return mLimitedFree;
    }
    public void setLimitedFree(boolean mLimitedFree) {
	this.mLimitedFree = mLimitedFree;
    }
    public int isLimitedFreeIntValue() {
	return mLimitedFree ? 1 : 0;
    }

    public boolean isNewVideo() { return mNewVideo; }
    public int isNewVideoIntValue() { return mNewVideo ? 1 : 0; }
    public void setNewVideo(boolean newVideo) { this.mNewVideo = newVideo; }
    public void setNewVideo(int newVideo) { this.mNewVideo = (newVideo != 0); }

    @Override
    public int describeContents() {
	return 0;
    }
    /**
     * This field order is the parcel format read by the Parcel constructor, so any change must be
     * made there too; the flags argument is passed on to the nested lesson.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
	parcel.writeParcelable(this.mLesson, flags);
	parcel.writeInt(this.mCelebrityId);
	parcel.writeString(this.mCelebrityName);
	parcel.writeInt(this.mCategoryId);
	parcel.writeInt(this.isPurchasedIntValue());
	parcel.writeInt(this.mProgress);
	parcel.writeInt(this.isLimitedFreeIntValue());
	parcel.writeInt(this.isNewVideoIntValue());
    }
}
