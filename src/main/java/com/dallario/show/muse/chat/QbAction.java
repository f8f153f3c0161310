package com.dallario.show.muse.chat;

/**
 * A chat action that ChatManager keeps in its pending list until the chat service is ready; its
 * parameters go under the ChatManager.PENDING_ACTION_KEY_* names. Nothing is queued yet.
 */
public class QbAction {
}
