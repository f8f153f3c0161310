/* Stand-in working replacement for QuickBlox 2.x (not served): opens and closes the application's
 * session on the in-process QuickBlox server. User requests need an open session. */
package com.quickblox.auth;

import android.os.Bundle;

import com.quickblox.auth.model.QBSession;
import com.quickblox.chat.QBLocalServer;
import com.quickblox.core.QBEntityCallbackImpl;

import java.util.Collections;

public class QBAuth {

    private static QBSession sSession;

    public static void createSession(QBEntityCallbackImpl<QBSession> callback) {
        QBSession session = new QBSession(QBLocalServer.openSession());
        sSession = session;
        callback.onSuccess(session, new Bundle());
    }

    public static void deleteSession(QBEntityCallbackImpl<?> callback) {
        if (sSession == null || !QBLocalServer.closeSession(sSession.getToken())) {
            callback.onError(Collections.singletonList("Session does not exist"));
            return;
        }
        sSession = null;
        callback.onSuccess();
    }

    /** The token of the open session, or null. */
    public static String getSessionToken() {
        return (sSession != null) ? sSession.getToken() : null;
    }
}
