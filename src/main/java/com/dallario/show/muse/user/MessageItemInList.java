package com.dallario.show.muse.user;

/**
 * One line of the profile's message or package list. Packages also carry the package id that a
 * click hands back.
 */
public class MessageItemInList {

    public static final int TYPE_MESSAGE = 1;
    public static final int TYPE_PACKAGE = 2;

    private String mTitle;
    private String mContent;
    private int mType;
    private int mPackageId;

    public MessageItemInList(String title, String content, int type) {
        this(title, content, type, 0);
    }

    public MessageItemInList(String title, String content, int type, int packageId) {
        mTitle = title;
        mContent = content;
        mType = type;
        mPackageId = packageId;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getContent() {
        return mContent;
    }

    public int getType() {
        return mType;
    }

    public int getPackageId() {
        return mPackageId;
    }
}
