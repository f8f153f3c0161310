/*
 * Adds one boolean to ApiResult, read with isUpdated and set with setUpdated; KEY_UPDATED holds
 * its string key, and the flag starts false.
 */
package com.dallario.show.muse.lesson;

import com.dallario.show.muse.network.ApiResult;

public class LessonProgressUpdateResult extends ApiResult {

    public static final String KEY_UPDATED  = "updated";

    private boolean            mUpdated;

    public LessonProgressUpdateResult() {
        super();
    }

    public boolean isUpdated() {
        return mUpdated;
    }

    public void setUpdated(boolean updated) {
        mUpdated = updated;
    }

}
