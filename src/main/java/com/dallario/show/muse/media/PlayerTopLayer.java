/*
 * Draws the loading indicator, poster and trailer tips above the video. createView inflates the
 * layer, binds the three views and subscribes to the ExoplayerWrapper's playback events. From then
 * on, each state change shows the progress bar unless the player reports STATE_READY. The poster
 * and tips are driven by callers through loadPoster, hidePoster and the tips setters, all of which
 * need createView to have run first.
 */
package com.dallario.show.muse.media;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.apkfuns.logutils.LogUtils;
import com.bumptech.glide.Glide;
import com.dallario.show.muse.R;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.libraries.mediaframework.exoplayerextensions.ExoplayerWrapper;
import com.google.android.libraries.mediaframework.layeredvideo.Layer;
import com.google.android.libraries.mediaframework.layeredvideo.LayerManager;

public class PlayerTopLayer implements ExoplayerWrapper.PlaybackListener, Layer {

    // 根view
    private FrameLayout rootView;

    // loading 条
    public ProgressBar loadingBar;

    // 海报View
    public ImageView posterImage;

    private TextView trailerTipsView;

    @Override
    public FrameLayout createView(LayerManager layerManager) {
        rootView = (FrameLayout) layerManager.getActivity().getLayoutInflater().
                inflate(R.layout.player_loading_layer, null);
        loadingBar = (ProgressBar) rootView.findViewById(R.id.player_loading);
        posterImage = (ImageView)rootView.findViewById(R.id.player_poster);
        trailerTipsView = (TextView) rootView.findViewById(R.id.player_inner_trailer_tips);
        layerManager.getExoplayerWrapper().addListener(this);
        return rootView;
    }

    @Override
    public void onLayerDisplayed(LayerManager layerManager) {

    }

    @Override
    public void onStateChanged(boolean playWhenReady, int playbackState) {
        // Any state other than READY, such as buffering or ended, shows the spinner.
        if (playbackState == ExoPlayer.STATE_READY) {
            loadingBar.setVisibility(View.GONE);
        } else {
            loadingBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onError(Exception e) {

    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unAppliedRotationDegrees, float pixelWidthHeightRatio) {

    }

    public void loadPoster(Context context, String url){
        //设置显示
        posterImage.setVisibility(View.VISIBLE);
        // Glide loads the image asynchronously into the view, center-cropped and without its
        // fade-in animation.
        Glide.with(context).load(url).centerCrop().dontAnimate().into(posterImage);
        LogUtils.b("show poster");
    }

    public void hidePoster(){
        posterImage.setVisibility(View.GONE);
    }

    public void setTipsText(String tips) {
        trailerTipsView.setVisibility(View.VISIBLE);
        // The tips string is parsed as HTML, so its markup is rendered rather than shown as text.
        trailerTipsView.setText(Html.fromHtml(tips));
    }

    /**
     * Setting a listener also makes the tips view visible.
     */
    public void setTipsClickListener(View.OnClickListener listener) {
        trailerTipsView.setVisibility(View.VISIBLE);
        trailerTipsView.setOnClickListener(listener);
    }
}
