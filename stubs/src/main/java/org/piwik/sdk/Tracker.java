/*
 * Stand-in for the Piwik Android SDK (org.piwik.sdk, not served), plain: sends nothing; keeps
 * the last tracked screens in memory.
 */
package org.piwik.sdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Tracker {

    private static final int KEPT = 100;

    private final List<String[]> screens = new ArrayList<String[]>();

    synchronized void trackScreen(String path, String title) {
        if (screens.size() == KEPT) {
            screens.remove(0);
        }
        screens.add(new String[]{path, title});
    }

    /** Screens tracked so far, oldest first, each as {path, title}. */
    public synchronized List<String[]> getTrackedScreens() {
        return Collections.unmodifiableList(new ArrayList<String[]>(screens));
    }
}
