/*
 * Holds one chatroom invitation as a plain value object. The JSON constructor fills it through
 * JSONParser, using the column names as keys, and the getters and setters expose each field.
 * getRequestType turns the sender id and the status into one of the TYPE_* values for a given
 * viewer. The TABLE_NAME and COL_* names are the keys shared by the JSON answers and the local
 * table. There is no shared state and no required call order; an object made with the empty
 * constructor holds empty strings, zero ids and STATUS_NONE.
 */
package com.dallario.show.muse.chat;

import com.dallario.show.muse.main.JSONParser;

import org.json.JSONObject;

/**
 * An invitation to join a chatroom, between a sender and a recipient, as stored in TABLE_NAME and
 * read from JSON. Same statuses and types as a friend request.
 */
public class UserChatroomRequest {

    public static final String TABLE_NAME = "bzShowMuse_user_chatroom_request";

    public static final String COL_CREATION_TIME = "creation_time";
    public static final String COL_UPDATE_TIME = "update_time";
    public static final String COL_REQUEST_ID = "id";
    public static final String COL_SENDER_ID = "sender_id";
    public static final String COL_RECIPIENT_ID = "recipient_id";
    public static final String COL_OPPONENT_NAME = "opponent_name";
    public static final String COL_ROOM_ID = "room_id";
    public static final String COL_ROOM_NAME = "room_name";
    public static final String COL_STATUS = "status";
    public static final String COL_READ = "read";

    /**
     * Statuses are stored and sent as plain ints. getRequestType only tells WAITING, ACCEPTED and
     * IGNORED apart, so NONE and CANCELED both end as TYPE_UNKNOWN.
     */
    public static final int STATUS_NONE = 0;
    public static final int STATUS_WAITING = 1;
    public static final int STATUS_CANCELED = 2;
    public static final int STATUS_ACCEPTED = 3;
    public static final int STATUS_IGNORED = 4;

    /**
     * The values getRequestType returns. They describe the request from the viewer's side,
     * depending on whether the viewer sent it or received it.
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
    private int mRoomId = 0;
    private String mRoomName = "";
    private int mStatus = STATUS_NONE;
    /**
     * The JSON constructor never reads COL_READ, so this stays false unless setRead is called.
     */
    private boolean mRead = false;

    public UserChatroomRequest() {}

    /**
     * Each key missing from the JSON leaves the default handed to JSONParser, which is 0 for every
     * int field.
     */
    public UserChatroomRequest(JSONObject jsonObject) {
        this();
        setCreationTime(JSONParser.optString(jsonObject, COL_CREATION_TIME));
        setUpdateTime(JSONParser.optString(jsonObject, COL_UPDATE_TIME));
        setRequestId(JSONParser.optInt(jsonObject, COL_REQUEST_ID, 0));
        setSenderId(JSONParser.optInt(jsonObject, COL_SENDER_ID, 0));
        setRecipientId(JSONParser.optInt(jsonObject, COL_RECIPIENT_ID, 0));
        setOpponentName(JSONParser.optString(jsonObject, COL_OPPONENT_NAME));
        setRoomId(JSONParser.optInt(jsonObject, COL_ROOM_ID, 0));
        setRoomName(JSONParser.optString(jsonObject, COL_ROOM_NAME));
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

    public int getRoomId() {
        return mRoomId;
    }

    public void setRoomId(int roomId) {
        mRoomId = roomId;
    }

    public String getRoomName() {
        return mRoomName;
    }

    public void setRoomName(String roomName) {
        mRoomName = roomName;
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

    /**
     * The read flag as 1 or 0, the same form setRead(int) takes back.
     */
    public int isReadIntValue() {
        return mRead ? 1 : 0;
    }

    public void setRead(boolean read) {
        mRead = read;
    }

    /**
     * Any nonzero value counts as read.
     */
    public void setRead(int read) {
        mRead = read != 0;
    }

    /**
     * Classifies the request from currentUserId's side, as UserFriendRequest.getRequestType does.
     */
    public int getRequestType(int currentUserId) {
        int type = TYPE_UNKNOWN;
        // Example with currentUserId 7: sender 7 with status ACCEPTED gives TYPE_FRIEND_ACCEPTED,
        // sender 3 with status WAITING gives TYPE_FRIEND_SENT, and status CANCELED gives
        // TYPE_UNKNOWN on either side.
        if (mSenderId == currentUserId) {
            if (mStatus == STATUS_WAITING) {
                type = TYPE_USER_SENT;
            } else if (mStatus == STATUS_ACCEPTED) {
                type = TYPE_FRIEND_ACCEPTED;
            } else if (mStatus == STATUS_IGNORED) {
                type = TYPE_FRIEND_REJECTED;
            }
        } else {
            // Any sender other than currentUserId, including 0 on an unfilled request, is treated
            // as the other party, so the viewer counts as the recipient.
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
