/* Stand-in working replacement for QuickBlox 2.x (not served): receives what the in-process
 * QuickBlox server delivers to a private or group chat. */
package com.quickblox.chat.listeners;

import com.quickblox.chat.exception.QBChatException;
import com.quickblox.chat.model.QBChatMessage;

public interface QBMessageListener<T> {

    void processMessage(T chat, QBChatMessage message);

    void processError(T chat, QBChatException exception, QBChatMessage message);

    void processMessageDelivered(T chat, String messageId);

    void processMessageRead(T chat, String messageId);
}
