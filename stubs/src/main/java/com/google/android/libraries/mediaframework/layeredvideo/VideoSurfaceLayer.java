/*
 * Stand-in for the Google media framework (com.google.android.libraries.mediaframework, not
 * served), plain: the bottom layer where the video would be drawn (a black surface, as nothing
 * is decoded). With autoplay on, it starts playback whenever the player becomes ready.
 */
package com.google.android.libraries.mediaframework.layeredvideo;

import android.graphics.Color;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.exoplayer.ExoPlayer;
import com.google.android.libraries.mediaframework.exoplayerextensions.ExoplayerWrapper;

public class VideoSurfaceLayer implements Layer {

    private boolean autoplay;
    private LayerManager layerManager;
    private FrameLayout view;

    private final ExoplayerWrapper.PlaybackListener playbackListener = new ExoplayerWrapper.PlaybackListener() {
        @Override
        public void onStateChanged(boolean playWhenReady, int playbackState) {
            if (playbackState == ExoPlayer.STATE_READY && autoplay && !playWhenReady && layerManager != null) {
                layerManager.getControl().start();
            }
        }

        @Override
        public void onError(Exception e) {
        }

        @Override
        public void onVideoSizeChanged(int width, int height, int unAppliedRotationDegrees, float pixelWidthHeightRatio) {
        }
    };

    public VideoSurfaceLayer(boolean autoplay) {
        this.autoplay = autoplay;
    }

    @Override
    public FrameLayout createView(LayerManager layerManager) {
        this.layerManager = layerManager;
        view = new FrameLayout(layerManager.getActivity());
        view.setBackgroundColor(Color.BLACK);
        // The SurfaceView is never handed to the player, so it stays black. The library's layer
        // passes its surface to the ExoplayerWrapper, and video frames are drawn there.
        SurfaceView surfaceView = new SurfaceView(layerManager.getActivity());
        view.addView(surfaceView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        layerManager.getExoplayerWrapper().addListener(playbackListener);
        return view;
    }

    @Override
    public void onLayerDisplayed(LayerManager layerManager) {
    }

    public void setAutoplay(boolean autoplay) {
        this.autoplay = autoplay;
    }

    public void release() {
        if (layerManager != null) {
            layerManager.getExoplayerWrapper().removeListener(playbackListener);
        }
    }
}
