/*
 * Stand-in for the MoPub SDK, old API (com.mopub; the served 5.x differs), plain: reports nothing.
 */
package com.mopub.mobileads;

import android.app.Activity;

public class MoPubConversionTracker {

    public void reportAppOpen(Activity activity) {
    }
}
