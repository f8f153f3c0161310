/* Stand-in working replacement for QuickBlox 2.x (not served): the application credentials. The
 * in-process QuickBlox server needs no account, so they are only kept. */
package com.quickblox.core;

public class QBSettings {

    private static QBSettings sInstance;

    private String mApplicationId;
    private String mAuthorizationKey;
    private String mAuthorizationSecret;

    public static synchronized QBSettings getInstance() {
        if (sInstance == null) {
            sInstance = new QBSettings();
        }
        return sInstance;
    }

    public QBSettings setApplicationId(String applicationId) {
        mApplicationId = applicationId;
        return this;
    }

    public QBSettings setAuthorizationKey(String authorizationKey) {
        mAuthorizationKey = authorizationKey;
        return this;
    }

    public QBSettings setAuthorizationSecret(String authorizationSecret) {
        mAuthorizationSecret = authorizationSecret;
        return this;
    }
}
