/* Stand-in working replacement for QuickBlox 2.x (not served): an error reported for a chat
 * message. */
package com.quickblox.chat.exception;

public class QBChatException extends Exception {

    public QBChatException(String message) {
        super(message);
    }
}
