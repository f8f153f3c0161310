/*
 * Stand-in for the Google media framework (com.google.android.libraries.mediaframework, not
 * served), plain: one layer of the player's view stack.
 */
package com.google.android.libraries.mediaframework.layeredvideo;

import android.widget.FrameLayout;

public interface Layer {

    /** Builds the layer's view; LayerManager adds it to the container. */
    FrameLayout createView(LayerManager layerManager);

    /** Called once every layer's view is in the container. */
    void onLayerDisplayed(LayerManager layerManager);
}
