/* Stand-in working replacement for QuickBlox 2.x (not served): a session opened on the in-process
 * QuickBlox server, known by its token. */
package com.quickblox.auth.model;

public class QBSession {

    private String mToken;

    public QBSession(String token) {
        mToken = token;
    }

    public String getToken() {
        return mToken;
    }
}
