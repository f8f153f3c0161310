/*
 * Carries a friend-list sync response: the list of UserFriend entries and a time stamp string,
 * each null until set.
 */
package com.dallario.show.muse.user;

import com.dallario.show.muse.network.ApiResult;

import java.util.List;

public class UserFriendSyncResult extends ApiResult {

    /**
     * Key names for the time stamp and the friends list, kept with the result type that holds
     * them.
     */
    public static final String KEY_TIME_STAMP = "time_stamp";
    public static final String KEY_FRIENDS = "friends";

    private List<UserFriend> mFriends;
    private String mTimeStamp;

    public List<UserFriend> getFriends() {
        return mFriends;
    }

    public void setFriends(List<UserFriend> friends) {
        mFriends = friends;
    }

    public String getTimeStamp() {
        return mTimeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        mTimeStamp = timeStamp;
    }
}
