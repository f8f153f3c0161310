/* Stand-in working replacement for QuickBlox 2.x (not served): sign up, sign in and sign out of
 * users on the in-process QuickBlox server. Each needs the session opened by QBAuth. */
package com.quickblox.users;

import android.os.Bundle;

import com.quickblox.auth.QBAuth;
import com.quickblox.chat.QBLocalServer;
import com.quickblox.core.QBEntityCallbackImpl;
import com.quickblox.users.model.QBUser;

import java.util.Collections;

public class QBUsers {

    private static final String ERROR_NO_SESSION = "Token is required";

    /** Answers the stored user (with its new id, without the password). */
    public static void signUp(QBUser user, QBEntityCallbackImpl<QBUser> callback) {
        if (!QBLocalServer.isSessionOpen(QBAuth.getSessionToken())) {
            callback.onError(Collections.singletonList(ERROR_NO_SESSION));
            return;
        }
        QBUser created = QBLocalServer.signUp(user);
        if (created == null) {
            callback.onError(Collections.singletonList("login has already been taken"));
            return;
        }
        callback.onSuccess(created, new Bundle());
    }

    public static void signIn(QBUser user, QBEntityCallbackImpl<QBUser> callback) {
        if (!QBLocalServer.isSessionOpen(QBAuth.getSessionToken())) {
            callback.onError(Collections.singletonList(ERROR_NO_SESSION));
            return;
        }
        QBUser signedIn = QBLocalServer.signIn(user.getLogin(), user.getPassword());
        if (signedIn == null) {
            callback.onError(Collections.singletonList("Unauthorized"));
            return;
        }
        callback.onSuccess(signedIn, new Bundle());
    }

    public static void signOut(QBEntityCallbackImpl<?> callback) {
        if (!QBLocalServer.isSessionOpen(QBAuth.getSessionToken())) {
            callback.onError(Collections.singletonList(ERROR_NO_SESSION));
            return;
        }
        callback.onSuccess();
    }
}
