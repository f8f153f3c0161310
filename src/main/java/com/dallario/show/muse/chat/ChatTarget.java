package com.dallario.show.muse.chat;

/**
 * Someone or something the user chats with (a friend or a chatroom), as shown in the chat list.
 */
public interface ChatTarget {

    String getDisplayName();
}
