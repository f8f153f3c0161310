/*
 * Downloads a celebrity's profile image by filling in the base ImageDownloadTask's request and
 * cache paths from AppManager for the given id. Apart from the AppManager methods it calls, it
 * mirrors the cover-image task.
 */
package com.dallario.show.muse.celebrity;

import android.content.Context;

import com.dallario.show.muse.main.AppManager;
import com.dallario.show.muse.network.ImageDownloadTask;

public class CelebrityImageDownloadTask extends ImageDownloadTask {

    private int mCelebrityId;

    public CelebrityImageDownloadTask(Context context, int celebrityId) {
        super(context);
        mCelebrityId = celebrityId;
        // The paths are fixed here from the constructor's id, using the mContext set by
        // super(context).
        mRequestPath = AppManager.getInstance(mContext)
                .getCelebrityProfileImageRequestPath(mCelebrityId);
        mCachePath = AppManager.getInstance(mContext)
                .getCelebrityProfileImageCachePath(mCelebrityId);
    }

    public int getCelebrityId() {
        return mCelebrityId;
    }

    /**
     * Updates only the stored id; the request and cache paths keep the values from the
     * constructor.
     */
    public void setCelebrityId(int celebrityId) {
        mCelebrityId = celebrityId;
    }
}
