/*
 * Image download task for a lesson's video thumbnail; the constructor fills the inherited request
 * and cache paths from AppManager using the lesson id.
 */
package com.dallario.show.muse.lesson;

import android.content.Context;

import com.dallario.show.muse.main.AppManager;
import com.dallario.show.muse.network.ImageDownloadTask;

public class LessonVideoImageDownloadTask extends ImageDownloadTask {
    private int mLessonId;

    public LessonVideoImageDownloadTask(Context context, int lessonId) {
        super(context);

        mLessonId = lessonId;
        // Paths are computed only here, so a later setLessonId call changes the stored id but not
        // where the image is fetched or cached.
        mRequestPath = AppManager.getInstance(mContext)
                .getLessonVideoThumbRequestPath(mLessonId);
        mCachePath = AppManager.getInstance(mContext)
                .getLessonVideoThumbCachePath(mLessonId);
    }

    public int getLessonId() {
        return mLessonId;
    }

    public void setLessonId(int lessonId) {
        this.mLessonId = lessonId;
    }
}
