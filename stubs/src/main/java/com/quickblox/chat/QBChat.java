/* Stand-in working replacement for QuickBlox 2.x (not served): common part of a private chat and a
 * group chat on the in-process QuickBlox server: its message listeners. */
package com.quickblox.chat;

import com.quickblox.chat.listeners.QBMessageListener;
import com.quickblox.chat.model.QBChatMessage;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class QBChat {

    protected final QBChatService mService;

    private final List<QBMessageListener<QBChat>> mListeners = new CopyOnWriteArrayList<QBMessageListener<QBChat>>();

    QBChat(QBChatService service) {
        mService = service;
    }

    public void addMessageListener(QBMessageListener<QBChat> listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public abstract void sendMessage(QBChatMessage message) throws XMPPException, SmackException.NotConnectedException;

    /** Hands a message the server delivered to this chat to its listeners; without one it is lost. */
    void deliver(QBChatMessage message) {
        for (QBMessageListener<QBChat> listener : mListeners) {
            listener.processMessage(this, message);
        }
    }
}
