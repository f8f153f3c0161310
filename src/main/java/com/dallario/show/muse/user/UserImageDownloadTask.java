/*
 * Specializes the image download task for a user's profile icon or cover image. The constructor
 * chooses the request path from the type and user id through AppManager and turns on image
 * caching.
 */
package com.dallario.show.muse.user;

import android.content.Context;

import com.dallario.show.muse.main.AppManager;
import com.dallario.show.muse.network.ImageDownloadTask;

public class UserImageDownloadTask extends ImageDownloadTask {

    public static final String DEBUG_TAG = UserImageDownloadTask.class.getSimpleName();

    public static final int TYPE_UNKNOWN = 0;
    public static final int TYPE_ICON = 1;
    public static final int TYPE_COVER = 2;

    private int mUserId;
    private int mType;

    public UserImageDownloadTask(Context context, int userId, int type) {
        super(context);
        mUserId = userId;
        mType = type;

        mShouldCacheImage = true;

        // Any type other than TYPE_ICON or TYPE_COVER leaves the request and cache paths as the
        // superclass set them.
        switch(type) {
            case TYPE_ICON:
                mRequestPath = AppManager.getInstance(mContext).getUserProfileImgRequestPath(userId);
                mCachePath = "";
                break;

            case TYPE_COVER:
                mRequestPath = AppManager.getInstance(mContext).getUserCoverImgRequestPath(userId);
                mCachePath = "";
                break;

            default:
                break;
        }
    }

    public int getUserId() {
        return mUserId;
    }

    public void setUserId(int userId) {
        mUserId = userId;
    }

    public int getType() {
        return mType;
    }

    /**
     * Changing the type or the user id later does not recompute the request path chosen in the
     * constructor.
     */
    public void setType(int type) {
        mType = type;
    }
}
