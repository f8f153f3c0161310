/*
 * Builds a group chat: the user enters a group name and collects friends returned by an invite
 * screen into a list where each row can be removed. The right header button checks the name and
 * the list, copies a bundled drawable to a cache file as the group icon, and asks AppManager to
 * create the chatroom. The result comes back later as a local broadcast, which MessageReceiver
 * hands to onUserChatroomCreated. On success the selected friends are invited through ChatManager,
 * and confirming the dialog closes the screen. The friend list lives in the activity field
 * mSelectedFriendDataSet, which the inner adapter creates and changes.
 */
package com.dallario.show.muse.chat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.beyondz.android.library.BZUtils;
import com.dallario.show.muse.MyApplication;
import com.dallario.show.muse.R;
import com.dallario.show.muse.analytics.AnalyticsManager;
import com.dallario.show.muse.header.HeaderFragment;
import com.dallario.show.muse.main.AppManager;
import com.dallario.show.muse.network.ApiError;
import com.dallario.show.muse.user.User;
import com.dallario.show.muse.user.UserFriend;
import com.dallario.show.muse.utils.DialogUtils;
import com.google.android.gms.analytics.Tracker;
import com.tendcloud.tenddata.TCAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class GroupChatCreateActivity extends Activity implements HeaderFragment.OnButtonClickListener, GroupChatEditCellView.GroupChatEditCellViewListener, View.OnClickListener
{
    public static final String DEBUG_TAG = GroupChatCreateActivity.class.getSimpleName();
    private static final String SCREEN_NAME = "CreateGroupChatScreen";
    private Button mInviteFriendButton;
    private ListView mSelectedFriendListView;
    private SelectedFriendListAdapter mSelectedFriendListAdapter;
    /**
     * Backing list of the adapter, allocated by the adapter's constructor, so it is null until
     * onCreate builds the adapter. onUserChatroomCreated reads it directly for invitations, and
     * updateDataSet swaps in a new object.
     */
    private ArrayList<UserFriend> mSelectedFriendDataSet;
    private HeaderFragment mHeaderFragment;
    private EditText mGroupNameEditText;
    private IntentFilter mMessageFilter;
    private MessageReceiver mMessageReceiver;
    private Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The tracker is fetched here so onResume can report the screen view; the cast requires
        // the application class to be MyApplication.
        MyApplication application = (MyApplication) getApplication();
        mTracker = application.getDefaultTracker();

        setContentView(R.layout.activity_group_chat_create);

        mInviteFriendButton = (Button) findViewById(R.id.group_create_invite_friend_button);
        mSelectedFriendListView = (ListView) findViewById(R.id.group_create_selected_friend_listview);
        mGroupNameEditText = (EditText) findViewById(R.id.group_create_group_name_edittext);
        mHeaderFragment = (HeaderFragment) getFragmentManager().findFragmentById(R.id.group_create_fragment_header);
        mHeaderFragment.setHeaderTitle(getString(R.string.GROUP_CHAT_CREATE_TITLE));
        // These header tags are the same values onHeaderButtonClick switches on: 1 goes back and
        // 11 creates the group.
        mHeaderFragment.setLeftButton(1);
        mHeaderFragment.setRightButton(11);

        // Constructing the adapter also allocates mSelectedFriendDataSet, so this must run before
        // anything touches that list.
        mSelectedFriendListAdapter = new SelectedFriendListAdapter();
        mSelectedFriendListView.setAdapter(mSelectedFriendListAdapter);

        mInviteFriendButton.setOnClickListener(this);

        // Registered in onCreate and removed in onDestroy, so creation results still arrive while
        // the activity is paused. Three actions are subscribed, but onReceive acts only on the
        // chatroom-created one.
        mMessageReceiver = new MessageReceiver();
        mMessageFilter = new IntentFilter();
        mMessageFilter.addAction("com.dallario.show.muse.BROADCAST_MSG_REQUEST_USER_LOGIN");
        mMessageFilter.addAction("com.dallario.show.muse.BROADCAST_MSG_QB_CHAT_DIALOG_DID_CREATE");
        mMessageFilter.addAction("com.dallario.show.muse.BROADCAST_MSG_CHATROOM_DID_CREATE");
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, mMessageFilter);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // This page start pairs with the onPageEnd call in onPause.
        TCAgent.onPageStart(this, SCREEN_NAME);
        AnalyticsManager.getInstance();
        AnalyticsManager.sendScreensToAnalytics(mTracker, SCREEN_NAME);
    }

    @Override
    protected void onPause() {
        super.onPause();

        TCAgent.onPageEnd(this, SCREEN_NAME);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }

    public void showGroupChatInvite()
    {
        Intent intent = new Intent(this, GroupChatInviteActivity.class);
        // The current selection is sent under the extra key excluded, and the chosen friends come
        // back under selected in onActivityResult.
        intent.putParcelableArrayListExtra("excluded", mSelectedFriendListAdapter.getDataSet());
        startActivityForResult(intent, 7462);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Neither requestCode nor resultCode is checked, so any returning intent with data has its
        // selected list appended as-is, without removing duplicates.
        if (data != null)
        {
            ArrayList<UserFriend> friends = data.getParcelableArrayListExtra("selected");
            mSelectedFriendListAdapter.addToDataSet(friends);
        }
    }

    private void validateAndCreateGroup()
    {
        String groupName = mGroupNameEditText.getText().toString();

        // Checks run in order: an empty name is reported before an empty friend list, and creation
        // is requested only when both pass.
        if (BZUtils.isNullOrEmptyString(groupName))
        {
            DialogUtils.showToastMessage(this, getString(R.string.GROUP_CHAT_CREATE_EMPTY_GROUP_NAME), Toast.LENGTH_SHORT, Gravity.CENTER);
        }
        else if (mSelectedFriendListAdapter.getCount() == 0)
        {
            DialogUtils.showToastMessage(this, getString(R.string.GROUP_CHAT_CREATE_EMPTY_ROOM), Toast.LENGTH_SHORT, Gravity.CENTER);
        }
        else
        {
            // A fresh copy of the bundled group image is written on each attempt and used as the
            // icon.
            File imageFile = getGroupIconFile();
            AppManager aManager = AppManager.getInstance(this);
            // The group name fills all three text arguments. No result is returned here; it
            // arrives later as the chatroom-created broadcast handled by onUserChatroomCreated.
            aManager.createUserChatroom(groupName, groupName, groupName, imageFile, mSelectedFriendListAdapter.getDataSet());
        }
    }

    private void onUserChatroomCreated(UserChatroom chatroom, boolean isSuccessful, ApiError error)
    {
        // Hidden on both paths, before any toast or dialog is shown.
        DialogUtils.hideProgressDialog();

        if (!isSuccessful){
            String messageFormat = getString(R.string.GROUP_CHAT_CREATE_ROOM_CREATE_FAIL);
            // The failure text is a format string filled with the API error message, or with a
            // generic unknown-error string when no error object came with the broadcast.
            String message = String.format(messageFormat, (error != null) ? error.getMessage() : getString(R.string.COMMON_UNKNOWN_ERROR));
            DialogUtils.showToastMessage(this, message, Toast.LENGTH_SHORT, Gravity.CENTER);
        }else{
            AppManager aManager = AppManager.getInstance(this);
            User currentUser = aManager.getCurrentUser();
            ChatManager cManager = ChatManager.getInstance(this);
            // Invites whatever is in the list when the result arrives, not a snapshot taken when
            // creation was requested.
            cManager.inviteFriendsToChatroom(mSelectedFriendDataSet, chatroom, currentUser);

            String title = getString(R.string.GROUP_CHAT_CREATE_TITLE);
            String message = getString(R.string.GROUP_CHAT_CREATE_ROOM_CREATE_SUCCESS);
            String confirm = getString(R.string.COMMON_CONFIRM);

            // The activity closes only when the user confirms the success dialog.
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    finish();
                }
            };

            DialogUtils.showConfirmDialog(this, title, message, confirm, listener);
        }
    }

    /**
     * Copies the raw bytes of the chat_bg_head_group drawable into groupicon.png under the app's
     * files directory, overwriting any earlier copy, and returns that File. The loop copies in
     * 1024-byte chunks until read returns a count of zero or less; for example, a 2500-byte image
     * is written as 1024, 1024 and 452 bytes. On IOException the trace is printed and the same
     * File object is still returned.
     */
    private File getGroupIconFile()
    {
        File file = null;

        try {
            file = new File(getFilesDir().getAbsolutePath() + "/data/cached/groupicon.png");
            // Creates the data/cached directories on first use; if they already exist nothing
            // changes, and the return value is ignored.
            file.getParentFile().mkdirs();

            InputStream inputStream = this.getResources().openRawResource(R.drawable.chat_bg_head_group);
            OutputStream outputStream = new FileOutputStream(file);

            int read = 0;
            byte[] bytes = new byte[1024];

            while ((read = inputStream.read(bytes)) > 0) {
                outputStream.write(bytes, 0, read);
            }

            inputStream.close();
            outputStream.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        return file;
    }

    @Override
    public void onHeaderButtonClick(int buttonTag)
    {
        // Tags other than 1 and 11 fall through with no action.
        switch (buttonTag)
        {
            case 1:
                onBackPressed();
                break;
            case 11:
                validateAndCreateGroup();
                break;
        }
    }

    @Override
    public void onClick(View view)
    {
        // The invite button is the only view registered with this listener in onCreate.
        if (view == mInviteFriendButton)
        {
            showGroupChatInvite();
        }
    }

    @Override
    public void onCancelButtonClicked(UserFriend userFriend) {
        // The single friend is wrapped in a list so removeFromDataSet can be reused; removeAll
        // drops every element equal to it by UserFriend.equals.
        List<UserFriend> removingFriends = new ArrayList<>();
        removingFriends.add(userFriend);

        mSelectedFriendListAdapter.removeFromDataSet(removingFriends);
    }

    /**
     * Keeps its rows in the enclosing activity's mSelectedFriendDataSet rather than in a field of
     * its own. Each mutator calls notifyDataSetChanged so the ListView redraws.
     */
    private class SelectedFriendListAdapter extends BaseAdapter
    {
        public SelectedFriendListAdapter()
        {
            mSelectedFriendDataSet = new ArrayList<>();
        }

        /**
         * Chains to the no-argument constructor so the list exists before the initial friends are
         * copied in.
         */
        public SelectedFriendListAdapter(List<UserFriend> selectedFriends)
        {
            this();
            mSelectedFriendDataSet.addAll(selectedFriends);
        }

        public ArrayList<UserFriend> getDataSet()
        {
            return mSelectedFriendDataSet;
        }

        public void removeFromDataSet(List<UserFriend> removingFriends) {
            mSelectedFriendDataSet.removeAll(removingFriends);
            notifyDataSetChanged();
        }

        public void updateDataSet(List<UserFriend> selectedFriends)
        {
            // Replaces the activity field with a new copy, whereas the other mutators change the
            // existing list in place.
            mSelectedFriendDataSet = new ArrayList<>(selectedFriends);
            notifyDataSetChanged();
        }

        public void addToDataSet(List<UserFriend> selectedFriends)
        {
            mSelectedFriendDataSet.addAll(selectedFriends);
            notifyDataSetChanged();
        }

        @Override
        public int getCount()
        {
            return mSelectedFriendDataSet.size();
        }

        @Override
        public UserFriend getItem(int position)
        {
            return mSelectedFriendDataSet.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            // Row ids are the friend ids, widened from int to long.
            return getItem(position).getFriendId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Reuse cell view if possible
            GroupChatEditCellView cellView = (GroupChatEditCellView) ((convertView == null) ? new GroupChatEditCellView(GroupChatCreateActivity.this) : convertView);

            // Each bind sets the friend, name, image download and listener on the new or recycled
            // cell. The activity is the listener, so a cancel tap reaches onCancelButtonClicked
            // with this row's friend.
            UserFriend friend = getItem(position);
            cellView.setUserFriend(friend);
            cellView.setUsername(friend.getUsername());
            cellView.loadUserProfileImage(friend.getFriendId());
            cellView.setListener(GroupChatCreateActivity.this);

            return cellView;
        }
    }

    private class MessageReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // The action is compared ignoring case. The success flag defaults to false, so a
            // broadcast without it is treated as a failure.
            if (intent.getAction().equalsIgnoreCase("com.dallario.show.muse.BROADCAST_MSG_CHATROOM_DID_CREATE"))
            {
                boolean isSuccessful = intent.getBooleanExtra("success", false);
                UserChatroom chatroom = intent.getParcelableExtra("dataObject");
                ApiError error = intent.getParcelableExtra("error");

                onUserChatroomCreated(chatroom, isSuccessful, error);
            }
        }
    }
}
