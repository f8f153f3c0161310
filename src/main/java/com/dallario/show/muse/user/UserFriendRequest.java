/*
 * Models one friend request between a sender and a recipient, parsed from a server JSON object
 * through the COL_ keys. The stored STATUS_ value records where the request stands. getRequestType
 * combines that status with the viewing user's id to give a TYPE_ value that tells which side
 * acted. The read flag is kept apart from the JSON fields and is changed only through its setters.
 */
package com.dallario.show.muse.user;

import com.dallario.show.muse.main.JSONParser;

import org.json.JSONObject;

public class UserFriendRequest {

    public static final String TABLE_NAME = "bzShowMuse_user_friend_request";

    public static final String COL_CREATION_TIME = "creation_time";
    public static final String COL_UPDATE_TIME = "update_time";
    public static final String COL_REQUEST_ID = "id";
    public static final String COL_SENDER_ID = "sender_id";
    public static final String COL_RECIPIENT_ID = "recipient_id";
    public static final String COL_OPPONENT_NAME = "opponent_name";
    public static final String COL_OPPONENT_QB_CHAT_ID = "opponent_qb_chat_id";
    public static final String COL_STATUS = "status";
    public static final String COL_READ = "read";

    /**
     * Request states as stored in mStatus; any other number is kept as it is but maps to
     * TYPE_UNKNOWN.
     */
    public static final int STATUS_NONE = 0;
    public static final int STATUS_WAITING = 1;
    public static final int STATUS_CANCELED = 2;
    public static final int STATUS_ACCEPTED= 3;
    public static final int STATUS_IGNORED = 4;

    /**
     * These are the current user's point of view, derived by getRequestType: USER_ types describe
     * what the current user did, and FRIEND_ types describe what the other side did.
     */
    public static final int TYPE_UNKNOWN = 0;
    public static final int TYPE_USER_SENT = 1;
    public static final int TYPE_USER_ACCEPTED = 2;
    public static final int TYPE_USER_REJECTED = 3;
    public static final int TYPE_FRIEND_SENT = 4;
    public static final int TYPE_FRIEND_ACCEPTED = 5;
    public static final int TYPE_FRIEND_REJECTED = 6;

    private String mCreationTime = "";
    private String mUpdateTime = "";
    private int mRequestId = 0;
    private int mSenderId = 0;
    private int mRecipientId = 0;
    private String mOpponentName = "";
    private int mOpponentQBChatId = 0;
    private int mStatus = STATUS_NONE;
    private boolean mRead = false;

    public UserFriendRequest() {}

    /**
     * Reads every COL_ field except COL_READ, so mRead stays false until setRead is called.
     * Missing ints fall back to 0, which for the status is STATUS_NONE.
     */
    public UserFriendRequest(JSONObject jsonObject) {
        this();
        setCreationTime(JSONParser.optString(jsonObject, COL_CREATION_TIME));
        setUpdateTime(JSONParser.optString(jsonObject, COL_UPDATE_TIME));
        setRequestId(JSONParser.optInt(jsonObject, COL_REQUEST_ID, 0));
        setSenderId(JSONParser.optInt(jsonObject, COL_SENDER_ID, 0));
        setRecipientId(JSONParser.optInt(jsonObject, COL_RECIPIENT_ID, 0));
        setOpponentName(JSONParser.optString(jsonObject, COL_OPPONENT_NAME));
        setOpponentQBChatId(JSONParser.optInt(jsonObject, COL_OPPONENT_QB_CHAT_ID, 0));
        setStatus(JSONParser.optInt(jsonObject, COL_STATUS, 0));
    }

    public String getCreationTime() {
        return mCreationTime;
    }

    public void setCreationTime(String creationTime) {
        mCreationTime = creationTime;
    }

    public String getUpdateTime() {
        return mUpdateTime;
    }

    public void setUpdateTime(String updateTime) {
        mUpdateTime = updateTime;
    }

    public int getRequestId() {
        return mRequestId;
    }

    public void setRequestId(int requestId) {
        mRequestId = requestId;
    }

    public int getSenderId() {
        return mSenderId;
    }

    public void setSenderId(int senderId) {
        mSenderId = senderId;
    }

    public int getRecipientId() {
        return mRecipientId;
    }

    public void setRecipientId(int recipientId) {
        mRecipientId = recipientId;
    }

    public String getOpponentName() {
        return mOpponentName;
    }

    public void setOpponentName(String opponentName) {
        mOpponentName = opponentName;
    }

    public int getOpponentQBChatId() {
        return mOpponentQBChatId;
    }

    public void setOpponentQBChatId(int opponentQBChatId) {
        mOpponentQBChatId = opponentQBChatId;
    }

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int status) {
        mStatus = status;
    }

    public boolean isRead() {
        return mRead;
    }

    public int isReadIntValue() {
        return mRead ? 1 : 0;
    }

    public void setRead(boolean read) {
        mRead = read;
    }

    /**
     * Any non-zero value counts as read, matching isReadIntValue, which gives back 1 or 0.
     */
    public void setRead(int read) {
        mRead = read != 0;
    }

    /**
     * First splits on whether currentUserId is the sender, then on the status. For example, with
     * sender 7 viewing as user 7 and status STATUS_ACCEPTED (3), the result is
     * TYPE_FRIEND_ACCEPTED (5), while recipient 9 viewing the same request gets TYPE_USER_ACCEPTED
     * (2). STATUS_NONE, STATUS_CANCELED and any unlisted status give TYPE_UNKNOWN on both sides.
     */
    public int getRequestType(int currentUserId) {
        int type = TYPE_UNKNOWN;
        if (mSenderId == currentUserId) {
            if (mStatus == STATUS_WAITING) {
                type = TYPE_USER_SENT;
            } else if (mStatus == STATUS_ACCEPTED) {
                type = TYPE_FRIEND_ACCEPTED;
            } else if (mStatus == STATUS_IGNORED) {
                type = TYPE_FRIEND_REJECTED;
            }
        } else {
            if (mStatus == STATUS_WAITING) {
                type = TYPE_FRIEND_SENT;
            } else if (mStatus == STATUS_ACCEPTED) {
                type = TYPE_USER_ACCEPTED;
            } else if (mStatus == STATUS_IGNORED) {
                type = TYPE_USER_REJECTED;
            }
        }
        return type;
    }
}
