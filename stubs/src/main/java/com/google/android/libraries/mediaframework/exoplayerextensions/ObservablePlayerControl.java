/*
 * Stand-in for the Google media framework (com.google.android.libraries.mediaframework, not
 * served), plain: a PlayerControl that tells its callbacks about start and pause.
 */
package com.google.android.libraries.mediaframework.exoplayerextensions;

import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.util.PlayerControl;

import java.util.ArrayList;
import java.util.List;

/**
 * Start and pause first set play-when-ready, then notify every callback added once, looping over a
 * copy so a callback may add callbacks safely.
 */
public class ObservablePlayerControl extends PlayerControl {

    private final List<PlayerControlCallback> callbacks = new ArrayList<PlayerControlCallback>();

    public ObservablePlayerControl(ExoPlayer exoPlayer) {
        super(exoPlayer);
    }

    public void addCallback(PlayerControlCallback callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    @Override
    public void start() {
        super.start();
        for (PlayerControlCallback callback : new ArrayList<PlayerControlCallback>(callbacks)) {
            callback.onPlay();
        }
    }

    @Override
    public void pause() {
        super.pause();
        for (PlayerControlCallback callback : new ArrayList<PlayerControlCallback>(callbacks)) {
            callback.onPause();
        }
    }
}
