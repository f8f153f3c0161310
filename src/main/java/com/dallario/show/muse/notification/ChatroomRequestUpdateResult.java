package com.dallario.show.muse.notification;

import com.dallario.show.muse.chat.UserChatroomRequest;
import com.dallario.show.muse.network.ApiResult;

import java.util.List;

/**
 * One page of chatroom join requests from the server: the pending ones, a page of the history,
 * and whether more history exists. The lists stay null until set.
 */
public class ChatroomRequestUpdateResult extends ApiResult {

    private List<UserChatroomRequest> mPendingRequests;
    private List<UserChatroomRequest> mHistoryRequests;
    private boolean mNext;

    public ChatroomRequestUpdateResult() {
        super();
    }

    public List<UserChatroomRequest> getPendingRequests() {
        return mPendingRequests;
    }

    public void setPendingRequests(List<UserChatroomRequest> pendingRequests) {
        mPendingRequests = pendingRequests;
    }

    public List<UserChatroomRequest> getHistoryRequests() {
        return mHistoryRequests;
    }

    public void setHistoryRequests(List<UserChatroomRequest> historyRequests) {
        mHistoryRequests = historyRequests;
    }

    public boolean hasNext() {
        return mNext;
    }

    public void setNext(boolean next) {
        mNext = next;
    }
}
