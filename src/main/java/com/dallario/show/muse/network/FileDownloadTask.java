package com.dallario.show.muse.network;

/**
 * One file for NetworkManager's download queue: where it comes from, where it goes, and the
 * broadcast actions that report its progress and its end. The progress object goes out with each
 * broadcast under "ProgressObject" so receivers can tell the downloads apart.
 */
public class FileDownloadTask {

    private String mSourcePath;
    private String mTargetPath;
    private String mProgressNotification;
    private String mCompleteNotification;
    private Object mProgressObject;
    private long mExpectedFileSize;

    public FileDownloadTask(String sourcePath, String targetPath) {
        mSourcePath = sourcePath;
        mTargetPath = targetPath;
        mProgressNotification = null;
        mCompleteNotification = null;
        mProgressObject = null;
        // -1 means unknown; the content length of the answer is used then
        mExpectedFileSize = -1;
    }

    public String getSourcePath() {
        return mSourcePath;
    }

    public String getTargetPath() {
        return mTargetPath;
    }

    public String getProgressNotification() {
        return mProgressNotification;
    }

    public void setProgressNotification(String progressNotification) {
        mProgressNotification = progressNotification;
    }

    public String getCompleteNotification() {
        return mCompleteNotification;
    }

    public void setCompleteNotification(String completeNotification) {
        mCompleteNotification = completeNotification;
    }

    public Object getProgressObject() {
        return mProgressObject;
    }

    public void setProgressObject(Object progressObject) {
        mProgressObject = progressObject;
    }

    public long getExpectedFileSize() {
        return mExpectedFileSize;
    }

    public void setExpectedFileSize(long expectedFileSize) {
        mExpectedFileSize = expectedFileSize;
    }
}
