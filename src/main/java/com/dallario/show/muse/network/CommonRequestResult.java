package com.dallario.show.muse.network;

/**
 * Result of the calls whose answer is only a flag: "success" for requests that change something
 * on the server, "uploaded" for the logs and records the app sends up.
 */
public class CommonRequestResult extends ApiResult {

    private boolean mSuccess;
    private boolean mUploaded;

    public CommonRequestResult() {
        super();
        mSuccess = false;
        mUploaded = false;
    }

    public boolean isSuccess() {
        return mSuccess;
    }

    public void setSuccess(boolean success) {
        mSuccess = success;
    }

    public boolean isUploaded() {
        return mUploaded;
    }

    public void setUploaded(boolean uploaded) {
        mUploaded = uploaded;
    }
}
