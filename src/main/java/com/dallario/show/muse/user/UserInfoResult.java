/*
 * Gathers what a user profile API call returns: the user, their celebrities, badge progress and
 * lessons, plus a friend-request status.
 */
package com.dallario.show.muse.user;

import com.dallario.show.muse.badge.BadgeProgress;
import com.dallario.show.muse.celebrity.Celebrity;
import com.dallario.show.muse.lesson.Lesson;
import com.dallario.show.muse.network.ApiResult;

import java.util.List;

public class UserInfoResult extends ApiResult {

    /**
     * Key names for the list and status parts of the response, kept with the result type that
     * holds them.
     */
    public static final String KEY_BADGES = "badges";
    public static final String KEY_CELEBRITIES = "celebrities";
    public static final String KEY_LESSONS = "lessons";
    public static final String KEY_FRIEND_STATUS = "friend_status";

    private User mUser;
    private List<Celebrity> mCelebrities;
    private List<BadgeProgress> mBadgeProgresses;
    private List<Lesson> mLessons;
    /**
     * Holds a UserFriendRequest STATUS_ value and starts at STATUS_NONE, so it reads as no request
     * when never set; the user and the lists stay null until set.
     */
    private int mFriendRequestStatus = UserFriendRequest.STATUS_NONE;

    public User getUser() {
        return mUser;
    }

    public void setUser(User user) {
        mUser = user;
    }

    public List<BadgeProgress> getBadgeProgresses() {
        return mBadgeProgresses;
    }

    public void setBadgeProgresses(List<BadgeProgress> badgeProgresses) {
        mBadgeProgresses = badgeProgresses;
    }

    public List<Celebrity> getCelebrities() {
        return mCelebrities;
    }

    public void setCelebrities(List<Celebrity> celebrities) {
        mCelebrities = celebrities;
    }

    public List<Lesson> getLessons() {
        return mLessons;
    }

    public void setLessons(List<Lesson> lessons) {
        mLessons = lessons;
    }

    public int getFriendRequestStatus() {
        return mFriendRequestStatus;
    }

    public void setFriendRequestStatus(int friendRequestStatus) {
        mFriendRequestStatus = friendRequestStatus;
    }
}
