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
import com.dallario.show.muse.main.AppManager;
import com.dallario.show.muse.user.UserFriendRequest;
import com.dallario.show.muse.utils.DialogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Component to display a list of {@link UserFriendRequest}
 *
 */
public class FriendRequestView extends RelativeLayout {
    public static final String DEBUG_TAG = FriendRequestView.class.getSimpleName();

    /**
     * FULL replaces both lists with fresh data; APPEND adds the next page of history to the end of
     * the current list. The values must stay equal to the fragment's private constants, which it
     * passes in through setReloadType.
     */
    public static final int RELOAD_TYPE_FULL    = 1;
    public static final int RELOAD_TYPE_APPEND  = 2;

    // UI elements
    private ListView    mListView;
    private ProgressBar mProgressBar;

    /**
     * The fragment sets this before it starts the first full load, so the full load runs only once
     * for each view instance.
     */
    private boolean mFirstLoaded;
    /**
     * Request types are worked out from this user's side, so the id is needed for every row.
     */
    private int     mCurrentUserId;

    // Data repository
    private List<UserFriendRequest> mPendingFriendRequests;
    /**
     * The pending requests are shown first and the history after them. The adapter reads these
     * lists directly, so they must never be null.
     */
    private List<UserFriendRequest> mHistoryFriendRequests;

    // Data model
    private FriendRequestAdapter mAdapter;

    // Paging state
    private int mReloadType;
    /**
     * Filled in from the server's hasNext flag by the fragment.
     */
    private boolean mHasMoreRecords;

    // Callback
    private FriendRequestRow.FriendRequestRowListener mListener;

    /**
     * Constructor
     *
     * @param context
     */
    public FriendRequestView(Context context) {
        this(context, null, 0);
    }

    /**
     * Constructor
     *
     * @param context
     * @param attrs
     */
    public FriendRequestView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Constructor
     *
     * @param context
     * @param attrs
     * @param defStyleAttr
     */
    public FriendRequestView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setupView();
    }

    /**
     * Method to check whether first records is loaded
     *
     * @return  whether first records is loaded
     */
    public boolean isFirstLoaded() {
        return mFirstLoaded;
    }

    /**
     * Method to mark that first records is loaded
     *
     * @param isFirstLoaded
     */
    public void setFirstLoaded(boolean isFirstLoaded) {
        this.mFirstLoaded = isFirstLoaded;
    }

    /**
     * Method to get callback listener
     *
     * @return  the callback listener
     */
    public FriendRequestRow.FriendRequestRowListener getListener() {
        return mListener;
    }

    /**
     * Method to set callback listener
     *
     * @param listener  the callback listener
     */
    public void setListener(FriendRequestRow.FriendRequestRowListener listener) {
        this.mListener = listener;
    }

    /**
     * Method to get next reload type
     *
     * @return  the reload type
     *
     * @see #RELOAD_TYPE_FULL
     * @see #RELOAD_TYPE_APPEND
     */
    public int getReloadType() {
        return mReloadType;
    }

    /**
     * Method to set reload type for next operation
     *
     * @param reloadType    The reload type
     */
    public void setReloadType(int reloadType) {
        mReloadType = reloadType;
    }

    /**
     * Method to set has more records
     *
     * @param hasMoreRecords    Set if more records on server
     */
    public void setHasMoreRecords(boolean hasMoreRecords) {
        this.mHasMoreRecords = hasMoreRecords;
    }

    /**
     * Method to get user's pending friend request
     *
     * @return  the pending friend request
     */
    public List<UserFriendRequest> getPendingFriendRequests() {
        // Returns the live list that the adapter reads, not a copy. Changes to it appear after the
        // next notifyDataSetChanged.
        return mPendingFriendRequests;
    }

    /**
     * Method to set user's pending friend request
     *
     * @param pendingFriendRequests The new pending friend request
     */
    public void setPendingFriendRequests(List<UserFriendRequest> pendingFriendRequests) {
        // The new list is read by the adapter from now on, so it must not be null; getCount calls
        // size() on it.
        this.mPendingFriendRequests = pendingFriendRequests;
    }

    /**
     * Method to get user's historical friend requests
     *
     * @return  user's historical friend requests
     */
    public List<UserFriendRequest> getHistoryFriendRequests() {
        return mHistoryFriendRequests;
    }

    /**
     * Method to set user's historical friend requests
     *
     * @param historyFriendRequests The new historical friend request
     */
    public void setHistoryFriendRequests(List<UserFriendRequest> historyFriendRequests) {
        // The new list is read by the adapter from now on, so it must not be null. In append mode
        // its last item is used as the paging cursor.
        this.mHistoryFriendRequests = historyFriendRequests;
    }

    /**
     * Method to set up the view layout
     */
    private void setupView() {
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing true attaches the layout's children to this view, so the findViewById calls
        // below search this view's own children.
        inflater.inflate(R.layout.view_friend_request, this, true);

        // search for view layout
        mListView = (ListView)findViewById(R.id.friend_request_list_view);
        mProgressBar = (ProgressBar)findViewById(R.id.friend_request_progress_bar);

        // Both lists start empty, so getCount returns 0 before the first load finishes.
        mHistoryFriendRequests = new ArrayList<UserFriendRequest>();
        mPendingFriendRequests = new ArrayList<UserFriendRequest>();
        mFirstLoaded = false;

        // Cache your login user id which will not change again
        mCurrentUserId = AppManager.getInstance(getContext()).getCurrentUser().getUserId();

        // configure adapter
        mAdapter = new FriendRequestAdapter();
        mListView.setAdapter(mAdapter);
    }

    /**
     * Method to show loading indicator
     */
    private void showLoadingIndicator() {
        mProgressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Method to hide loading indicator
     */
    private void hideLoadingIndicator() {
        mProgressBar.setVisibility(View.GONE);
    }

    /**
     * Method to handle update result of background operations
     *
     * @param success   Background operation success?
     */
    public void onFriendRequestUpdated(boolean success) {
        // make a background task to load data
        AsyncTask<Void, Void, Void> loadingTask = new AsyncTask<Void, Void, Void>() {
            // These stay empty when nothing is fetched, such as a failed append, so addAll below
            // then adds nothing.
            List<UserFriendRequest> pendingRequestList = new ArrayList<UserFriendRequest>();
            List<UserFriendRequest> historyRequestList = new ArrayList<UserFriendRequest>();

            @Override
            protected Void doInBackground(Void... params) {
                // mReloadType is read here on the worker thread and again in onPostExecute.
                // Changing it while the task runs makes the two switches disagree.
                switch (mReloadType) {
                    // This reads data that AppManager already holds; the fragment asks the server
                    // before calling this method.
                    case RELOAD_TYPE_FULL:
                        // retrieve current user's pending friend request
                        pendingRequestList = AppManager.getInstance(getContext()).getUserPendingFriendRequests();

                        // retrieve latest 20 friend request histories
                        historyRequestList = AppManager.getInstance(getContext()).getUserFriendRequestHistories(0, "", 0, "", 20);
                        break;
                    case RELOAD_TYPE_APPEND:
                        // The last history record's request id and update time act as the cursor
                        // for the next 20 records. With an empty history there is no cursor, so
                        // nothing is appended.
                        if (success && !mHistoryFriendRequests.isEmpty()) {
                            // set the starting location as last record on current data object
                            UserFriendRequest lastRequest = mHistoryFriendRequests.get(mHistoryFriendRequests.size() - 1);

                            // retrieve user friend request histories from database for appending
                            historyRequestList = AppManager.getInstance(getContext())
                                    .getUserFriendRequestHistories(0, "", lastRequest.getRequestId(), lastRequest.getUpdateTime(), 20);
                        }
                        break;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // append the data object according to reload type
                switch (mReloadType) {
                    case RELOAD_TYPE_FULL:
                        // FULL replaces the list references without checking success. References
                        // returned earlier by the getters then point to the old lists.
                        mPendingFriendRequests = pendingRequestList;
                        mHistoryFriendRequests = historyRequestList;
                        break;
                    case RELOAD_TYPE_APPEND:
                        // A failed append keeps the current rows and shows a toast. The cast
                        // requires this view to live inside an Activity context.
                        if (success) {
                            mHistoryFriendRequests.addAll(historyRequestList);
                        } else {
                            // show error message to user
                            DialogUtils.showToastMessage((Activity)getContext(),
                                    getContext().getString(R.string.NOTIFICATION_FRIEND_REQUEST_LOADING_ERROR),
                                    Toast.LENGTH_SHORT, Gravity.CENTER);
                        }
                        break;
                }

                // update UI
                hideLoadingIndicator();
                // This runs on the main thread after the list swap, so the ListView never sees the
                // new lists before it is notified.
                mAdapter.notifyDataSetChanged();

                // set all unread friend request as read
                AppManager.getInstance(getContext()).setFriendRequestsAllRead();
            }
        };

        // show loading indicator
        showLoadingIndicator();

        //make the background task execute the operation
        loadingTask.execute();
    }

    /**
     * actionType is the value from getRequestType(mCurrentUserId). Types 1 and 4 share one
     * template with the arguments in opposite order. Any other value gives an empty string.
     */
    private String getActionString(int actionType, String friendName) {
        String actionString = "";

        // build the action text for the request type
        switch (actionType) {
            case 1:
                String messageSent = getResources().getString(R.string.NOTIFICATION_REQUEST_YOU);
                actionString = String.format(getResources().getString(R.string.NOTIFICATION_FRIEND_REQUEST_SENT), messageSent, friendName);
                break;
            case 4:
                // Locale.US keeps the lowercasing independent of the device language's case rules.
                actionString = String.format(getResources().getString(R.string.NOTIFICATION_FRIEND_REQUEST_SENT), friendName, getResources().getString(R.string.NOTIFICATION_REQUEST_YOU).toLowerCase(Locale.US));
                break;
            case 5:
                actionString = String.format(getResources().getString(R.string.NOTIFICATION_FRIEND_REQUEST_ACCEPTED), friendName);
                break;
            case 2:
                actionString = String.format(getResources().getString(R.string.NOTIFICATION_FRIEND_REQUEST_NOW_FRIENDS), friendName);
                break;
            case 3:
                actionString = String.format(getResources().getString(R.string.NOTIFICATION_FRIEND_REQUEST_REJECT_INVITATION), friendName);
                break;
            case 6:
                actionString = String.format(getResources().getString(R.string.NOTIFICATION_FRIEND_REQUEST_REJECTED), friendName);
                break;
            default:
                break;
        }

        return actionString;
    }

    /**
     * Class to manage data display
     */
    private class FriendRequestAdapter extends BaseAdapter {
        /**
         * Default constructor
         */
        public FriendRequestAdapter() {
        }

        /**
         * There is one row per pending request plus one per history record.
         */
        @Override
        public int getCount() {
            int historyLength = mHistoryFriendRequests.size();
            int pendingLength = mPendingFriendRequests.size();
            return historyLength + pendingLength;
        }

        @Override
        public UserFriendRequest getItem(int position) {
            int historyLength = mHistoryFriendRequests.size();
            int pendingLength = mPendingFriendRequests.size();

            // Pending requests come first. For example, with 2 pending and 5 history records,
            // position 1 is pending[1], position 3 is history[1], and position 7 or higher returns
            // null.
            if (position < pendingLength) {
                return mPendingFriendRequests.get(position);
            } else if (position >= pendingLength && position < historyLength + pendingLength) {
                int offset = position - pendingLength;
                return mHistoryFriendRequests.get(offset);
            } else {
                return null;
            }
        }

        @Override
        public long getItemId(int position) {
            // This is only valid for 0 to getCount()-1, where getItem is never null.
            return getItem(position).getRequestId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;

            // create a view if none available
            if (view == null) {
                // Recycled rows keep their old values, so every setter below must run on each
                // call, including the listener.
                view = new FriendRequestRow(getContext());
            }

            // fetch data
            UserFriendRequest friendRequest = getItem(position);

            // determine the row type: request type 4 gets row type 2, all others row type 1
            int status = friendRequest.getRequestType(mCurrentUserId);
            int type = 1;
            if (status == 4) {
                type = 2;
            }

            // update view
            FriendRequestRow friendRequestRow = (FriendRequestRow)view;
            friendRequestRow.setTimestamp(friendRequest.getUpdateTime());
            friendRequestRow.setType(type);
            // The same status value that picks the row type also picks the text.
            friendRequestRow.setAction(getActionString(status, friendRequest.getOpponentName()));
            friendRequestRow.setFriendRequest(friendRequest);
            friendRequestRow.setListener(mListener);

            return view;
        }
    }
}
