package com.dallario.show.muse.network;

import android.os.Parcel;
import android.os.Parcelable;

import com.dallario.show.muse.badge.UserBadge;
import com.dallario.show.muse.main.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Base of every server result: the optional error and the badge awards that any answer may carry.
 * Subclasses write these first and read them back through ApiResult(Parcel).
 */
public class ApiResult implements Parcelable {

    private ApiError mError;
    private List<UserBadge> mAwards;

    public ApiResult() {
        mError = null;
        mAwards = new ArrayList<UserBadge>();
    }

    public ApiResult(Parcel in) {
        this();
        mError = in.readParcelable(ApiError.class.getClassLoader());
        in.readTypedList(mAwards, UserBadge.CREATOR);
    }

    /**
     * Reads "error" and "awards" from a JSON answer, as JSONParser does for the other results.
     */
    protected void parseCommonData(JSONObject json) {
        JSONParser.parseCommonDataForApiResult(json, this);
    }

    public ApiError getError() {
        return mError;
    }

    public void setError(ApiError error) {
        mError = error;
    }

    public List<UserBadge> getAwards() {
        return mAwards;
    }

    public void setAwards(List<UserBadge> awards) {
        mAwards = awards;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mError, flags);
        dest.writeTypedList(mAwards);
    }
}
