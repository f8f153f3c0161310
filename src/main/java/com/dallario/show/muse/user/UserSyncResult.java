/*
 * Holds the parsed outcome of a user sync on top of what ApiResult carries: the user, flags saying
 * whether the profile image or cover changed, lists of lesson, progress, badge, submission,
 * sticker and unlocked-lesson records, and a time stamp. It only stores what its setters are given
 * and does no parsing or checks of its own.
 */
package com.dallario.show.muse.user;

import com.dallario.show.muse.badge.UserBadge;
import com.dallario.show.muse.lesson.AssignmentSubmission;
import com.dallario.show.muse.lesson.LessonProgress;
import com.dallario.show.muse.lesson.LessonTransaction;
import com.dallario.show.muse.lesson.UnlockedLesson;
import com.dallario.show.muse.network.ApiResult;
import com.dallario.show.muse.shop.StickerTransaction;

import java.util.List;

public class UserSyncResult extends ApiResult {
	/**
	 * Key strings, one per part of the sync result; this class does not read them itself.
	 */
	public static final String KEY_PROFILE_IMG_UPDATED = "profile_img_updated";
	public static final String KEY_PROFILE_COVER_UPDATED = "profile_cover_updated";
	public static final String KEY_LESSONS = "lessons";
	public static final String KEY_PROGRESSES = "progresses";
	public static final String KEY_BADGES = "badges";
	public static final String KEY_ASSIGNMENT_SUBMISSIONS = "submissions";
	public static final String KEY_STICKERS = "stickers";
	public static final String KEY_UNLOCKED_LESSONS = "unlocked_lessons";
	public static final String KEY_TIME_STAMP = "time_stamp";
	
	/**
	 * Null until setUser is called.
	 */
	private User mUser;
	private boolean mProfileImageUpdated;
	private boolean mProfileCoverUpdated;
	/**
	 * Each list stays null until its setter runs, so callers must check for null before iterating.
	 */
	private List<LessonTransaction> mLessonTransactions;
	private List<LessonProgress> mProgresses;
	private List<UserBadge> mUserBadges;
	private List<AssignmentSubmission> mSubmissions;
	private List<StickerTransaction> mStickers;
	private List<UnlockedLesson> mUnlockedLessons;
	/**
	 * Starts as "" so getTimeStamp returns a non-null value until a setter call replaces it, which
	 * may be with null.
	 */
	private String mTimeStamp = "";
	
	public UserSyncResult() {
		super();
	}
	
	public User getUser() {
		return mUser;
	}

	public void setUser(User mUser) {
		this.mUser = mUser;
	}

	public boolean isProfileImageUpdated() {
		return mProfileImageUpdated;
	}

	public void setProfileImageUpdated(boolean mProfileImageUpdated) {
		this.mProfileImageUpdated = mProfileImageUpdated;
	}

	public boolean isProfileCoverUpdated() {
		return mProfileCoverUpdated;
	}

	public void setProfileCoverUpdated(boolean mProfileCoverUpdated) {
		this.mProfileCoverUpdated = mProfileCoverUpdated;
	}

	public List<LessonTransaction> getLessonTransactions() {
		return mLessonTransactions;
	}

	/**
	 * Stores the caller's list reference; the getter hands back that same list, so changes made
	 * through either side are shared.
	 */
	public void setLessonTransactions(List<LessonTransaction> mLessonTransactions) {
		this.mLessonTransactions = mLessonTransactions;
	}

	public List<LessonProgress> getProgresses() {
		return mProgresses;
	}

	public void setProgresses(List<LessonProgress> mProgresses) {
		this.mProgresses = mProgresses;
	}

	public List<UserBadge> getUserBadges() {
		return mUserBadges;
	}

	public void setUserBadges(List<UserBadge> mUserBadges) {
		this.mUserBadges = mUserBadges;
	}

	public List<AssignmentSubmission> getSubmissions() {
		return mSubmissions;
	}

	public void setSubmissions(List<AssignmentSubmission> mSubmissions) {
		this.mSubmissions = mSubmissions;
	}
	
	public List<StickerTransaction> getStickers() {
		return mStickers;
	}

	public void setStickers(List<StickerTransaction> mStickers) {
		this.mStickers = mStickers;
	}
	
	public List<UnlockedLesson> getUnlockedLessons() {
		return mUnlockedLessons;
	}

	public void setUnlockedLessons(List<UnlockedLesson> mUnlockedLessons) {
		this.mUnlockedLessons = mUnlockedLessons;
	}

	public String getTimeStamp() {
		return mTimeStamp;
	}

	public void setTimeStamp(String mTimeStamp) {
		this.mTimeStamp = mTimeStamp;
	}
}
