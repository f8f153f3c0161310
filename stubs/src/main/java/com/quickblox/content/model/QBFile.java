/* Stand-in working replacement for QuickBlox 2.x (not served): a file stored on the in-process
 * QuickBlox server. */
package com.quickblox.content.model;

public class QBFile {

    private Integer mId;
    private String mName;
    private long mSize;

    public QBFile(Integer id, String name, long size) {
        mId = id;
        mName = name;
        mSize = size;
    }

    public Integer getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public long getSize() {
        return mSize;
    }
}
