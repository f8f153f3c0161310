/*
 * Shows chatroom join requests in a list, pending requests first and then history, reading both
 * from the local database through DataManager. A caller sets the reload type and then calls
 * onChatroomRequestUpdated. A background task runs the queries, and back on the main thread the
 * lists are swapped or extended, the adapter is refreshed, and every request is marked read with a
 * broadcast. The adapter builds ChatroomRequestRow views and gives each one the shared listener
 * for accept and decline.
 */
package com.dallario.show.muse.notification;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dallario.show.muse.R;
import com.dallario.show.muse.chat.UserChatroomRequest;
import com.dallario.show.muse.database.DataManager;
import com.dallario.show.muse.main.AppManager;
import com.dallario.show.muse.utils.DialogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Component to display a list of {@link UserChatroomRequest}, the group twin of
 * {@link FriendRequestView}: pending join requests first, then the history.
 */
public class ChatroomRequestView extends RelativeLayout {
    public static final String DEBUG_TAG = ChatroomRequestView.class.getSimpleName();

    /**
     * The reload type is read both in the background step and in onPostExecute, so it must not
     * change while a load is running.
     */
    public static final int RELOAD_TYPE_FULL    = 1;
    public static final int RELOAD_TYPE_APPEND  = 2;

    // The same request statuses as friend requests: 1 waiting, 3 accepted, 4 declined.
    private static final int STATUS_WAITING = 1;
    private static final int STATUS_ACCEPTED = 3;
    private static final int STATUS_DECLINED = 4;

    // UI elements
    private ListView    mListView;
    private ProgressBar mProgressBar;

    private boolean mFirstLoaded;
    /**
     * Read once at construction. AppManager must already have a current user when this view is
     * built, and that user is assumed to stay the same for the view's lifetime.
     */
    private int     mCurrentUserId;

    // Data repository
    private List<UserChatroomRequest> mPendingRequests;
    private List<UserChatroomRequest> mHistoryRequests;

    private ChatroomRequestAdapter mAdapter;

    // Paging state
    private int mReloadType;
    private boolean mHasMoreRecord;

    // Callback
    private ChatroomRequestRow.ChatroomRequestRowListener mListener;

    public ChatroomRequestView(Context context) {
        this(context, null, 0);
    }

    public ChatroomRequestView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatroomRequestView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setupView();
    }

    public boolean isFirstLoaded() {
        return mFirstLoaded;
    }

    public void setFirstLoaded(boolean isFirstLoaded) {
        this.mFirstLoaded = isFirstLoaded;
    }

    public void setListener(ChatroomRequestRow.ChatroomRequestRowListener listener) {
        this.mListener = listener;
    }

    public int getReloadType() {
        return mReloadType;
    }

    public void setReloadType(int reloadType) {
        mReloadType = reloadType;
    }

    public void setHasMoreRecord(boolean hasMoreRecord) {
        this.mHasMoreRecord = hasMoreRecord;
    }

    public List<UserChatroomRequest> getHistoryRequests() {
        return mHistoryRequests;
    }

    /**
     * Uses the same layout as the friend request list.
     */
    private void setupView() {
        // Inflates the shared friend request layout into this view itself, so the list and
        // progress bar are found by that layout's ids.
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_friend_request, this, true);

        mListView = (ListView)findViewById(R.id.friend_request_list_view);
        mProgressBar = (ProgressBar)findViewById(R.id.friend_request_progress_bar);

        // Both lists start empty rather than null, so getCount works before the first load
        // finishes.
        mHistoryRequests = new ArrayList<UserChatroomRequest>();
        mPendingRequests = new ArrayList<UserChatroomRequest>();
        mFirstLoaded = false;

        mCurrentUserId = AppManager.getInstance(getContext()).getCurrentUser().getUserId();

        mAdapter = new ChatroomRequestAdapter();
        mListView.setAdapter(mAdapter);
    }

    private void showLoadingIndicator() {
        mProgressBar.setVisibility(View.VISIBLE);
    }

    private void hideLoadingIndicator() {
        mProgressBar.setVisibility(View.GONE);
    }

    /**
     * Reloads the lists from the database after the fragment has fetched them from the server.
     * FULL replaces both lists; APPEND adds the next 20 history records after the last one shown.
     */
    public void onChatroomRequestUpdated(final boolean success) {
        // The background step fills these task-local lists and onPostExecute assigns them, so the
        // view's own fields change only on the main thread.
        AsyncTask<Void, Void, Void> loadingTask = new AsyncTask<Void, Void, Void>() {
            List<UserChatroomRequest> pendingRequestList = new ArrayList<UserChatroomRequest>();
            List<UserChatroomRequest> historyRequestList = new ArrayList<UserChatroomRequest>();

            @Override
            protected Void doInBackground(Void... params) {
                DataManager dataManager = DataManager.getInstance(getContext());
                switch (mReloadType) {
                    case RELOAD_TYPE_FULL:
                        pendingRequestList = dataManager.getPendingChatroomRequestByUserId(mCurrentUserId);
                        // This differs from the APPEND query only in passing 0 and "" where APPEND
                        // passes the last shown record's request id and update time.
                        historyRequestList = dataManager.getChatroomRequestHistory(mCurrentUserId, 0, "", 0, "", 20);
                        break;
                    case RELOAD_TYPE_APPEND:
                        // After a failed fetch, or with an empty history, there is no record to
                        // continue from. No query runs, and the list added later is empty.
                        if (success && !mHistoryRequests.isEmpty()) {
                            // The last shown history record is the paging cursor: its id and
                            // update time go to the query, with a page size of 20.
                            UserChatroomRequest lastRequest = mHistoryRequests.get(mHistoryRequests.size() - 1);
                            historyRequestList = dataManager.getChatroomRequestHistory(mCurrentUserId, 0, "",
                                    lastRequest.getRequestId(), lastRequest.getUpdateTime(), 20);
                        }
                        break;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                switch (mReloadType) {
                    case RELOAD_TYPE_FULL:
                        // FULL replaces the list references instead of clearing them, so a list
                        // obtained earlier from getHistoryRequests no longer tracks what the view
                        // shows.
                        mPendingRequests = pendingRequestList;
                        mHistoryRequests = historyRequestList;
                        break;
                    case RELOAD_TYPE_APPEND:
                        if (success) {
                            mHistoryRequests.addAll(historyRequestList);
                        } else {
                            // The context is cast to Activity, so this view must be hosted
                            // directly by an Activity context. On failure the history stays
                            // unchanged.
                            DialogUtils.showToastMessage((Activity)getContext(),
                                    getContext().getString(R.string.NOTIFICATION_FRIEND_REQUEST_LOADING_ERROR),
                                    Toast.LENGTH_SHORT, Gravity.CENTER);
                        }
                        break;
                }

                // Hiding the indicator, refreshing the list and marking everything read happen
                // whatever the reload type or outcome.
                hideLoadingIndicator();
                mAdapter.notifyDataSetChanged();

                // every request shown is now read
                DataManager.getInstance(getContext()).setChatroomRequestsAllRead();
                AppManager.getInstance(getContext()).broadcastMessage(
                        "com.dallario.show.muse.BROADCAST_MSG_CHATROOM_REQUEST_ALL_READ", true, null);
            }
        };

        showLoadingIndicator();
        loadingTask.execute();
    }

    /**
     * The text for a request seen from the current user's side. A request the user sent names the
     * room; one sent to the user names the sender and the room.
     */
    private String getActionString(UserChatroomRequest request) {
        // Stays empty for any status other than 1, 3 or 4.
        String actionString = "";
        // Requests the current user sent show the "you" string as sender; all other requests show
        // the opponent's name.
        boolean sentByUser = request.getSenderId() == mCurrentUserId;
        String sender = sentByUser ? getResources().getString(R.string.NOTIFICATION_REQUEST_YOU) : request.getOpponentName();

        switch (request.getStatus()) {
            case STATUS_WAITING:
                actionString = String.format(getResources().getString(R.string.NOTIFICATION_CHATROOM_REQUEST_SENT), sender, request.getRoomName());
                break;
            case STATUS_ACCEPTED:
                actionString = String.format(getResources().getString(R.string.NOTIFICATION_CHATROOM_REQUEST_ACCEPTED), sender, request.getRoomName());
                break;
            case STATUS_DECLINED:
                actionString = String.format(getResources().getString(R.string.NOTIFICATION_CHATROOM_REQUEST_REJECTED), sender, request.getRoomName());
                break;
            default:
                break;
        }
        return actionString;
    }

    /**
     * Positions below the pending count map to pending requests, and the rest map to history. For
     * example, with 2 pending and 5 history requests, getCount is 7 and position 4 is history
     * index 2.
     */
    private class ChatroomRequestAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mHistoryRequests.size() + mPendingRequests.size();
        }

        @Override
        public UserChatroomRequest getItem(int position) {
            int historyLength = mHistoryRequests.size();
            int pendingLength = mPendingRequests.size();

            if (position < pendingLength) {
                return mPendingRequests.get(position);
            } else if (position < historyLength + pendingLength) {
                return mHistoryRequests.get(position - pendingLength);
            } else {
                // Positions at or past getCount give null, and getItemId and getView do not check
                // for it, so callers must keep positions in range.
                return null;
            }
        }

        @Override
        public long getItemId(int position) {
            // The request id serves as the row id.
            return getItem(position).getRequestId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // A recycled row is reused as it is. Every setter below runs for each position, so
            // nothing from the row's previous request remains.
            if (view == null) {
                view = new ChatroomRequestRow(getContext());
            }

            UserChatroomRequest request = getItem(position);

            // a waiting request sent to the user gets the accept and decline buttons
            int type = ChatroomRequestRow.TYPE_INFO;
            // A waiting request the user sent gets TYPE_INFO, so the sender never sees the accept
            // and decline buttons.
            if (request.getStatus() == STATUS_WAITING && request.getSenderId() != mCurrentUserId) {
                type = ChatroomRequestRow.TYPE_PENDING;
            }

            ChatroomRequestRow row = (ChatroomRequestRow)view;
            row.setTimestamp(request.getUpdateTime());
            row.setType(type);
            row.setAction(getActionString(request));
            row.setChatroomRequest(request);
            row.setListener(mListener);

            return view;
        }
    }
}
