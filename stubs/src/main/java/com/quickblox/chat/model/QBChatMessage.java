/* Stand-in working replacement for QuickBlox 2.x (not served): a chat message with a body, custom
 * properties and attachments. The in-process QuickBlox server fills in the id, the sender and the
 * dialog when it takes the message; each receiver gets its own copy. */
package com.quickblox.chat.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Plain message holder whose copy constructor gives fresh property and attachment collections but
 * shares the QBAttachment objects themselves; this stub has no attachment getter, so added
 * attachments cannot be read back, unlike QuickBlox's getAttachments.
 */
public class QBChatMessage {

    private String mId;
    private String mDialogId;
    private String mBody;
    private long mDateSent;
    private Integer mSenderId;
    private Integer mRecipientId;
    private boolean mSaveToHistory;
    private Map<String, String> mProperties = new HashMap<String, String>();
    private List<QBAttachment> mAttachments = new ArrayList<QBAttachment>();

    public QBChatMessage() {
    }

    public QBChatMessage(QBChatMessage other) {
        mId = other.mId;
        mDialogId = other.mDialogId;
        mBody = other.mBody;
        mDateSent = other.mDateSent;
        mSenderId = other.mSenderId;
        mRecipientId = other.mRecipientId;
        mSaveToHistory = other.mSaveToHistory;
        mProperties = new HashMap<String, String>(other.mProperties);
        mAttachments = new ArrayList<QBAttachment>(other.mAttachments);
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getDialogId() {
        return mDialogId;
    }

    public void setDialogId(String dialogId) {
        mDialogId = dialogId;
    }

    public String getBody() {
        return mBody;
    }

    public void setBody(String body) {
        mBody = body;
    }

    public long getDateSent() {
        return mDateSent;
    }

    public void setDateSent(long dateSent) {
        mDateSent = dateSent;
    }

    public Integer getSenderId() {
        return mSenderId;
    }

    public void setSenderId(Integer senderId) {
        mSenderId = senderId;
    }

    public Integer getRecipientId() {
        return mRecipientId;
    }

    public void setRecipientId(int recipientId) {
        mRecipientId = recipientId;
    }

    public boolean isSaveToHistory() {
        return mSaveToHistory;
    }

    public void setSaveToHistory(boolean saveToHistory) {
        mSaveToHistory = saveToHistory;
    }

    public Map<String, String> getProperties() {
        return mProperties;
    }

    public void setProperty(String name, String value) {
        mProperties.put(name, value);
    }

    public void addAttachment(QBAttachment attachment) {
        mAttachments.add(attachment);
    }
}
