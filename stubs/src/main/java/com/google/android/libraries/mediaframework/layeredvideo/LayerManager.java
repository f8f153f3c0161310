/*
 * Stand-in for the Google media framework (com.google.android.libraries.mediaframework, not
 * served), plain: stacks the layers' views in the container, first layer at the bottom, over one
 * ExoplayerWrapper for the video, and prepares the player.
 */
package com.google.android.libraries.mediaframework.layeredvideo;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.libraries.mediaframework.exoplayerextensions.ExoplayerWrapper;
import com.google.android.libraries.mediaframework.exoplayerextensions.ObservablePlayerControl;
import com.google.android.libraries.mediaframework.exoplayerextensions.Video;

import java.util.ArrayList;
import java.util.List;

public class LayerManager {

    private final Activity activity;
    private final FrameLayout container;
    private final ExoplayerWrapper exoplayerWrapper;
    private final ObservablePlayerControl control;
    private final List<View> layerViews = new ArrayList<View>();

    public LayerManager(Activity activity, FrameLayout container, Video video, List<Layer> layers) {
        this.activity = activity;
        this.container = container;
        this.exoplayerWrapper = new ExoplayerWrapper(video);
        this.control = new ObservablePlayerControl(exoplayerWrapper.getExoplayer());
        for (Layer layer : layers) {
            FrameLayout view = layer.createView(this);
            if (view.getParent() == null) {
                container.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            }
            layerViews.add(view);
        }
        exoplayerWrapper.prepare();
        for (Layer layer : layers) {
            layer.onLayerDisplayed(this);
        }
    }

    public Activity getActivity() {
        return activity;
    }

    public FrameLayout getContainer() {
        return container;
    }

    public ObservablePlayerControl getControl() {
        return control;
    }

    public ExoplayerWrapper getExoplayerWrapper() {
        return exoplayerWrapper;
    }

    /** Stops the player and takes the layers' views out of the container. */
    public void release() {
        exoplayerWrapper.release();
        for (View view : layerViews) {
            container.removeView(view);
        }
        layerViews.clear();
    }
}
