/* Stand-in working replacement for QuickBlox 2.x (not served): an attachment of a chat message,
 * given by its type and the id of a file stored with QBContent. */
package com.quickblox.chat.model;

public class QBAttachment {

    private String mType;
    private String mId;

    public QBAttachment(String type) {
        mType = type;
    }

    public String getType() {
        return mType;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }
}
