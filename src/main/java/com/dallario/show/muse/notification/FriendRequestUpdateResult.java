package com.dallario.show.muse.notification;

import com.dallario.show.muse.network.ApiResult;
import com.dallario.show.muse.user.UserFriendRequest;

import java.util.List;

/**
 * One page of friend requests from the server: the pending ones, a page of the history, and
 * whether more history exists. The lists stay null until set.
 */
public class FriendRequestUpdateResult extends ApiResult {

    private List<UserFriendRequest> mPendingRequestArray;
    private List<UserFriendRequest> mRequestHistoryArray;
    private boolean mNext;

    public FriendRequestUpdateResult() {
        super();
    }

    public List<UserFriendRequest> getPendingRequestArray() {
        return mPendingRequestArray;
    }

    public void setPendingRequestArray(List<UserFriendRequest> pendingRequestArray) {
        mPendingRequestArray = pendingRequestArray;
    }

    public List<UserFriendRequest> getRequestHistoryArray() {
        return mRequestHistoryArray;
    }

    public void setRequestHistoryArray(List<UserFriendRequest> requestHistoryArray) {
        mRequestHistoryArray = requestHistoryArray;
    }

    public boolean hasNext() {
        return mNext;
    }

    public void setNext(boolean next) {
        mNext = next;
    }
}
