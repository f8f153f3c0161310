/*
 * Stand-in for the Piwik Android SDK (org.piwik.sdk, not served), plain: an Application that
 * hands out one in-memory Tracker.
 */
package org.piwik.sdk;

import android.app.Application;

public class PiwikApplication extends Application {

    private Tracker tracker;

    public synchronized Tracker getTracker() {
        if (tracker == null) {
            tracker = new Tracker();
        }
        return tracker;
    }
}
