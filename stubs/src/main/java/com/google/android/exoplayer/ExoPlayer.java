/*
 * Stand-in for ExoPlayer 1.x (com.google.android.exoplayer; only 2.x is served), plain: the
 * player contract with its playback states. The one implementation (in the mediaframework
 * stand-in's ExoplayerWrapper) decodes nothing and only keeps time.
 */
package com.google.android.exoplayer;

public interface ExoPlayer {

    int STATE_IDLE = 1;
    int STATE_PREPARING = 2;
    int STATE_BUFFERING = 3;
    int STATE_READY = 4;
    int STATE_ENDED = 5;

    long UNKNOWN_TIME = -1;

    int getPlaybackState();

    void setPlayWhenReady(boolean playWhenReady);

    boolean getPlayWhenReady();

    void seekTo(long positionMs);

    /** Position in ms. */
    long getCurrentPosition();

    /** Duration in ms, or UNKNOWN_TIME. */
    long getDuration();

    int getBufferedPercentage();

    void release();
}
