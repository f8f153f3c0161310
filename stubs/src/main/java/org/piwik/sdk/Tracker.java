/*
 * Stand-in for the Piwik Android SDK (org.piwik.sdk, not served), plain: sends nothing and keeps
 * nothing.
 */
package org.piwik.sdk;

public class Tracker {

    void trackScreen(String path, String title) {
    }
}
