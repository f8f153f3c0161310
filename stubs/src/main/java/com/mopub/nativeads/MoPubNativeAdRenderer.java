/*
 * Stand-in for the MoPub SDK, old API (com.mopub; the served 5.x differs), plain: renders native ads into the bound layout; no ad ever arrives to render.
 */
package com.mopub.nativeads;

public class MoPubNativeAdRenderer {

    private final ViewBinder viewBinder;

    public MoPubNativeAdRenderer(ViewBinder viewBinder) {
        this.viewBinder = viewBinder;
    }
}
