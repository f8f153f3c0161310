/*
 * Stand-in for the Google media framework (com.google.android.libraries.mediaframework, not
 * served), plain: the address and kind of a video to play.
 */
package com.google.android.libraries.mediaframework.exoplayerextensions;

public class Video {

    public enum VideoType {
        DASH,
        HLS,
        MP4,
        OTHER
    }

    private final String url;
    private final VideoType videoType;
    private final String contentId;

    public Video(String url, VideoType videoType) {
        this(url, videoType, null);
    }

    public Video(String url, VideoType videoType, String contentId) {
        this.url = url;
        this.videoType = videoType;
        this.contentId = contentId;
    }

    public String getUrl() {
        return url;
    }

    public VideoType getVideoType() {
        return videoType;
    }

    public String getContentId() {
        return contentId;
    }
}
