/*
 * Shows the chats with friends and chatrooms as a searchable list and keeps that list current.
 * When the chat session is ready, loadChats fetches every chat cell from AppManager on a
 * background thread and filters it by the current search keyword. It then hands the result to
 * FriendListAdapter, which binds each cell to a ChatListRow. Local broadcasts about data sync,
 * login, logout, new messages, chatroom changes and friend removal either trigger a reload or log
 * chat in or out. Row taps, the create-group button and search typing call back into the fragment,
 * which opens the matching activity or reloads.
 */
package com.dallario.show.muse.chat;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;

import com.beyondz.android.library.BZUtils;
import com.dallario.show.muse.MyApplication;
import com.dallario.show.muse.R;
import com.dallario.show.muse.analytics.AnalyticsManager;
import com.dallario.show.muse.main.AppManager;
import com.dallario.show.muse.user.UserFriend;
import com.dallario.show.muse.utils.SearchBar;
import com.google.android.gms.analytics.Tracker;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.List;

public class ChatListFragment extends Fragment implements ChatListRow.FriendListRowListener, View.OnClickListener, SearchBar.OnTextChangedListener {

    public static final String DEBUG_TAG = ChatListFragment.class.getSimpleName();

    /**
     * Used as the label for both the TCAgent page start/end pair and the analytics screen report,
     * so the two stay under the same name.
     */
    private final String SCREEN_NAME = DEBUG_TAG;

    private Tracker mTracker;

    /**
     * Lives from onCreate to onDestroy, so it stays registered longer than the view created in
     * onCreateView.
     */
    private MessageReceiver mMessageReceiver;
    private IntentFilter mMessageFilter;

    /**
     * Null until the first search text change, which filterFriends treats as no filter; it is read
     * on the background thread of each loadChats task.
     */
    private String mCurrentSearchKeyword;

    //*************
    // Views
    //*************
    private SearchBar mSearchBar;
    private ImageButton mCreateGroupButton;
    private ListView mFriendListView;

    private FriendListAdapter mFriendListAdapter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.v(DEBUG_TAG, "onAttach()");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v(DEBUG_TAG, "onCreate(Bundle savedInstanceState)");

        // The cast requires the application class to be MyApplication.
        MyApplication application = (MyApplication) getActivity().getApplication();
        mTracker = application.getDefaultTracker();

        mMessageReceiver = new MessageReceiver();
        mMessageFilter = new IntentFilter();
        // Every action added here needs a matching branch in MessageReceiver.onReceive, or its
        // broadcasts arrive and are ignored; a branch with no action here never fires.
        mMessageFilter.addAction("com.dallario.show.muse.BROADCAST_MSG_USER_DATA_DID_SYNC");
        mMessageFilter.addAction("com.dallario.show.muse.BROADCAST_MSG_USER_DID_LOGOUT");
        mMessageFilter.addAction("com.dallario.show.muse.BROADCAST_MSG_CHAT_USER_DID_LOGIN");
        mMessageFilter.addAction("com.dallario.show.muse.BROADCAST_MSG_USER_CHAT_DATA_DID_SYNC");
        mMessageFilter.addAction("com.dallario.show.muse.BROADCAST_MSG_CHAT_MESSAGE_DID_RECEIVE");
        mMessageFilter.addAction("com.dallario.show.muse.BROADCAST_MSG_GROUP_CHAT_MESSAGE_DID_RECEIVE");
        mMessageFilter.addAction("com.dallario.show.muse.BROADCAST_MSG_CHATROOM_DID_CREATE");
        mMessageFilter.addAction("com.dallario.show.muse.BROADCAST_MSG_CHATROOM_DID_UPDATE");
        mMessageFilter.addAction("com.dallario.show.muse.BROADCAST_MSG_CHATROOM_DID_LEAVE");
        mMessageFilter.addAction("com.dallario.show.muse.BROADCAST_MSG_USER_FRIEND_DID_REMOVE");
        // LocalBroadcastManager delivers only broadcasts sent within this process, and the
        // registration is undone in onDestroy.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver, mMessageFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.v(DEBUG_TAG, "onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)");
        View view = inflater.inflate(R.layout.fragment_chatlist, container, false);

        //*************
        // Setup Views
        //*************

        mSearchBar = (SearchBar) view.findViewById(R.id.chatlist_search_bar);
        mCreateGroupButton = (ImageButton) view.findViewById(R.id.chatlist_invite_button);
        mFriendListView = (ListView) view.findViewById(R.id.chatlist_friend_list);

        //*************
        // Create ListAdapter
        //*************
        mFriendListAdapter = new FriendListAdapter();
        mFriendListView.setAdapter(mFriendListAdapter);

        //*************
        // Event Listeners
        //*************
        mCreateGroupButton.setOnClickListener(this);
        mSearchBar.setListener(this);

        // This is the first load; if the chat session is not ready yet the list stays empty until
        // a login or chat-data-sync broadcast reloads it.
        loadChats();

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause, so the tracked page time covers only the period the
        // fragment is resumed.
        TCAgent.onPageStart(getActivity(), SCREEN_NAME);
        AnalyticsManager.getInstance();
        AnalyticsManager.sendScreensToAnalytics(mTracker, SCREEN_NAME);
    }

    @Override
    public void onPause() {
        super.onPause();
        TCAgent.onPageEnd(getActivity(), SCREEN_NAME);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate; without it the LocalBroadcastManager singleton
        // would keep delivering to this fragment after it is destroyed.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
    }

    private void loginChatFramework() {
        AppManager.getInstance(getActivity()).loginQbChat();
    }

    private void onUserLoggedOut() {
        AppManager.getInstance(getActivity()).logoutQbChat();
    }

    private void onUserLoggedIn() {
        loadChats();
    }

    /**
     * Does nothing unless the chat session is ready. Otherwise each call starts its own AsyncTask
     * that loads and filters on a worker thread and replaces the adapter contents on the UI
     * thread. Each task that finishes overwrites the list with its own result, which was filtered
     * by the keyword as it stood when that task ran.
     */
    private void loadChats() {
        if (ChatManager.getInstance(getActivity()).isQbSessionReady()) {
            AsyncTask<Void, Void, List<ChatCellData>> loadingTask = new AsyncTask<Void, Void, List<ChatCellData>>() {

                @Override
                protected List<ChatCellData> doInBackground(Void... params) {

                    List<ChatCellData> friendCellDatas = AppManager.getInstance(getActivity()).loadAllChatCellData();
                    List<ChatCellData> filteredCellDatas = filterFriends(friendCellDatas, mCurrentSearchKeyword);
                    return filteredCellDatas;
                }

                @Override
                protected void onPostExecute(List<ChatCellData> result) {
                    super.onPostExecute(result);
                    // updateDataSet copies the list, treats null as empty and notifies the
                    // ListView.
                    mFriendListAdapter.updateDataSet(result);
                }
            };
            loadingTask.execute();
        }
    }

    private void loadImagesForOnScreenCells() {
    }

    private void onSearchFieldTextChanged() {

    }

    /**
     * Entries whose display name is null or empty are always dropped, even with no keyword. With a
     * keyword, matching is a case-insensitive substring test; for example "AN" keeps "Hannah"
     * ("an" is in "hannah") and drops "Bob". The input order is kept, and the input list is not
     * modified.
     */
    private List<ChatCellData> filterFriends(List<ChatCellData> chatCellDatas, String searchText) {

        List<ChatCellData> filteredChatCellDatas = new ArrayList<>();

        for (ChatCellData ccd : chatCellDatas) {

            String displayname = ccd.getChatTarget().getDisplayName();

            if (!BZUtils.isNullOrEmptyString(displayname)) {
                if (BZUtils.isNullOrEmptyString(searchText)) {
                    filteredChatCellDatas.add(ccd);
                } else {
                    if (displayname.toLowerCase().contains(searchText.toLowerCase())) {
                        filteredChatCellDatas.add(ccd);
                    }
                }
            }
        }
        return filteredChatCellDatas;
    }

    /**
     * Only a successful removal reloads; a failed one leaves the list as is.
     */
    private void onFriendRemoved(boolean success) {
        if (success) {
            loadChats();
        }
    }

    //********************
    // Navigation
    //********************

    private void showCreateGroup() {
        Intent intent = new Intent(getActivity(), GroupChatCreateActivity.class);
        startActivity(intent);
    }

    private void showFriendChat(UserFriend friend) {
        Intent intent = new Intent(getActivity(), ChatActivity.class);
        // ChatActivity has to read the friend back under the same "friend" key.
        intent.putExtra("friend", friend);
        startActivity(intent);
        // Called right after startActivity so the slide transition applies to this launch.
        getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
    }

    private void showGroupChat(UserChatroom chatroom) {
        Intent intent = new Intent(getActivity(), GroupChatActivity.class);
        // GroupChatActivity has to read the chatroom back under the "chatroom" key.
        intent.putExtra("chatroom", chatroom);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
    }

    //********************
    // Callbacks
    // From ChatListRow
    //********************

    @Override
    public void onIconClicked(Object chatTarget) {
        // Only logs, choosing the message by runtime type; targets of any other type are ignored.
        if (chatTarget instanceof UserFriend) {
            Log.v(DEBUG_TAG, "Go to profile of " + ((UserFriend) chatTarget).getUsername());
        } else if (chatTarget instanceof UserChatroom) {
            Log.v(DEBUG_TAG, "Go to info page of " + ((UserChatroom) chatTarget).getName());
        }
    }

    /**
     * Dispatches by runtime type: a UserFriend opens ChatActivity and a UserChatroom opens
     * GroupChatActivity; any other type does nothing.
     */
    @Override
    public void onRowClicked(Object chatTarget) {
        if (chatTarget instanceof UserFriend) {
            Log.v(DEBUG_TAG, "Go to conversation with " + ((UserFriend) chatTarget).getUsername());
            UserFriend friend = (UserFriend) chatTarget;
            showFriendChat(friend);
        } else if (chatTarget instanceof UserChatroom) {
            Log.v(DEBUG_TAG, "Go to chatroom" + ((UserChatroom) chatTarget).getName());
            UserChatroom chatroom = (UserChatroom) chatTarget;
            showGroupChat(chatroom);
        }
    }

    //********************
    // Callbacks
    // From View.OnClickListener
    //********************

    @Override
    public void onClick(View v) {
        // Compared by reference; the create-group button is the only view this fragment registers
        // itself on.
        if (v == mCreateGroupButton) {
            showCreateGroup();
        }
    }

    //********************
    // Callbacks
    // From SearchBar.OnTextChangedListener
    //********************

    @Override
    public void onTextChanged(String searchString) {
        // Each change triggers a full reload from AppManager and a new filter pass, not a filter
        // of the rows already shown.
        mCurrentSearchKeyword = searchString;
        loadChats();
    }

    //********************
    // Inner Classes
    // Adapter
    //********************

    private class FriendListAdapter extends BaseAdapter {

        /**
         * Never null, and replaced wholesale on every update rather than mutated, so a caller's
         * later changes to its own list do not reach the adapter.
         */
        private List<ChatCellData> mFriendCellDataList;

        public FriendListAdapter() {
            mFriendCellDataList = new ArrayList<>();
        }

        public FriendListAdapter(List<ChatCellData> cellData) {
            updateDataSet(cellData);
        }

        public void updateDataSet(List<ChatCellData> cellData) {
            if (cellData == null) {
                cellData = new ArrayList<>();
            }
            mFriendCellDataList = new ArrayList<>(cellData);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mFriendCellDataList.size();
        }

        @Override
        public ChatCellData getItem(int position) {
            return mFriendCellDataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ChatListRow row;
            // The cast holds because this adapter only ever returns ChatListRow views, so any
            // recycled view is one of them.
            if (convertView == null) {
                row = new ChatListRow(getActivity());
            } else {
                row = (ChatListRow) convertView;
            }

            ChatCellData cellData = getItem(position);
            row.updateViewContent(cellData);
            // An image download starts on every bind, including for recycled rows.
            row.loadTargetProfileImage(cellData.getChatTarget());
            // The listener and tag are set again on every bind, so a recycled row refers to its
            // current cell.
            row.setListener(ChatListFragment.this);
            row.setTag(cellData);
            return row;
        }
    }

    //********************
    // Inner Classes
    // BroadcastReceiver
    //********************

    private class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Actions are compared case-insensitively and the first match wins. USER_DATA_DID_SYNC
            // only logs into chat; the list reloads later, when the chat-login broadcast reaches
            // onUserLoggedIn.
            String action = intent.getAction();
            if (action.equalsIgnoreCase("com.dallario.show.muse.BROADCAST_MSG_USER_DATA_DID_SYNC")) {
                loginChatFramework();
            } else if (action.equalsIgnoreCase("com.dallario.show.muse.BROADCAST_MSG_USER_DID_LOGOUT")) {
                Log.v(DEBUG_TAG, "onUserLoggedOut()#");
                onUserLoggedOut();
            } else if (action.equalsIgnoreCase("com.dallario.show.muse.BROADCAST_MSG_CHAT_USER_DID_LOGIN")) {
                onUserLoggedIn();
            } else if (action.equalsIgnoreCase("com.dallario.show.muse.BROADCAST_MSG_USER_CHAT_DATA_DID_SYNC")) {
                loadChats();
            } else if (action.equalsIgnoreCase("com.dallario.show.muse.BROADCAST_MSG_CHAT_MESSAGE_DID_RECEIVE")) {
                loadChats();
            } else if (action.equalsIgnoreCase("com.dallario.show.muse.BROADCAST_MSG_GROUP_CHAT_MESSAGE_DID_RECEIVE")) {
                loadChats();
            } else if (action.equalsIgnoreCase("com.dallario.show.muse.BROADCAST_MSG_CHATROOM_DID_CREATE")
                    || action.equalsIgnoreCase("com.dallario.show.muse.BROADCAST_MSG_CHATROOM_DID_UPDATE")
                    || action.equalsIgnoreCase("com.dallario.show.muse.BROADCAST_MSG_CHATROOM_DID_LEAVE")) {
                // A missing "success" extra counts as false, so there is no reload.
                boolean success = intent.getBooleanExtra("success", false);
                if (success) {
                    loadChats();
                }
            } else if (action.equalsIgnoreCase("com.dallario.show.muse.BROADCAST_MSG_USER_FRIEND_DID_REMOVE")) {
                boolean success = intent.getBooleanExtra("success", false);
                onFriendRemoved(success);
            }
        }
    }
}
