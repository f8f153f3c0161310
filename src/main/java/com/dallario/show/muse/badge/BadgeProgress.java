/*
 * Pairs a Badge with a completion flag and an integer progress, and is passed through broadcast
 * bundles and activity intents as a Parcelable. writeToParcel writes the badge, then the flag as
 * an int, then the progress. The Parcel constructor reads them back in that same order.
 */
package com.dallario.show.muse.badge;

import android.os.Parcel;
import android.os.Parcelable;

public class BadgeProgress implements Parcelable {

	// public constants
	// ------------------------------------------------------------------------
	public static final String KEY_COMPLETED = "completed";

	// static public constants
	// ------------------------------------------------------------------------
	public static final int VIEW_MODE_SELF = 100;
	public static final int VIEW_MODE_OTHER = 200;
	
	// member variables
	// ------------------------------------------------------------------------
	private Badge mBadge;
	/**
	 * Stored apart from mProgress. Nothing in this class keeps the two in step, so progress 100
	 * with completed false is possible.
	 */
	private boolean mCompleted;
	private int mProgress;

	// constructor
	// ------------------------------------------------------------------------
	public BadgeProgress() {
		// A default instance has a non-null empty Badge, so getBadge() does not return null before
		// setBadge is called.
		mBadge = new Badge();
		mCompleted = false;
		mProgress = 0;
	}

	// constructor for Parcelable
	public BadgeProgress(Parcel parcel) {
		mBadge = parcel.readParcelable(Badge.class.getClassLoader());
		// Any non-zero int reads as true, which matches the 1/0 written by isCompletedIntValue.
		mCompleted = (parcel.readInt() != 0);
		mProgress = parcel.readInt();
	}

	// Getters/Setters
	// ------------------------------------------------------------------------
	public Badge getBadge() {
		return mBadge;
	}

	public void setBadge(Badge mBadge) {
		this.mBadge = mBadge;
	}

	public boolean isCompleted() {
		return mCompleted;
	}

	/**
	 * Converts the flag to 1 or 0, because Parcel has no writeBoolean call used here.
	 */
	public int isCompletedIntValue() {
		if (mCompleted) {
			return 1;
		} else {
			return 0;
		}
	}

	public void setCompleted(boolean mCompleted) {
		this.mCompleted = mCompleted;
	}

	/**
	 * 0 gives false and any other value gives true; for example, 2 becomes completed.
	 */
	public void setCompleted(int completed) {
		mCompleted = (completed != 0);
	}

	public int getProgress() {
		return mProgress;
	}

	public void setProgress(int mProgress) {
		this.mProgress = mProgress;
	}

	// methods for Parcelable interface
	// ------------------------------------------------------------------------
	public static final Parcelable.Creator<BadgeProgress> CREATOR = new Parcelable.Creator<BadgeProgress>() {
		// NOTE: this static field name must be 'CREATOR'
		public BadgeProgress createFromParcel(Parcel parcel) {
			return new BadgeProgress(parcel);
		}

		public BadgeProgress[] newArray(int size) {
			return new BadgeProgress[size];
		}
	};

	@Override
	public int describeContents() {
		// NOTE: currently, always return 0
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// NOTE: flags will be ignored
		out.writeParcelable(mBadge, 0);
		out.writeInt(this.isCompletedIntValue());
		out.writeInt(mProgress);
	}
}
