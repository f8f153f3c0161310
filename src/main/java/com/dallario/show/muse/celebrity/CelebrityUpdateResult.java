package com.dallario.show.muse.celebrity;

import com.dallario.show.muse.network.ApiResult;

import java.util.List;

/**
 * Result of a celebrity update call: the changed celebrities and their display order, plus the
 * server time stamp to send with the next call. Each list stays null until its setter is called.
 */
public class CelebrityUpdateResult extends ApiResult {

    private List<Celebrity> mCelebrities;
    private List<CelebritySequence> mCelebritySequences;
    private String mTimeStamp;

    public CelebrityUpdateResult() {
        super();
    }

    public List<Celebrity> getCelebrities() {
        return mCelebrities;
    }

    public void setCelebrities(List<Celebrity> celebrities) {
        mCelebrities = celebrities;
    }

    public List<CelebritySequence> getCelebritySequences() {
        return mCelebritySequences;
    }

    public void setCelebritySequences(List<CelebritySequence> celebritySequences) {
        mCelebritySequences = celebritySequences;
    }

    public String getTimeStamp() {
        return mTimeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        mTimeStamp = timeStamp;
    }
}
