/* Stand-in working replacement for QuickBlox 2.x (not served): the private chats of one chat
 * connection, one per other user. A message from a user without a chat opens one with no
 * listener. */
package com.quickblox.chat;

import com.quickblox.chat.listeners.QBMessageListener;

import java.util.HashMap;
import java.util.Map;

public class QBPrivateChatManager {

    private final QBChatService mService;
    private final Map<Integer, QBPrivateChat> mChats = new HashMap<Integer, QBPrivateChat>();

    QBPrivateChatManager(QBChatService service) {
        mService = service;
    }

    public synchronized QBPrivateChat getChat(int participant) {
        return mChats.get(participant);
    }

    public synchronized QBPrivateChat createChat(int participant, QBMessageListener<QBChat> listener) {
        QBPrivateChat chat = chatFor(participant);
        chat.addMessageListener(listener);
        return chat;
    }

    synchronized QBPrivateChat chatFor(int participant) {
        QBPrivateChat chat = mChats.get(participant);
        if (chat == null) {
            chat = new QBPrivateChat(mService, participant);
            mChats.put(participant, chat);
        }
        return chat;
    }

    synchronized void clear() {
        mChats.clear();
    }
}
