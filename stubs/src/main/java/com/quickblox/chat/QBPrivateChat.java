/* Stand-in working replacement for QuickBlox 2.x (not served): a one-to-one chat with another
 * user of the in-process QuickBlox server. A message to a user who is not logged in to chat waits
 * on the server until that user logs in. */
package com.quickblox.chat;

import com.quickblox.chat.model.QBChatMessage;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;

public class QBPrivateChat extends QBChat {

    private final int mParticipant;

    QBPrivateChat(QBChatService service, int participant) {
        super(service);
        mParticipant = participant;
    }

    @Override
    public void sendMessage(QBChatMessage message) throws XMPPException, SmackException.NotConnectedException {
        if (!mService.isLoggedIn()) {
            throw new SmackException.NotConnectedException();
        }
        QBLocalServer.sendPrivateMessage(mService.getUser().getId(), mParticipant, message);
    }
}
