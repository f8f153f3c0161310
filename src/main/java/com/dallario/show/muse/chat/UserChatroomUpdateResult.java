package com.dallario.show.muse.chat;

import java.util.List;

/**
 * Server reply to a chatroom change (create, rename, invite, leave): the chatroom and its members.
 */
public class UserChatroomUpdateResult {

    private UserChatroom mChatroom;
    private List<UserChatroomMember> mMembers;

    public UserChatroomUpdateResult() {}

    public UserChatroom getChatroom() {
        return mChatroom;
    }

    public void setChatroom(UserChatroom chatroom) {
        mChatroom = chatroom;
    }

    public List<UserChatroomMember> getMembers() {
        return mMembers;
    }

    public void setMembers(List<UserChatroomMember> members) {
        mMembers = members;
    }
}
