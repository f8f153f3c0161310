/*
 * Builds a FrameLayout in code with one centred TextView, which setDate fills with whatever text
 * it is given; nothing here formats the date.
 */
package com.dallario.show.muse.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Sticky header of a conversation: the day its messages were sent.
 */
public class ChatMessageHeaderView extends FrameLayout {

    private TextView mDateTextView;

    public ChatMessageHeaderView(Context context) {
        this(context, null);
    }

    public ChatMessageHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView();
    }

    private void setupView() {
        mDateTextView = new TextView(getContext());
        mDateTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        // The padding is 4 dp in pixels for the screen density, and the horizontal padding is
        // twice that. At density 2, for example, the text gets 8 px at top and bottom and 16 px at
        // left and right.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        mDateTextView.setPadding(padding * 2, padding, padding * 2, padding);
        addView(mDateTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setDate(String date) {
        mDateTextView.setText(date);
    }
}
