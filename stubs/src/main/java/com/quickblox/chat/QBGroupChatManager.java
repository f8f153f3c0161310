/* Stand-in working replacement for QuickBlox 2.x (not served): the chat rooms of one chat
 * connection, one object per room jid. */
package com.quickblox.chat;

import java.util.HashMap;
import java.util.Map;

public class QBGroupChatManager {

    private final QBChatService mService;
    private final Map<String, QBGroupChat> mChats = new HashMap<String, QBGroupChat>();

    QBGroupChatManager(QBChatService service) {
        mService = service;
    }

    public synchronized QBGroupChat createGroupChat(String roomJid) {
        QBGroupChat chat = mChats.get(roomJid);
        if (chat == null) {
            chat = new QBGroupChat(mService, roomJid);
            mChats.put(roomJid, chat);
        }
        return chat;
    }

    synchronized void leaveAll() {
        for (QBGroupChat chat : mChats.values()) {
            chat.leaveSilently();
        }
        mChats.clear();
    }
}
