package com.dallario.show.muse.chat;

import android.content.Context;

import com.dallario.show.muse.main.AppManager;
import com.dallario.show.muse.network.ImageDownloadTask;

/**
 * Downloads the photo of a chatroom, taken from the stored chatroom. A room that is not stored, or
 * has no photo, leaves the request path empty.
 */
public class ChatroomIconDownloadTask extends ImageDownloadTask {

    public static final String DEBUG_TAG = ChatroomIconDownloadTask.class.getSimpleName();

    private int mRoomId;

    public ChatroomIconDownloadTask(Context context, int roomId) {
        super(context);
        mRoomId = roomId;

        mShouldCacheImage = true;

        UserChatroom chatroom = AppManager.getInstance(mContext).getChatroomById(roomId);
        mRequestPath = (chatroom != null && chatroom.getPhoto() != null) ? chatroom.getPhoto() : "";
        mCachePath = "";
    }

    public int getRoomId() {
        return mRoomId;
    }
}
