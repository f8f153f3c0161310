/*
 * Holds a menu title and a Tag and can be sent through a Parcel, which is how HeaderMenuFragment
 * receives its items; the Tag is written as its enum ordinal and restored by indexing
 * Tag.values().
 */
package com.dallario.show.muse.header;

import android.os.Parcel;
import android.os.Parcelable;

public class HeaderMenuItem implements Parcelable {

    public final static Parcelable.Creator<HeaderMenuItem> CREATOR =
            new Parcelable.Creator<HeaderMenuItem>()
    {
        public HeaderMenuItem createFromParcel(Parcel in) {return new HeaderMenuItem(in);}
        public HeaderMenuItem[] newArray(int size) {return new HeaderMenuItem[size];}
    };

    /**
     * numVal is separate from the ordinal: MY_LESSONS carries 102 but is parceled as ordinal 2.
     */
    public enum Tag {
        UNDEFINED   (0),
        MORE_LESSONS(101),
        MY_LESSONS  (102);

        private int numVal;

        Tag(int numVal) {
            this.numVal = numVal;
        }

        private int getNumVal() {
            return numVal;
        }
    }

    private String mTitle = "";
    private Tag mTag;

    public HeaderMenuItem() {}

    public HeaderMenuItem(Parcel in) {
        readFromParcel(in);
    }

    public HeaderMenuItem(String title, Tag tag) {
        setTitle(title);
        setTag(tag);
    }

    public String getTitle() {
        return mTitle;
    }
    public void setTitle(String title) {
        this.mTitle = title;
    }

    public Tag getTag() {
        return mTag;
    }
    public void setTag(Tag tag) {
        this.mTag = tag;
    }
    /**
     * index is an ordinal, not numVal. For example, 1 gives MORE_LESSONS, and a value outside 0 to
     * 2 throws ArrayIndexOutOfBoundsException.
     */
    public void setTag(int index) {
        this.mTag = Tag.values()[index];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mTitle);
        // readFromParcel reads the fields back in the same order, string then int, so both methods
        // must change together.
        dest.writeInt(mTag.ordinal());
    }

    private void readFromParcel(Parcel in) {
        setTitle(in.readString());
        setTag(in.readInt());
    }
}
