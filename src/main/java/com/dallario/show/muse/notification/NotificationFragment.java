package com.dallario.show.muse.notification;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.dallario.show.muse.MyApplication;
import com.dallario.show.muse.R;
import com.dallario.show.muse.analytics.AnalyticsManager;
import com.dallario.show.muse.chat.ChatManager;
import com.dallario.show.muse.chat.UserChatroomMember;
import com.dallario.show.muse.chat.UserChatroomRequest;
import com.dallario.show.muse.main.AppManager;
import com.dallario.show.muse.user.User;
import com.dallario.show.muse.user.UserFriendRequest;
import com.dallario.show.muse.utils.DialogUtils;
import com.google.android.gms.analytics.Tracker;
import com.tendcloud.tenddata.TCAgent;

import java.util.List;

/**
 * UI component for Notification tab
 *
 */
public class NotificationFragment extends Fragment
        implements FriendRequestRow.FriendRequestRowListener, ChatroomRequestRow.ChatroomRequestRowListener, View.OnClickListener {
    public static final String DEBUG_TAG = NotificationFragment.class.getSimpleName();
    /**
     * The same name is used for the TCAgent page start and end and for the tracker screen hit.
     */
    public static final String SCREEN_NAME = "NotificationScreen";

    /**
     * These must equal FriendRequestView.RELOAD_TYPE_FULL and RELOAD_TYPE_APPEND, because they are
     * passed to setReloadType and compared there.
     */
    private static final int RELOAD_TYPE_FULL   = 1;
    private static final int RELOAD_TYPE_APPEND = 2;

    // UI elements
    private Button mFriendRequestTabButton;
    private Button mChatroomRequestTabButton;
    private FrameLayout mContentLayout;

    // Broadcast receiver
    private MessageReceiver mMessageReceiver;
    private IntentFilter mMessageFilter;

    private Tracker mTracker;

    private FriendRequestView mFriendRequestView;
    private ChatroomRequestView mChatroomRequestView;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.d(DEBUG_TAG, "onAttach");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(DEBUG_TAG, "onCreate");

        MyApplication application = (MyApplication) getActivity().getApplication();
        mTracker = application.getDefaultTracker();

        // create and register broadcast receiver
        mMessageReceiver = new NotificationFragment.MessageReceiver();
        mMessageFilter = new IntentFilter();
        // These action strings must match the broadcasts' actions. MessageReceiver compares them
        // case-insensitively.
        mMessageFilter.addAction("com.dallario.show.muse.BROADCAST_MSG_USER_FRIEND_REQUEST_DID_UPDATE");
        mMessageFilter.addAction("com.dallario.show.muse.BROADCAST_MSG_USER_FRIEND_REQUEST_STATUS_DID_UPDATE");

        mMessageFilter.addAction("com.dallario.show.muse.BROADCAST_MSG_CHATROOM_REQUEST_DID_UPDATE");
        mMessageFilter.addAction("com.dallario.show.muse.BROADCAST_MSG_CHATROOM_REQUEST_STATUS_DID_UPDATE");

        // The matching unregister call is in onDestroy.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver, mMessageFilter);
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(DEBUG_TAG, "onStart");

        // This runs on every start. It switches back to the friend tab, or does nothing if that
        // tab is already selected. The first call triggers the single full load.
        showFriendRequestTab();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(DEBUG_TAG, "onResume");

        // This is paired with TCAgent.onPageEnd in onPause.
        TCAgent.onPageStart(getActivity(), SCREEN_NAME);

        AnalyticsManager.getInstance();
        AnalyticsManager.sendScreensToAnalytics(mTracker, SCREEN_NAME);
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(DEBUG_TAG, "onPause");

        TCAgent.onPageEnd(getActivity(), SCREEN_NAME);
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(DEBUG_TAG, "onStop");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(DEBUG_TAG, "onDestroyView");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(DEBUG_TAG, "onDestroy");

        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d(DEBUG_TAG, "onDetach");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(DEBUG_TAG, "onCreateView");

        // inflate layout from xml
        View view = inflater.inflate(R.layout.fragment_notification, container, false);

        // initialize UI elements and get reference for later use
        mFriendRequestTabButton = (Button)view.findViewById(R.id.notif_button_friend_request);
        mChatroomRequestTabButton = (Button)view.findViewById(R.id.notif_button_chatroom_request);
        mContentLayout = (FrameLayout)view.findViewById(R.id.notification_layout_content);

        // add button click handler for tab handling
        mFriendRequestTabButton.setOnClickListener(this);
        mChatroomRequestTabButton.setOnClickListener(this);

        // create the request list views for both tabs
        mFriendRequestView = new FriendRequestView(container.getContext());
        // This fragment receives the accept and decline clicks from the rows of both lists.
        mFriendRequestView.setListener(this);
        mContentLayout.addView(mFriendRequestView);
        mChatroomRequestView = new ChatroomRequestView(container.getContext());
        mChatroomRequestView.setListener(this);
        mContentLayout.addView(mChatroomRequestView);

        return view;
    }

    /**
     * Method to handle click action for accepting friend request
     *
     * @param request   The friend request
     */
    @Override
    public void onAcceptButtonClicked(UserFriendRequest request) {
        if (request != null) {
            int senderId = request.getSenderId();
            int recipientId = request.getRecipientId();
            int chatRequestId = request.getOpponentQBChatId();
            // Action code 3 is used for accept and 4 for decline. The same codes are used for
            // chatroom requests below.
            int action = 3;

            // send order to update user friend request
            AppManager.getInstance(getActivity()).updateFriendRequest(senderId, recipientId, chatRequestId, action);
        }
    }

    /**
     * Method to handle click action for declining friend request
     *
     * @param request   The friend request
     */
    @Override
    public void onDeclineButtonClicked(UserFriendRequest request) {
        if (request != null) {
            int senderId = request.getSenderId();
            int recipientId = request.getRecipientId();
            int chatRequestId = request.getOpponentQBChatId();
            int action = 4;

            // send order to update user friend request
            AppManager.getInstance(getActivity()).updateFriendRequest(senderId, recipientId, chatRequestId, action);
        }
    }

    /**
     * Method to handle click action for accepting group join request
     *
     * @param request   The join request
     */
    @Override
    public void onAcceptButtonClicked(UserChatroomRequest request) {
        if (request != null) {
            int senderId = request.getSenderId();
            int recipientId = request.getRecipientId();
            int roomId = request.getRoomId();
            int action = 3;

            // send order to update chatroom request
            AppManager.getInstance(getActivity()).updateChatroomRequest(senderId, recipientId, roomId, action);
        }
    }

    /**
     * Method to handle click action for declining group join request
     *
     * @param request   The join request
     */
    @Override
    public void onDeclineButtonClicked(UserChatroomRequest request) {
        if (request != null) {
            int senderId = request.getSenderId();
            int recipientId = request.getRecipientId();
            int roomId = request.getRoomId();
            int action = 4;

            // send order to update chatroom request
            AppManager.getInstance(getActivity()).updateChatroomRequest(senderId, recipientId, roomId, action);
        }
    }

    /**
     * Method to handle click event
     *
     * @param v The view being clicked
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The tab buttons are the only views registered with this listener.
            case R.id.notif_button_friend_request:
                showFriendRequestTab();
                break;
            case R.id.notif_button_chatroom_request:
                showChatroomRequestTab();
                break;
            default:
                Log.wtf(DEBUG_TAG, "### Unknown button id:" + v.getId());
                break;
        }
    }


    /*-----------------------*
     |   Utility methods     |
     *-----------------------*/

    /**
     * Method to show friend request tab on UI
     */
    private void showFriendRequestTab() {
        // Tapping an already selected tab does nothing.
        if (!mFriendRequestTabButton.isSelected()) {
            // update button background
            mFriendRequestTabButton.setSelected(true);
            mChatroomRequestTabButton.setSelected(false);

            // show friend request list
            mFriendRequestView.setVisibility(View.VISIBLE);
            mChatroomRequestView.setVisibility(View.GONE);

            // The flag is set before the request is sent, so even a failed first load is never
            // repeated by switching tabs.
            if (!mFriendRequestView.isFirstLoaded()) {
                // mark friend request as loaded
                mFriendRequestView.setFirstLoaded(true);

                // update from server
                updateFriendRequestsFromServer(RELOAD_TYPE_FULL);
            }
        }
    }

    /**
     * Method to show chatroom list tab on UI
     */
    private void showChatroomRequestTab() {
        if (!mChatroomRequestTabButton.isSelected()) {
            // update button background
            mChatroomRequestTabButton.setSelected(true);
            mFriendRequestTabButton.setSelected(false);

            // show chatroom list
            mChatroomRequestView.setVisibility(View.VISIBLE);
            mFriendRequestView.setVisibility(View.GONE);

            if (!mChatroomRequestView.isFirstLoaded()) {
                // mark chatroom request as loaded
                mChatroomRequestView.setFirstLoaded(true);

                // update from server
                updateChatroomRequestFromServer(RELOAD_TYPE_FULL);
            }
        }
    }

    /**
     * Method to load friend requests from server
     *
     * @param reloadType    The reload type
     */
    public void updateFriendRequestsFromServer(int reloadType) {
        // set reload type
        mFriendRequestView.setReloadType(reloadType);

        // retrieve friend request data from server
        // decide which friend request object to pass according to reload type
        boolean isFirst = true;
        // The current-page cursor is always sent as 0 and "". Only the next-page cursor changes,
        // and only in append mode.
        int currPageRequestId = 0;
        String currPageUpdateTime = "";
        int nextPageRequestId = 0;
        String nextPageUpdateTime = "";
        // Append needs at least one history record. Its last record, by id and update time, marks
        // where the next page of 20 starts.
        if (mFriendRequestView.getReloadType() == RELOAD_TYPE_APPEND) {
            // load the next page
            isFirst = false;

            List<UserFriendRequest> currRequestList = mFriendRequestView.getHistoryFriendRequests();
            UserFriendRequest lastRequest = currRequestList.get(currRequestList.size() - 1);
            nextPageRequestId = lastRequest.getRequestId();
            nextPageUpdateTime = lastRequest.getUpdateTime();
        }

        // load Friend Request data from server
        AppManager.getInstance(getActivity()).getFriendRequestFromServer(isFirst, currPageRequestId, currPageUpdateTime, nextPageRequestId, nextPageUpdateTime, 20);
    }

    /**
     * Method to response server update friend request
     *
     * @param success       Update success?
     * @param updateResult  The data object contain friend request
     */
    public void onFriendRequestUpdated(boolean success, FriendRequestUpdateResult updateResult) {
        // A null result still counts as a success, with no further pages.
        boolean hasNext = false;
        if (updateResult != null) {
            // process error code from server
            if (updateResult.getError() != null) {
                // When the server returns an error, the message is shown and the list is left
                // unchanged.
                Toast.makeText(getActivity(), updateResult.getError().getMessage(), Toast.LENGTH_SHORT).show();
                return;
            } else {
                hasNext = updateResult.hasNext();
            }
        }

        // A failure without an error object changes nothing and shows nothing.
        if (success) {
            // set has more record on server
            mFriendRequestView.setHasMoreRecords(hasNext);

            mFriendRequestView.onFriendRequestUpdated(success);
        }
    }

    /**
     * Method to response server friend request status update
     *
     * @param success           Update success?
     * @param opponentQbChatId  Opponent Qb Chat Id
     */
    public void onFriendRequestStatusUpdated(boolean success, int opponentQbChatId) {
        // The progress dialog is hidden whether the update worked or not.
        DialogUtils.hideProgressDialog();
        if (success) {
            // The list is reloaded using whatever reload type was set last.
            mFriendRequestView.onFriendRequestUpdated(success);

            // Send chat messages are linked to updated Friend Request to associated user
            User currentUser = AppManager.getInstance(getActivity()).getCurrentUser();
            // opponentQbChatId is 0 when the broadcast carried no "dataObject" extra.
            ChatManager.getInstance(getActivity()).sendFriendRequestMessage(opponentQbChatId, currentUser);
        } else {
            // show error message to user
            String errorMsg = getString(R.string.NOTIFICATION_FRIEND_REQUEST_STATUS_UPDATE_FAIL);
            DialogUtils.showToastMessage(getActivity(), errorMsg, Toast.LENGTH_SHORT, Gravity.CENTER);
        }
    }

    /**
     * Method to update chatroom join requests from server
     *
     * @param reloadType    The reload type
     */
    private void updateChatroomRequestFromServer(int reloadType) {
        // set reload type
        mChatroomRequestView.setReloadType(reloadType);

        // retrieve chatroom request data from server
        // decide which chatroom request object to pass according to reload type
        boolean isFirst = true;
        int currPageRequestId = 0;
        String currPageUpdateTime = "";
        int nextPageRequestId = 0;
        String nextPageUpdateTime = "";
        // Same cursor rule as for friend requests. The chatroom history must hold at least one
        // record here.
        if (mChatroomRequestView.getReloadType() == RELOAD_TYPE_APPEND) {
            isFirst = false;
            UserChatroomRequest lastRequest = mChatroomRequestView.getHistoryRequests()
                    .get(mChatroomRequestView.getHistoryRequests().size()-1);
            nextPageRequestId = lastRequest.getRequestId();
            nextPageUpdateTime = lastRequest.getUpdateTime();
        }

        AppManager.getInstance(getActivity()).getChatroomRequestFromServer(isFirst, currPageRequestId, currPageUpdateTime, nextPageRequestId, nextPageUpdateTime, 20);
    }

    /**
     * Method to handle Chatroom Request updated result
     *
     * @param success       Update success?
     * @param updateResult  Chatroom Request updated result
     */
    private void onChatroomRequestUpdated(boolean success, ChatroomRequestUpdateResult updateResult) {
        // Same error and hasNext handling as onFriendRequestUpdated.
        boolean hasNext = false;
        if (updateResult != null) {
            if (updateResult.getError() != null) {
                Toast.makeText(getActivity(), updateResult.getError().getMessage(), Toast.LENGTH_SHORT).show();
                return;
            } else {
                hasNext = updateResult.hasNext();
            }
        }

        if (success) {
            // set has more record on server
            mChatroomRequestView.setHasMoreRecord(hasNext);

            mChatroomRequestView.onChatroomRequestUpdated(success);
        }
    }

    /**
     * Method to handle Chatroom Request updated status result
     *
     * @param success   Update success?
     * @param roomId    Chatroom Id
     */
    public void onChatroomRequestStatusUpdated(boolean success, int roomId) {
        DialogUtils.hideProgressDialog();
        if (success) {
            mChatroomRequestView.onChatroomRequestUpdated(success);

            // Send chat messages linked to the updated Chatroom Request to the room's members
            User currentUser = AppManager.getInstance(getActivity()).getCurrentUser();
            AppManager.getInstance(getActivity()).loadGroupMemberForRoom(roomId);
            // One message is sent for each member returned for the room, each carrying the current
            // user.
            List<UserChatroomMember> admins = AppManager.getInstance(getActivity()).loadGroupMemberForRoom(roomId);
            for (UserChatroomMember admin : admins) {
                ChatManager.getInstance(getActivity()).sendChatroomRequestMessage(admin.getQbChatId(), currentUser);
            }
        } else {
            // show error message to user
            String errorMsg = getString(R.string.NOTIFICATION_CHATROOM_REQUEST_STATUS_UPDATE_FAIL);
            DialogUtils.showToastMessage(getActivity(), errorMsg, Toast.LENGTH_SHORT, Gravity.CENTER);
        }
    }


    /*-----------------------*
     |   Utility classes     |
     *-----------------------*/

    /**
     * Broadcast receiver class
     */
    private class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the four actions in mMessageFilter are delivered here. An action that matches
            // none of them is ignored.
            String action = intent.getAction();

            // handle different broadcast messages
            if (action.equalsIgnoreCase("com.dallario.show.muse.BROADCAST_MSG_USER_FRIEND_REQUEST_DID_UPDATE")) {
                boolean updateResult = intent.getBooleanExtra("success", false);
                // "dataObject" holds a parcelable result for list updates and an int id for status
                // updates. A missing "success" extra reads as false.
                FriendRequestUpdateResult dataObject = intent.getParcelableExtra("dataObject");

                onFriendRequestUpdated(updateResult, dataObject);
            } else if (action.equalsIgnoreCase("com.dallario.show.muse.BROADCAST_MSG_USER_FRIEND_REQUEST_STATUS_DID_UPDATE")) {
                boolean updateResult = intent.getBooleanExtra("success", false);
                int dataObject = intent.getIntExtra("dataObject", 0);

                onFriendRequestStatusUpdated(updateResult, dataObject);
            } else if (action.equalsIgnoreCase("com.dallario.show.muse.BROADCAST_MSG_CHATROOM_REQUEST_DID_UPDATE")) {
                boolean updateResult = intent.getBooleanExtra("success", false);
                ChatroomRequestUpdateResult dataObject = intent.getParcelableExtra("dataObject");
                onChatroomRequestUpdated(updateResult, dataObject);
            } else if (action.equalsIgnoreCase("com.dallario.show.muse.BROADCAST_MSG_CHATROOM_REQUEST_STATUS_DID_UPDATE")) {
                boolean updateResult = intent.getBooleanExtra("success", false);
                int dataObject = intent.getIntExtra("dataObject", 0);
                onChatroomRequestStatusUpdated(updateResult, dataObject);
            }
        }
    }
}
