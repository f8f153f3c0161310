/*
 * Shows subtitle text over the video: createView inflates the layer, keeps its TextView and
 * registers itself as the ExoplayerWrapper's text listener. After that, each onText call replaces
 * the displayed text.
 */
package com.dallario.show.muse.media;

import android.widget.FrameLayout;
import android.widget.TextView;

import com.dallario.show.muse.R;
import com.google.android.libraries.mediaframework.exoplayerextensions.ExoplayerWrapper;
import com.google.android.libraries.mediaframework.layeredvideo.Layer;
import com.google.android.libraries.mediaframework.layeredvideo.LayerManager;

//字幕显示
public class MySubtitleLayer implements ExoplayerWrapper.TextListener, Layer {

    public TextView subtitleView;
    private FrameLayout rootView;

    @Override
    public FrameLayout createView(LayerManager layerManager) {
        rootView = (FrameLayout) layerManager.getActivity().getLayoutInflater().
                inflate(R.layout.player_subtitle_layer, null);
        subtitleView = (TextView) rootView.findViewById(R.id.subtitles);
        layerManager.getExoplayerWrapper().setTextListener(this);
        return rootView;
    }

    @Override
    public void onLayerDisplayed(LayerManager layerManager) {

    }

    @Override
    public void onText(String text) {
        // Replaces rather than appends, so each cue overwrites the previous one.
        subtitleView.setText(text);
    }

    /**
     * Shows or hides the whole layer; needs createView to have run first.
     */
    public void setVisibility(int visibility) {
        rootView.setVisibility(visibility);
    }
}
