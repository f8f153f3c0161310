package com.dallario.show.muse.chat;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Row of a message the user sent: bubble and profile image on the right.
 */
public class ChatOutgoingMessageView extends ChatMessageView {

    public ChatOutgoingMessageView(Context context) {
        this(context, null);
    }

    public ChatOutgoingMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean isOutgoing() {
        return true;
    }
}
