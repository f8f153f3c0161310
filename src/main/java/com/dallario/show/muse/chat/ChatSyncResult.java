/*
 * A plain holder on top of ApiResult. Each setter stores the list or string reference as given,
 * and each getter returns that same reference, so callers share the lists rather than copies.
 */
package com.dallario.show.muse.chat;

import com.dallario.show.muse.network.ApiResult;
import com.dallario.show.muse.user.UserFriend;

import java.util.List;

/**
 * API result of a chat sync: friends, chatrooms and their members. The lists and the time stamp
 * stay null until they are set.
 */
public class ChatSyncResult extends ApiResult {

    /**
     * Key names for the four parts of a sync result; each field below holds one part.
     */
    public static final String KEY_TIME_STAMP = "time_stamp";
    public static final String KEY_FRIENDS = "friends";
    public static final String KEY_CHATROOMS = "chatrooms";
    public static final String KEY_MEMBERS = "members";

    private List<UserFriend> mFriends;
    private List<UserChatroom> mChatrooms;
    private List<UserChatroomMember> mMembers;
    private String mTimeStamp;

    public List<UserFriend> getFriends() {
        return mFriends;
    }

    public void setFriends(List<UserFriend> friends) {
        mFriends = friends;
    }

    public List<UserChatroom> getChatrooms() {
        return mChatrooms;
    }

    public void setChatrooms(List<UserChatroom> chatrooms) {
        mChatrooms = chatrooms;
    }

    public List<UserChatroomMember> getMembers() {
        return mMembers;
    }

    public void setMembers(List<UserChatroomMember> members) {
        mMembers = members;
    }

    public String getTimeStamp() {
        return mTimeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        mTimeStamp = timeStamp;
    }
}
