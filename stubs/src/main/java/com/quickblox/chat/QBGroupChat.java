/* Stand-in working replacement for QuickBlox 2.x (not served): a chat room of the in-process
 * QuickBlox server, known by its room jid. A message sent to the room reaches every joined
 * occupant, the sender too; with save-to-history it is also kept in the room's dialog history. */
package com.quickblox.chat;

import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.core.QBEntityCallbackImpl;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.muc.DiscussionHistory;

import java.util.Collections;

public class QBGroupChat extends QBChat {

    private final String mJid;
    private boolean mJoined;

    QBGroupChat(QBChatService service, String jid) {
        super(service);
        mJid = jid;
    }

    /** The room replays no earlier messages; the history is read with QBChatService.getDialogMessages. */
    public void join(DiscussionHistory history, QBEntityCallbackImpl<?> callback) {
        if (!mService.isLoggedIn()) {
            callback.onError(Collections.singletonList("You are not connected to chat"));
            return;
        }
        QBLocalServer.joinRoom(mJid, this);
        mJoined = true;
        callback.onSuccess();
    }

    public void leave() throws XMPPException, SmackException.NotConnectedException {
        if (!mService.isLoggedIn()) {
            throw new SmackException.NotConnectedException();
        }
        QBLocalServer.leaveRoom(mJid, this);
        mJoined = false;
    }

    @Override
    public void sendMessage(QBChatMessage message) throws XMPPException, SmackException.NotConnectedException {
        if (!mService.isLoggedIn()) {
            throw new SmackException.NotConnectedException();
        }
        if (!mJoined) {
            throw new IllegalStateException("You are not joined to room " + mJid);
        }
        QBLocalServer.sendGroupMessage(mService.getUser().getId(), mJid, message);
    }

    void leaveSilently() {
        QBLocalServer.leaveRoom(mJid, this);
        mJoined = false;
    }
}
