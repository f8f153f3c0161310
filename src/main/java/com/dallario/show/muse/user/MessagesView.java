/*
 * Builds a vertical list of message titles once, in the constructor: a heading, then one row per
 * item, each made by the inner adapter and wired to the callback. The adapter is used only as a
 * row factory and is not attached to a list view. The rows therefore show the list as it was
 * passed in, and later changes to that list add or remove no rows. The callback can be set after
 * construction, since each row reads it at tap time.
 */
package com.dallario.show.muse.user;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallario.show.muse.R;

import java.util.List;

/**
 * Profile section listing the user's messages under a heading. Every row shows a title and a tap
 * hands the message to the callback.
 */
public class MessagesView extends LinearLayout {

    public interface ProfileMessageViewCallback {
        void onMessageClick(MessageItemInList message);
    }

    /**
     * Its count and rows come from the list given to the constructor.
     */
    public BaseAdapter adapter;

    private List<MessageItemInList> mMessages;
    private ProfileMessageViewCallback mCallback;

    public MessagesView(Context context, List<MessageItemInList> messages) {
        super(context);
        mMessages = messages;
        adapter = new MessageAdapter();
        // Must run after the adapter exists, since setupView asks the adapter for its rows.
        setupView();
    }

    public void setCallback(ProfileMessageViewCallback callback) {
        mCallback = callback;
    }

    private void setupView() {
        setOrientation(VERTICAL);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        setPadding(padding, padding, padding, padding);

        TextView titleTextView = new TextView(getContext());
        titleTextView.setText(R.string.PROFILE_MESSAGES_TITLE);
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        addView(titleTextView);

        // A null list gives a count of 0, so only the heading is shown.
        for (int i = 0; i < adapter.getCount(); i++) {
            // Captured for each row, so a tap reports the item that row was built for.
            final MessageItemInList item = (MessageItemInList) adapter.getItem(i);
            // A null convertView makes the adapter build a new TextView for every row.
            View row = adapter.getView(i, null, this);
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCallback != null) {
                        mCallback.onMessageClick(item);
                    }
                }
            });
            addView(row);
        }
    }

    private class MessageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mMessages == null ? 0 : mMessages.size();
        }

        @Override
        public Object getItem(int position) {
            return mMessages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A given convertView must be a TextView made by this adapter, or the cast fails.
            TextView row = (TextView) convertView;
            if (row == null) {
                row = new TextView(getContext());
                // 8 dp of padding above and below, e.g. 24 px at density 3.
                int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
                row.setPadding(0, padding, 0, padding);
            }
            row.setText(mMessages.get(position).getTitle());
            return row;
        }
    }
}
