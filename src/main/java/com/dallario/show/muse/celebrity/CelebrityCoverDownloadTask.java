/*
 * Downloads a celebrity's cover image. It fills in the request path and cache path that the
 * ImageDownloadTask base class works with, using AppManager and the celebrity id. Callers then set
 * views and drawables on the base task and execute it.
 */
package com.dallario.show.muse.celebrity;

import android.content.Context;

import com.dallario.show.muse.main.AppManager;
import com.dallario.show.muse.network.ImageDownloadTask;

public class CelebrityCoverDownloadTask extends ImageDownloadTask {

    private int mCelebrityId;

    public CelebrityCoverDownloadTask(Context context, int celebrityId) {
        super(context);
        mCelebrityId = celebrityId;
        // Both paths are computed once here, from the mContext field set up by super(context), so
        // they depend on the id passed to the constructor.
        mRequestPath =
                AppManager.getInstance(mContext).getCelebrityCoverImageRequestPath(mCelebrityId);
        mCachePath = AppManager.getInstance(mContext).getCelebrityCoverImageCachePath(mCelebrityId);
    }

    public int getCelebrityId() {
        return mCelebrityId;
    }

    /**
     * Changes only the stored id; the request and cache paths built in the constructor stay as
     * they were.
     */
    public void setCelebrityId(int celebrityId) {
        mCelebrityId = celebrityId;
    }
}
