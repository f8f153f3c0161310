/*
 * Stand-in for the Google media framework (com.google.android.libraries.mediaframework, not
 * served), plain: a player that decodes nothing. It keeps the playback state, play-when-ready
 * and the position (advancing with elapsed time while playing); the duration stays unknown and
 * there is no text track. State changes reach the PlaybackListeners on the main thread.
 */
package com.google.android.libraries.mediaframework.exoplayerextensions;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer.ExoPlayer;

import java.util.concurrent.CopyOnWriteArrayList;

public class ExoplayerWrapper {

    public interface PlaybackListener {
        void onStateChanged(boolean playWhenReady, int playbackState);

        void onError(Exception e);

        void onVideoSizeChanged(int width, int height, int unAppliedRotationDegrees, float pixelWidthHeightRatio);
    }

    public interface TextListener {
        void onText(String text);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArrayList<PlaybackListener> listeners = new CopyOnWriteArrayList<PlaybackListener>();

    private final TimedPlayer player = new TimedPlayer();
    private int state = ExoPlayer.STATE_IDLE;
    private boolean playWhenReady;
    /** Position at baseRealtime; while playing the position runs on from there. */
    private long basePositionMs;
    private long baseRealtime;
    private int lastReportedState = -1;
    private boolean lastReportedPlayWhenReady;

    /**
     * The video argument is ignored in this stub, whereas the real wrapper builds renderers to
     * load and decode the media; here nothing reads a stream.
     */
    public ExoplayerWrapper(Video video) {
    }

    public ExoPlayer getExoplayer() {
        return player;
    }

    /** Loads the video: PREPARING, then READY. */
    public void prepare() {
        setState(ExoPlayer.STATE_PREPARING);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (state != ExoPlayer.STATE_PREPARING) {
                    return;
                }
                setState(ExoPlayer.STATE_READY);
            }
        });
    }

    public void addListener(PlaybackListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(PlaybackListener listener) {
        listeners.remove(listener);
    }

    /** Nothing decodes a text track here, so the listener gets no text. */
    public void setTextListener(TextListener listener) {
    }

    public int getPlaybackState() {
        return state;
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        basePositionMs = getCurrentPosition();
        baseRealtime = SystemClock.elapsedRealtime();
        this.playWhenReady = playWhenReady;
        reportState();
    }

    /** Seeks: BUFFERING, then READY at the new position. */
    public void seekTo(long positionMs) {
        basePositionMs = Math.max(0, positionMs);
        baseRealtime = SystemClock.elapsedRealtime();
        if (state == ExoPlayer.STATE_IDLE || state == ExoPlayer.STATE_PREPARING) {
            return;
        }
        setState(ExoPlayer.STATE_BUFFERING);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (state == ExoPlayer.STATE_BUFFERING) {
                    baseRealtime = SystemClock.elapsedRealtime();
                    setState(ExoPlayer.STATE_READY);
                }
            }
        });
    }

    /**
     * In this stub the position is worked out from elapsed wall-clock time while READY and
     * playing, not taken from a decoder as in the real player; for example, 1000 ms base plus 2500
     * ms elapsed gives 3500 ms.
     */
    public long getCurrentPosition() {
        long position = basePositionMs;
        if (isAdvancing()) {
            position += SystemClock.elapsedRealtime() - baseRealtime;
        }
        return position;
    }

    /**
     * Always UNKNOWN_TIME in this stub, so PlayerControl reports 0 and no end is ever reached; the
     * real wrapper gives the media's duration once it is known.
     */
    public long getDuration() {
        return ExoPlayer.UNKNOWN_TIME;
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
        basePositionMs = getCurrentPosition();
        playWhenReady = false;
        setState(ExoPlayer.STATE_IDLE);
        listeners.clear();
    }

    private boolean isAdvancing() {
        return playWhenReady && state == ExoPlayer.STATE_READY;
    }

    private void setState(int newState) {
        if (state == newState) {
            return;
        }
        basePositionMs = getCurrentPosition();
        baseRealtime = SystemClock.elapsedRealtime();
        state = newState;
        reportState();
    }

    private void reportState() {
        if (state == lastReportedState && playWhenReady == lastReportedPlayWhenReady) {
            return;
        }
        lastReportedState = state;
        lastReportedPlayWhenReady = playWhenReady;
        for (PlaybackListener listener : listeners) {
            listener.onStateChanged(playWhenReady, state);
        }
    }

    private class TimedPlayer implements ExoPlayer {

        @Override
        public int getPlaybackState() {
            return ExoplayerWrapper.this.getPlaybackState();
        }

        @Override
        public void setPlayWhenReady(boolean playWhenReady) {
            ExoplayerWrapper.this.setPlayWhenReady(playWhenReady);
        }

        @Override
        public boolean getPlayWhenReady() {
            return ExoplayerWrapper.this.getPlayWhenReady();
        }

        @Override
        public void seekTo(long positionMs) {
            ExoplayerWrapper.this.seekTo(positionMs);
        }

        @Override
        public long getCurrentPosition() {
            return ExoplayerWrapper.this.getCurrentPosition();
        }

        @Override
        public long getDuration() {
            return ExoplayerWrapper.this.getDuration();
        }

        @Override
        public int getBufferedPercentage() {
            // A fixed 0 before READY and 100 from then on in this stub, unlike the real player,
            // which reports how much of the media has actually buffered.
            return state == ExoPlayer.STATE_IDLE || state == ExoPlayer.STATE_PREPARING ? 0 : 100;
        }

        @Override
        public void release() {
            ExoplayerWrapper.this.release();
        }
    }
}
