/*
 * Stand-in for the Google media framework (com.google.android.libraries.mediaframework, not
 * served), plain: a player that decodes nothing. It keeps the playback state, play-when-ready,
 * the position (advancing with elapsed time while playing) and the duration (read from the
 * header of a local MP4 file, else unknown), and a text track of timed cues (addTextCue) whose
 * current text goes to the TextListener as playback passes it. State changes reach the
 * PlaybackListeners on the main thread.
 */
package com.google.android.libraries.mediaframework.exoplayerextensions;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer.ExoPlayer;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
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

    private static final long TICK_MS = 100;

    private final Video video;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArrayList<PlaybackListener> listeners = new CopyOnWriteArrayList<PlaybackListener>();
    private final List<long[]> cueTimes = new ArrayList<long[]>();
    private final List<String> cueTexts = new ArrayList<String>();
    private TextListener textListener;
    private String shownText = "";

    private final TimedPlayer player = new TimedPlayer();
    private int state = ExoPlayer.STATE_IDLE;
    private boolean playWhenReady;
    private long durationMs = ExoPlayer.UNKNOWN_TIME;
    /** Position at baseRealtime; while playing the position runs on from there. */
    private long basePositionMs;
    private long baseRealtime;
    private int lastReportedState = -1;
    private boolean lastReportedPlayWhenReady;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            onTick();
        }
    };

    public ExoplayerWrapper(Video video) {
        this.video = video;
    }

    public ExoPlayer getExoplayer() {
        return player;
    }

    /** Loads the video: PREPARING, then READY once its duration is known. */
    public void prepare() {
        setState(ExoPlayer.STATE_PREPARING);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (state != ExoPlayer.STATE_PREPARING) {
                    return;
                }
                durationMs = readMp4DurationMs(video == null ? null : video.getUrl());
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

    public void setTextListener(TextListener listener) {
        this.textListener = listener;
    }

    /** Adds a cue of the text track, shown from startMs until endMs. */
    public void addTextCue(long startMs, long endMs, String text) {
        cueTimes.add(new long[]{startMs, endMs});
        cueTexts.add(text);
        updateText();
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
        scheduleTick();
    }

    /** Seeks: BUFFERING, then READY at the new position. */
    public void seekTo(long positionMs) {
        long position = Math.max(0, positionMs);
        if (durationMs != ExoPlayer.UNKNOWN_TIME) {
            position = Math.min(position, durationMs);
        }
        basePositionMs = position;
        baseRealtime = SystemClock.elapsedRealtime();
        updateText();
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

    public long getCurrentPosition() {
        long position = basePositionMs;
        if (isAdvancing()) {
            position += SystemClock.elapsedRealtime() - baseRealtime;
        }
        if (durationMs != ExoPlayer.UNKNOWN_TIME) {
            position = Math.min(position, durationMs);
        }
        return position;
    }

    public long getDuration() {
        return durationMs;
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
        scheduleTick();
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

    private void scheduleTick() {
        handler.removeCallbacks(tick);
        if (isAdvancing()) {
            handler.postDelayed(tick, TICK_MS);
        }
    }

    private void onTick() {
        updateText();
        if (durationMs != ExoPlayer.UNKNOWN_TIME && getCurrentPosition() >= durationMs) {
            setState(ExoPlayer.STATE_ENDED);
            return;
        }
        scheduleTick();
    }

    private void updateText() {
        long position = getCurrentPosition();
        String text = "";
        for (int i = 0; i < cueTimes.size(); i++) {
            long[] time = cueTimes.get(i);
            if (position >= time[0] && position < time[1]) {
                text = cueTexts.get(i);
                break;
            }
        }
        if (!text.equals(shownText)) {
            shownText = text;
            if (textListener != null) {
                textListener.onText(text);
            }
        }
    }

    /** The movie duration from a local MP4 file's mvhd box, or UNKNOWN_TIME. */
    private static long readMp4DurationMs(String url) {
        if (url == null) {
            return ExoPlayer.UNKNOWN_TIME;
        }
        Uri uri = Uri.parse(url);
        String path;
        if (uri.getScheme() == null) {
            path = url;
        } else if ("file".equals(uri.getScheme())) {
            path = uri.getPath();
        } else {
            return ExoPlayer.UNKNOWN_TIME;
        }
        File file = new File(path);
        if (!file.isFile()) {
            return ExoPlayer.UNKNOWN_TIME;
        }
        DataInputStream in = null;
        try {
            in = new DataInputStream(new FileInputStream(file));
            return findMvhdDuration(in, file.length());
        } catch (IOException e) {
            return ExoPlayer.UNKNOWN_TIME;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /** Walks the boxes in the next length bytes, entering moov, up to mvhd. */
    private static long findMvhdDuration(DataInputStream in, long length) throws IOException {
        long read = 0;
        while (read + 8 <= length) {
            long size = in.readInt() & 0xffffffffL;
            int type = in.readInt();
            long header = 8;
            if (size == 1) {
                size = in.readLong();
                header = 16;
            } else if (size == 0) {
                size = length - read;
            }
            if (size < header) {
                return ExoPlayer.UNKNOWN_TIME;
            }
            if (type == 0x6d6f6f76) { // moov
                return findMvhdDuration(in, size - header);
            }
            if (type == 0x6d766864) { // mvhd
                int version = in.readUnsignedByte();
                in.skipBytes(3);
                long timescale;
                long duration;
                if (version == 1) {
                    in.skipBytes(16);
                    timescale = in.readInt() & 0xffffffffL;
                    duration = in.readLong();
                } else {
                    in.skipBytes(8);
                    timescale = in.readInt() & 0xffffffffL;
                    duration = in.readInt() & 0xffffffffL;
                }
                return timescale == 0 ? ExoPlayer.UNKNOWN_TIME : duration * 1000 / timescale;
            }
            long skip = size - header;
            while (skip > 0) {
                long skipped = in.skip(skip);
                if (skipped <= 0) {
                    return ExoPlayer.UNKNOWN_TIME;
                }
                skip -= skipped;
            }
            read += size;
        }
        return ExoPlayer.UNKNOWN_TIME;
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
            return state == ExoPlayer.STATE_IDLE || state == ExoPlayer.STATE_PREPARING ? 0 : 100;
        }

        @Override
        public void release() {
            ExoplayerWrapper.this.release();
        }
    }
}
