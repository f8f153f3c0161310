/*
 * Holds a numeric code and a message, and flattens them into a Parcel in a fixed order: the int
 * first, then the string. ApiError(Parcel) reads them back in that same order, so writeToParcel
 * and that constructor must change together.
 */
package com.dallario.show.muse.network;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The "error" object of a server answer: a code and a message. It travels in broadcast extras
 * under "error" or "dataObject".
 */
public class ApiError implements Parcelable {

    private int mCode;
    private String mMessage;

    /**
     * Starts with code 0 and no message until the setters fill them.
     */
    public ApiError() {
        mCode = 0;
        mMessage = null;
    }

    public ApiError(Parcel in) {
        mCode = in.readInt();
        mMessage = in.readString();
    }

    public int getCode() {
        return mCode;
    }

    public void setCode(int code) {
        mCode = code;
    }

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String message) {
        mMessage = message;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mCode);
        dest.writeString(mMessage);
    }

    /**
     * Android rebuilds an ApiError from a Parcel through this static CREATOR field, which hands
     * the Parcel to ApiError(Parcel).
     */
    public static final Parcelable.Creator<ApiError> CREATOR = new Parcelable.Creator<ApiError>() {
        @Override
        public ApiError createFromParcel(Parcel source) {
            return new ApiError(source);
        }

        @Override
        public ApiError[] newArray(int size) {
            return new ApiError[size];
        }
    };
}
