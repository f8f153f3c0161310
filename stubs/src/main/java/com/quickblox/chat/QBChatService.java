/* Stand-in working replacement for QuickBlox 2.x (not served): the app's chat connection to the
 * in-process QuickBlox server (QBLocalServer). Login checks the user's id (or login) and password
 * against the server, tells the connection listeners and then hands over the private messages that
 * waited while the user was offline. There is no XMPP socket in process, so the listeners get a
 * null XMPPConnection, and the presence keep-alive only remembers its interval. */
package com.quickblox.chat;

import android.content.Context;
import android.os.Bundle;

import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.core.QBEntityCallbackImpl;
import com.quickblox.core.request.QBRequestGetBuilder;
import com.quickblox.users.model.QBUser;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.SmackException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class QBChatService {

    private static QBChatService sInstance;
    private static boolean sDebugEnabled;

    private Context mContext;
    private QBUser mUser;
    private boolean mReconnectionAllowed;
    private int mPresenceInterval;

    private final Set<ConnectionListener> mConnectionListeners = new CopyOnWriteArraySet<ConnectionListener>();
    private final QBPrivateChatManager mPrivateChatManager = new QBPrivateChatManager(this);
    private final QBGroupChatManager mGroupChatManager = new QBGroupChatManager(this);

    private QBChatService() {
    }

    public static synchronized boolean isInitialized() {
        return sInstance != null;
    }

    public static synchronized void init(Context context) {
        if (sInstance == null) {
            sInstance = new QBChatService();
        }
        sInstance.mContext = context;
    }

    public static synchronized QBChatService getInstance() {
        if (sInstance == null) {
            sInstance = new QBChatService();
        }
        return sInstance;
    }

    /**
     * The flag is only stored here and read nowhere; QuickBlox uses it to turn on logging of the
     * chat traffic.
     */
    public static void setDebugEnabled(boolean enabled) {
        sDebugEnabled = enabled;
    }

    /**
     * Only stored and never read, so nothing ever reconnects; QuickBlox uses it to reconnect on
     * its own after the connection drops.
     */
    public void setReconnectionAllowed(boolean allowed) {
        mReconnectionAllowed = allowed;
    }

    public boolean isLoggedIn() {
        return mUser != null;
    }

    /** The logged-in user, or null. */
    public QBUser getUser() {
        return mUser;
    }

    public void addConnectionListener(ConnectionListener listener) {
        if (listener != null) {
            mConnectionListeners.add(listener);
        }
    }

    /**
     * Runs synchronously: the callback fires on the caller's thread before this returns, and
     * waiting messages arrive after it. QuickBlox logs in over its XMPP connection in the
     * background.
     */
    public void login(QBUser user, QBEntityCallbackImpl<?> callback) {
        if (isLoggedIn()) {
            callback.onError(Collections.singletonList("You have already logged in chat"));
            return;
        }
        QBUser account = QBLocalServer.checkChatLogin(user);
        if (account == null) {
            callback.onError(Collections.singletonList("Unauthorized"));
            return;
        }
        mUser = account;
        List<QBChatMessage> waiting = QBLocalServer.connect(this);

        for (ConnectionListener listener : mConnectionListeners) {
            listener.connected(null);
        }
        for (ConnectionListener listener : mConnectionListeners) {
            listener.authenticated(null);
        }
        callback.onSuccess();

        for (QBChatMessage message : waiting) {
            receivePrivateMessage(message);
        }
    }

    public void logout(QBEntityCallbackImpl<?> callback) {
        if (!isLoggedIn()) {
            callback.onError(Collections.singletonList("You are not logged in chat"));
            return;
        }
        disconnect();
        for (ConnectionListener listener : mConnectionListeners) {
            listener.connectionClosed();
        }
        callback.onSuccess();
    }

    /** Drops the connection state (chats, rooms, listeners); the service can log in again. */
    public void destroy() {
        if (isLoggedIn()) {
            disconnect();
        }
        mConnectionListeners.clear();
        mPrivateChatManager.clear();
        mPresenceInterval = 0;
    }

    public QBPrivateChatManager getPrivateChatManager() {
        return mPrivateChatManager;
    }

    public QBGroupChatManager getGroupChatManager() {
        return mGroupChatManager;
    }

    /** Answers the dialog's kept messages, ordered and paged as the builder says. */
    public static void getDialogMessages(QBDialog dialog, QBRequestGetBuilder builder,
                                         QBEntityCallbackImpl<ArrayList<QBChatMessage>> callback) {
        if (dialog == null || dialog.getDialogId() == null) {
            callback.onError(Collections.singletonList("Dialog id is required"));
            return;
        }
        ArrayList<QBChatMessage> messages = QBLocalServer.getDialogMessages(dialog.getDialogId(), builder);
        callback.onSuccess(messages, new Bundle());
    }

    public void startAutoSendPresence(int intervalSeconds) throws SmackException.NotLoggedInException {
        if (!isLoggedIn()) {
            throw new SmackException.NotLoggedInException();
        }
        mPresenceInterval = intervalSeconds;
    }

    public void stopAutoSendPresence() {
        mPresenceInterval = 0;
    }

    void receivePrivateMessage(QBChatMessage message) {
        mPrivateChatManager.chatFor(message.getSenderId()).deliver(message);
    }

    private void disconnect() {
        mGroupChatManager.leaveAll();
        QBLocalServer.disconnect(this);
        mUser = null;
    }
}
