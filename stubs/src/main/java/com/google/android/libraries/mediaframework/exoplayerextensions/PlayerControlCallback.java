/*
 * Stand-in for the Google media framework (com.google.android.libraries.mediaframework, not
 * served), plain: told when the player control starts or pauses playback.
 */
package com.google.android.libraries.mediaframework.exoplayerextensions;

public interface PlayerControlCallback {

    void onPlay();

    void onPause();
}
