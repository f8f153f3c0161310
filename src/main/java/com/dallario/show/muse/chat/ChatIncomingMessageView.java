package com.dallario.show.muse.chat;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Row of a received message: profile image and bubble on the left, with the sender's name.
 */
public class ChatIncomingMessageView extends ChatMessageView {

    public ChatIncomingMessageView(Context context) {
        this(context, null);
    }

    public ChatIncomingMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean isOutgoing() {
        return false;
    }
}
