/*
 * Holds a server message's title and content, read either from JSON or from a Parcel. Being
 * Parcelable, it can be passed between screens in an Intent.
 */
package com.dallario.show.muse.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.dallario.show.muse.main.JSONParser;

import org.json.JSONObject;

/**
 * A message from the server: the profile's messages list and the reward note of a coin purchase.
 */
public class Messages implements Parcelable {

    public static final String KEY_TITLE = "title";
    public static final String KEY_CONTENT = "content";

    private String mTitle;
    private String mContent;

    /**
     * A null object, or a missing key, gives an empty string.
     */
    public Messages(JSONObject jsonObject) {
        mTitle = JSONParser.optString(jsonObject, KEY_TITLE, "");
        mContent = JSONParser.optString(jsonObject, KEY_CONTENT, "");
    }

    public Messages(Parcel in) {
        // Reads in the same order that writeToParcel writes; changing one order without the other
        // swaps the title and the content.
        mTitle = in.readString();
        mContent = in.readString();
    }

    public String getTitle() {
        return mTitle;
    }

    public String getContent() {
        return mContent;
    }

    @Override
    public int describeContents() {
        // 0 because the object holds only strings and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mTitle);
        dest.writeString(mContent);
    }

    /**
     * Android looks up this static field by name to rebuild a Messages from a Parcel; newArray
     * makes arrays of them.
     */
    public static final Parcelable.Creator<Messages> CREATOR = new Parcelable.Creator<Messages>() {
        @Override
        public Messages createFromParcel(Parcel source) {
            return new Messages(source);
        }

        @Override
        public Messages[] newArray(int size) {
            return new Messages[size];
        }
    };
}
