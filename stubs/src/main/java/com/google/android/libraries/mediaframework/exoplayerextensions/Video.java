/*
 * Stand-in for the Google media framework (com.google.android.libraries.mediaframework, not
 * served), plain: a video to play, by address and kind. The player stand-in decodes nothing, so
 * nothing reads them back.
 */
package com.google.android.libraries.mediaframework.exoplayerextensions;

public class Video {

    public enum VideoType {
        DASH,
        HLS,
        MP4,
        OTHER
    }

    public Video(String url, VideoType videoType) {
    }
}
