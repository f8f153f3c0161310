package com.dallario.show.muse.chat;

/**
 * One row of the chat list: a friend or a chatroom with its last message. The message fields stay
 * empty (type 0, null text) when there is no message yet.
 */
public class ChatCellData {

    private ChatTarget mChatTarget;
    private int mMsgType = 0;
    private int mMsgSendType = 0;
    private String mSendingTime;
    private String mMsgText;
    private boolean mRead = false;

    public ChatCellData() {}

    public ChatTarget getChatTarget() {
        return mChatTarget;
    }

    public void setChatTarget(ChatTarget chatTarget) {
        mChatTarget = chatTarget;
    }

    public int getMsgType() {
        return mMsgType;
    }

    public void setMsgType(int msgType) {
        mMsgType = msgType;
    }

    public int getMsgSendType() {
        return mMsgSendType;
    }

    public void setMsgSendType(int msgSendType) {
        mMsgSendType = msgSendType;
    }

    public String getSendingTime() {
        return mSendingTime;
    }

    public void setSendingTime(String sendingTime) {
        mSendingTime = sendingTime;
    }

    public String getMsgText() {
        return mMsgText;
    }

    public void setMsgText(String msgText) {
        mMsgText = msgText;
    }

    public boolean isRead() {
        return mRead;
    }

    /**
     * Any nonzero value counts as read.
     */
    public void setRead(int read) {
        mRead = read != 0;
    }
}
