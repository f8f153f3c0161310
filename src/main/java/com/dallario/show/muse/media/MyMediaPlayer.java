/*
 * Assembles a layered video player by creating a surface layer, a playback control layer, a
 * subtitle layer and a top layer, and handing them in that order to a LayerManager together with
 * the video. Once the manager exists, its ExoplayerWrapper gets the subtitle layer as text
 * listener and the top layer as playback listener, and can optionally seek to a start position.
 * The remaining methods read position and state through the manager's control, pass play and pause
 * on while keeping the surface layer's autoplay flag in step, toggle the control and subtitle
 * layers together, and release the surface layer and then the manager.
 */
package com.dallario.show.muse.media;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.dallario.show.muse.R;
import com.dallario.show.muse.bean.DetailsBean;
import com.google.android.libraries.mediaframework.exoplayerextensions.ExoplayerWrapper;
import com.google.android.libraries.mediaframework.exoplayerextensions.Video;
import com.google.android.libraries.mediaframework.layeredvideo.Layer;
import com.google.android.libraries.mediaframework.layeredvideo.LayerManager;
import com.google.android.libraries.mediaframework.layeredvideo.VideoSurfaceLayer;

import java.util.ArrayList;
import java.util.List;

/**
 * A wrapper around {@link com.google.android.libraries.mediaframework.layeredvideo.LayerManager}.
 */
public class MyMediaPlayer {

    private final LayerManager layerManager;
    private final VideoSurfaceLayer surfaceLayer;
    private final MyPlaybackControlLayer playbackControlLayer;
    private final MySubtitleLayer subtitleLayer;
    private final PlayerTopLayer topLayer;
    private final Activity activity;
    /**
     * Holds the autoplay value given at construction, which play() restores to the surface layer
     * after pause() clears it.
     */
    private boolean autoplay;

    public MyMediaPlayer(Activity activity, FrameLayout layerParent, Video video, String title,
                         boolean autoplay, List<DetailsBean.VideoQuestionsBean> videoQuestions) {
        // Starts from the beginning with no fullscreen callback.
        this(activity, layerParent, video, title, autoplay, 0, null, videoQuestions);
    }

    public MyMediaPlayer(Activity activity, FrameLayout layerParent, Video video, String title,
                         boolean autoplay, int startMs, MyPlaybackControlLayer.FullscreenCallback callback,List<DetailsBean.VideoQuestionsBean> videoQuestions) {
        this.activity = activity;
        playbackControlLayer = new MyPlaybackControlLayer(title, callback,videoQuestions);
        subtitleLayer = new MySubtitleLayer();
        topLayer = new PlayerTopLayer();
        surfaceLayer = new VideoSurfaceLayer(autoplay);
        this.autoplay = autoplay;
        // Despite the method's name, this only sets the control layer's text color to the white
        // color resource.
        setControlsTimeout(activity.getResources().getColor(R.color.white));
        List<Layer> layerList = new ArrayList<>();
        layerList.add(surfaceLayer);
        layerList.add(playbackControlLayer);
        layerList.add(subtitleLayer);
        layerList.add(topLayer);
        layerManager = new LayerManager(activity, layerParent, video, layerList);
        // The subtitle and top layers are told the built manager explicitly here, since both need
        // it before the listener wiring below.
        subtitleLayer.onLayerDisplayed(layerManager);
        topLayer.onLayerDisplayed(layerManager);
        // The wrapper exists only once the LayerManager is constructed, so this wiring must follow
        // it.
        layerManager.getExoplayerWrapper().setTextListener(subtitleLayer);
        layerManager.getExoplayerWrapper().addListener(topLayer);
        // A start of zero or less leaves playback at the beginning; for example, 30000 seeks to 30
        // seconds.
        if (startMs > 0) {
            layerManager.getExoplayerWrapper().seekTo(startMs);
        }
    }

    public void addPlaybackListener(ExoplayerWrapper.PlaybackListener playbackListener) {
        layerManager.getExoplayerWrapper().addListener(playbackListener);
    }

    public int getCurrentPosition() {
        return layerManager.getControl().getCurrentPosition();
    }

    public int getDuration() {
        return layerManager.getControl().getDuration();
    }

    public boolean isPlaying() {
        return layerManager.getControl().isPlaying();
    }

    public void hideControls() {
        playbackControlLayer.hideControls();
        // The subtitle layer is hidden and shown together with the controls.
        subtitleLayer.setVisibility(View.GONE);

    }

    public void showControls() {
        playbackControlLayer.showControls();
        subtitleLayer.setVisibility(View.VISIBLE);
    }

    public boolean isControlsVisible() {
        // Reads the control layer's controlsShown field directly rather than calling a method on
        // it.
        return playbackControlLayer.controlsShown;
    }

    /**
     * Pauses the player.
     */
    public void pause() {
        // Clearing autoplay keeps the surface layer from starting playback by itself while paused.
        surfaceLayer.setAutoplay(false);
        layerManager.getControl().pause();
    }

    /**
     * Starts/resumes the player.
     */
    public void play() {
        // Restores the constructor's value, so a player built with autoplay true gets it back
        // after pause set it false.
        surfaceLayer.setAutoplay(autoplay);
        layerManager.getControl().start();
    }

    public void setFullscreenCallback(MyPlaybackControlLayer.FullscreenCallback fullscreenCallback) {
        playbackControlLayer.setFullscreenCallback(fullscreenCallback);
    }

    /**
     * Passes the given color to the playback control layer.
     */
    public void setControlsTimeout(int color) {
        playbackControlLayer.setTextColor(color);
    }

    /**
     * Releases all resources associated with media playback.
     */
    public void release() {
        // The surface layer is released before the manager that holds it.
        surfaceLayer.release();
        layerManager.release();
    }

    /**
     * Get the {@link LayerManager} associated with the current player.
     */
    public LayerManager getLayerManager() {
        return layerManager;
    }

    /**
     * Get the {@link MySubtitleLayer} associated with the current player.
     */
    public MySubtitleLayer getSubtitleLayer() {
        return subtitleLayer;
    }

    public PlayerTopLayer getTopLayer() {
        return topLayer;
    }

    public MyPlaybackControlLayer getPlaybackControlLayer() {
        return playbackControlLayer;
    }

}
