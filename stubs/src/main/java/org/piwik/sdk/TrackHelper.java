/*
 * Stand-in for the Piwik Android SDK (org.piwik.sdk, not served), plain: the chained
 * TrackHelper.track().screen(path).title(title).with(tracker) call, handed to the Tracker.
 */
package org.piwik.sdk;

public class TrackHelper {

    public static TrackHelper track() {
        return new TrackHelper();
    }

    public Screen screen(String path) {
        return new Screen(path);
    }

    public static class Screen {

        private final String path;
        private String title;

        Screen(String path) {
            this.path = path;
        }

        public Screen title(String title) {
            this.title = title;
            return this;
        }

        public void with(Tracker tracker) {
            tracker.trackScreen(path, title);
        }
    }
}
