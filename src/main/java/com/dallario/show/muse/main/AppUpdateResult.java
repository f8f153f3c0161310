/*
 * Extends ApiResult with the payload of an app update response: a time stamp, lists of preferences
 * and files, and a server IP, each read and written through a getter and setter pair.
 */
package com.dallario.show.muse.main;

import com.dallario.show.muse.network.ApiResult;

import java.util.List;

public class AppUpdateResult extends ApiResult {

    public final static String KEY_TIME_STAMP = "time_stamp";
    public final static String KEY_PREFERENCES = "preferences";
    public final static String KEY_FILES = "files";
    public final static String KEY_SERVER_IP = "server_ip";

    private String mTimeStamp;

    /**
     * The setter stores the caller's list reference as given, so later changes to that list show
     * through getPreferences.
     */
    private List<AppPreference> mPreferences;

    private List<AppFile> mFiles;

    private String server_ip;


    /**
     * Only the time stamp gets a default; the two lists and the server IP stay null until their
     * setters run, so callers must check them for null.
     */
    public AppUpdateResult() {
        super();

        mTimeStamp = "";
    }

    public List<AppPreference> getPreferences() {
        return mPreferences;
    }

    public void setPreferences(List<AppPreference> preferences) {
        this.mPreferences = preferences;
    }

    public List<AppFile> getFiles() {
        return mFiles;
    }

    public void setFiles(List<AppFile> files) {
        this.mFiles = files;
    }

    public String getTimeStamp() {
        return mTimeStamp;
    }

    public void setTimeStamp(String time_stamp) {
        this.mTimeStamp = time_stamp;
    }

    public String getServer_ip() {
        return server_ip;
    }

    public void setServer_ip(String server_ip) {
        this.server_ip = server_ip;
    }
}
