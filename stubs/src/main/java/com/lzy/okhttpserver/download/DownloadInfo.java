/* Stand-in for the lzy okhttpserver library (not served): one download task as its callers see
 * it: key, url, request, listener, state (DownloadManager.NONE ... ERROR), lengths and speed. */
package com.lzy.okhttpserver.download;

import com.lzy.okhttpserver.listener.DownloadListener;
import com.lzy.okhttputils.request.BaseRequest;

public class DownloadInfo {
    private final String taskKey;
    private String url;
    private BaseRequest request;
    private volatile DownloadListener listener;
    private String targetPath;
    private volatile int state = DownloadManager.NONE;
    private volatile long totalLength;
    private volatile long downloadLength;
    private volatile long networkSpeed;
    /** The run queued or under way for this task, or null. */
    DownloadManager.DownloadTask task;

    DownloadInfo(String taskKey) {
        this.taskKey = taskKey;
    }

    public String getTaskKey() {
        return taskKey;
    }

    public String getUrl() {
        return url;
    }

    void setUrl(String url) {
        this.url = url;
    }

    public BaseRequest getRequest() {
        return request;
    }

    void setRequest(BaseRequest request) {
        this.request = request;
    }

    public DownloadListener getListener() {
        return listener;
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    String getTargetPath() {
        return targetPath;
    }

    void setTargetPath(String targetPath) {
        this.targetPath = targetPath;
    }

    public int getState() {
        return state;
    }

    void setState(int state) {
        this.state = state;
    }

    public long getTotalLength() {
        return totalLength;
    }

    void setTotalLength(long totalLength) {
        this.totalLength = totalLength;
    }

    public long getDownloadLength() {
        return downloadLength;
    }

    void setDownloadLength(long downloadLength) {
        this.downloadLength = downloadLength;
    }

    public long getNetworkSpeed() {
        return networkSpeed;
    }

    void setNetworkSpeed(long networkSpeed) {
        this.networkSpeed = networkSpeed;
    }

    @Override
    public String toString() {
        return "DownloadInfo{taskKey=" + taskKey + ", url=" + url + ", state=" + state
                + ", " + downloadLength + "/" + totalLength + "}";
    }
}
