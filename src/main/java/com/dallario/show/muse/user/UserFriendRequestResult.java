/*
 * Carries the outcome of a friend-request API call: the request and, when one is set, the
 * resulting friend entry. Both stay null until their setters run.
 */
package com.dallario.show.muse.user;

import com.dallario.show.muse.network.ApiResult;

public class UserFriendRequestResult extends ApiResult {

    public static final String KEY_REQUEST = "request";
    public static final String KEY_FRIEND = "friend";

    private UserFriendRequest mRequest;
    private UserFriend mFriend;

    public UserFriendRequest getRequest() {
        return mRequest;
    }

    public void setRequest(UserFriendRequest request) {
        mRequest = request;
    }

    public UserFriend getFriend() {
        return mFriend;
    }

    public void setFriend(UserFriend friend) {
        mFriend = friend;
    }
}
