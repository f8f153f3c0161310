/*
 * Builds a vertical row entirely in code: the action text, a smaller timestamp below it, and a
 * strip of two buttons aligned to the end edge. Callers fill the row through the setters, and
 * setType decides whether the button strip takes up space. The button click handlers read
 * mFriendRequest and mListener only when a click happens. A row that is reused for another request
 * therefore needs only new setter calls, not new views.
 */
package com.dallario.show.muse.notification;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallario.show.muse.R;
import com.dallario.show.muse.user.UserFriendRequest;

/**
 * One friend request row: the action text and its time, plus accept and decline buttons on a
 * request the user has received (row type 2). Row type 1 only shows the text.
 */
public class FriendRequestRow extends LinearLayout {

    /**
     * setType compares only against TYPE_PENDING, so this value and any other unknown value hide
     * the buttons.
     */
    public static final int TYPE_INFO = 1;
    public static final int TYPE_PENDING = 2;

    /**
     * Receives the accept and decline clicks of a pending request.
     */
    public interface FriendRequestRowListener {
        public void onAcceptButtonClicked(UserFriendRequest request);
        public void onDeclineButtonClicked(UserFriendRequest request);
    }

    private TextView mActionTextView;
    private TextView mTimestampTextView;
    private LinearLayout mButtonWrapper;

    /**
     * This is the request handed to the listener on a click. It stays null until setFriendRequest
     * is called, and the listener then receives null.
     */
    private UserFriendRequest mFriendRequest;
    private FriendRequestRowListener mListener;

    public FriendRequestRow(Context context) {
        // Chains to the two-argument constructor so that both constructors build the same
        // children.
        this(context, null);
    }

    public FriendRequestRow(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView();
    }

    private void setupView() {
        setOrientation(VERTICAL);
        // Converts 10dp to pixels, and the cast truncates the result. For example, at a density of
        // 2.0 this gives 20 px on every side.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        setPadding(padding, padding, padding, padding);

        mActionTextView = new TextView(getContext());
        addView(mActionTextView);

        mTimestampTextView = new TextView(getContext());
        mTimestampTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        addView(mTimestampTextView);

        mButtonWrapper = new LinearLayout(getContext());
        mButtonWrapper.setOrientation(HORIZONTAL);
        // END places the buttons at the trailing edge of the strip, which is the right edge in
        // left-to-right layouts.
        mButtonWrapper.setGravity(Gravity.END);

        Button acceptButton = new Button(getContext());
        acceptButton.setText(R.string.COMMON_CONFIRM);
        acceptButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks that arrive before setListener has been called are ignored.
                if (mListener != null) {
                    mListener.onAcceptButtonClicked(mFriendRequest);
                }
            }
        });
        mButtonWrapper.addView(acceptButton);

        Button declineButton = new Button(getContext());
        declineButton.setText(R.string.COMMON_CANCEL);
        declineButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onDeclineButtonClicked(mFriendRequest);
                }
            }
        });
        mButtonWrapper.addView(declineButton);

        addView(mButtonWrapper);
    }

    public void setTimestamp(String timestamp) {
        mTimestampTextView.setText(timestamp);
    }

    /**
     * Only a pending request received by the user shows the buttons.
     */
    public void setType(int type) {
        // GONE rather than INVISIBLE, so a row without buttons reserves no height for the strip.
        mButtonWrapper.setVisibility(type == TYPE_PENDING ? View.VISIBLE : View.GONE);
    }

    public void setAction(String action) {
        mActionTextView.setText(action);
    }

    public void setFriendRequest(UserFriendRequest friendRequest) {
        // Only stored here and shown nowhere; it is passed back to the listener on a click.
        mFriendRequest = friendRequest;
    }

    public void setListener(FriendRequestRowListener listener) {
        mListener = listener;
    }
}
