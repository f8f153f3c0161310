/*
 * Shows a group chat's details screen: the room name, the icon and the member list, read from the
 * parcelable extras CHATROOM and CHATROOM_MEMBERS, with actions to rename the room, invite friends
 * and leave. Each action starts a request through AppManager, shows a progress dialog and then
 * waits. The outcome arrives as a local broadcast, which MessageReceiver routes to
 * onGroupInformationUpdated, onMemberInvited or onChatroomLeft; these hide the dialog and apply
 * the result. Inviting opens GroupChatInviteActivity for a result, and onActivityResult hands the
 * chosen friends to AppManager. The receiver is registered in onCreate and unregistered in
 * onDestroy, so results reach the screen only between those two calls.
 */
package com.dallario.show.muse.chat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.beyondz.android.library.BZUtils;
import com.dallario.show.muse.MyApplication;
import com.dallario.show.muse.R;
import com.dallario.show.muse.analytics.AnalyticsManager;
import com.dallario.show.muse.header.HeaderFragment;
import com.dallario.show.muse.main.AppManager;
import com.dallario.show.muse.user.User;
import com.dallario.show.muse.user.UserFriend;
import com.dallario.show.muse.utils.DialogUtils;
import com.google.android.gms.analytics.Tracker;
import com.makeramen.RoundedImageView;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.List;

public class GroupChatInfoActivity extends Activity implements HeaderFragment.OnButtonClickListener, View.OnClickListener{
	public static final String DEBUG_TAG = GroupChatInfoActivity.class.getSimpleName();
	
	private static final String SCREEN_NAME = "GroupChatDetailScreen";
	
	public static final String CHATROOM = "chatroom";
	public static final String CHATROOM_MEMBERS = "chatroom_members";
	
	private HeaderFragment mHeaderFragment;

	private RoundedImageView mGroupIconImageView;
	
	private EditText	mGroupNameEditText;
	private ImageButton mInviteMemberImageButton;
	private Button		mLeaveGroupButton;
	
	private ListView mGroupMemberListView;

	private GroupMemberAdapter mGroupMemberAdapter;
		
	private ImageButton mEditTextToggleButton;
	
	/**
	 * Whether the name field is editable right now; onClick uses it to decide whether the toggle
	 * button starts editing or submits.
	 */
	private boolean	 mGroupNameInEditMode;
	
	private MessageReceiver mMessageReceiver;
	private IntentFilter	mMessageFilter;
	
	private UserChatroom mChatroom;
	private List<UserChatroomMember> mMembers;
	/**
	 * Friends picked in the invite screen, kept from onActivityResult until the invite-complete
	 * broadcast so that onMemberInvited can send them invitations, then cleared there.
	 */
	private List<UserFriend>		 mInvitedFriends;
	// Google Analytics
	private Tracker mTracker;
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Google Analytics
		MyApplication application = (MyApplication) getApplication();
		mTracker = application.getDefaultTracker();
		
		setContentView(R.layout.activity_group_chat_info);
		
		mHeaderFragment = (HeaderFragment) getFragmentManager().findFragmentById(R.id.group_chat_info_header);
		mHeaderFragment.setLeftButton(1);
		mHeaderFragment.setRightButton(0);
		mHeaderFragment.setHeaderTitle(getString(R.string.GROUP_CHAT_INFO_TITLE));
		
		mGroupIconImageView = (RoundedImageView) findViewById(R.id.group_info_icon);
		mGroupNameEditText = (EditText) findViewById(R.id.group_info_name_edittext);
		mInviteMemberImageButton = (ImageButton) findViewById(R.id.group_info_add_member_button);
		mLeaveGroupButton = (Button) findViewById(R.id.group_info_leave_group);
		mGroupMemberListView = (ListView) findViewById(R.id.group_info_member_list_view);
		mEditTextToggleButton = (ImageButton) findViewById(R.id.group_info_name_edit_button);
	
		mMessageReceiver = new MessageReceiver();
		mMessageFilter = new IntentFilter();
		// The three actions this screen listens for; each carries a boolean "success" extra that
		// MessageReceiver reads.
		mMessageFilter.addAction("com.dallario.show.muse.BROADCAST_MSG_CHATROOM_DID_UPDATE");
		mMessageFilter.addAction("com.dallario.show.muse.BROADCAST_MSG_CHATROOM_INVITE_DID_COMPLETE");
		mMessageFilter.addAction("com.dallario.show.muse.BROADCAST_MSG_CHATROOM_DID_LEAVE");
		LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, mMessageFilter);
		
		
		mGroupMemberAdapter = new GroupMemberAdapter();
		mGroupMemberListView.setAdapter(mGroupMemberAdapter);
		
		// The name starts read-only; only toggleGroupNameEdit unlocks it.
		mGroupNameInEditMode = false;
		mGroupNameEditText.setEnabled(false);
		mGroupNameEditText.setFocusable(false);
		mGroupNameEditText.setFocusableInTouchMode(false);
		
		Intent intent = getIntent();
		
		mMembers = new ArrayList<UserChatroomMember>();
		// The adapter copies this list, so later changes to mMembers reach the list view only
		// through another updateGroupMembers call.
		mMembers = intent.getParcelableArrayListExtra(CHATROOM_MEMBERS);
		mChatroom = (UserChatroom) intent.getParcelableExtra(CHATROOM);
		
		mGroupMemberAdapter.updateGroupMembers(mMembers);
		
		mLeaveGroupButton.setOnClickListener(this);
		mInviteMemberImageButton.setOnClickListener(this);
		mEditTextToggleButton.setOnClickListener(this);
		
		// Only the room's creator sees the invite button; for everyone else it is set to GONE and
		// takes no space.
		if (mChatroom.getCreatorId() == AppManager.getInstance(this).getCurrentUser().getUserId())
			showInviteButton();
		else
			hideInviteButton();
		
		// Both helpers read mChatroom, so they must run after it is taken from the intent.
		fillInChatroomTitle();
		loadGroupIcon();
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Any RESULT_OK reply with data is taken as the invite picker's answer, whatever the
		// requestCode; the "selected" list goes to AppManager, and the outcome comes back later as
		// the invite-complete broadcast.
		if (resultCode == RESULT_OK)
		{
			if (data == null) return;
			
			mInvitedFriends = data.getParcelableArrayListExtra("selected");
			
			AppManager.getInstance(this).inviteFriends(mInvitedFriends, mChatroom);
		}
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		// Page start here and page end in onPause bracket the time SCREEN_NAME is visible for
		// TCAgent, and Google Analytics gets a screen view on every resume.
		TCAgent.onPageStart(this, SCREEN_NAME);
		// Google Analytics
		AnalyticsManager.getInstance();
		AnalyticsManager.sendScreensToAnalytics(mTracker, SCREEN_NAME);
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();
		
		TCAgent.onPageEnd(this, SCREEN_NAME);
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Pairs with the registration in onCreate; broadcasts after this point no longer reach the
		// callbacks.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
	}
	
	private void onGroupNameEditButtonClicked()
	{
		toggleGroupNameEdit(true);
	}
	
	private void onGroupNameSubmitButtonClicked()
	{
		updateGroupName();
	}
	
	/**
	 * Unlocks or locks the name field and swaps the toggle icon: btn_edit_ok while editing,
	 * meaning the next tap submits, and btn_edit otherwise. From Lollipop on the themed
	 * getDrawable overload is used; older versions take the one-argument form.
	 */
	private void toggleGroupNameEdit(boolean editMode)
	{
		mGroupNameEditText.setEnabled(editMode);
		mGroupNameEditText.setFocusable(editMode);
		mGroupNameEditText.setFocusableInTouchMode(editMode);
		
		mGroupNameInEditMode = editMode;
		
		int drawableId;
		
		if (editMode)
		{
			drawableId = R.drawable.btn_edit_ok;
		}
		else
		{
			drawableId = R.drawable.btn_edit;
		}
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			mEditTextToggleButton.setImageDrawable(getResources().getDrawable(drawableId, getTheme()));
		else
			mEditTextToggleButton.setImageDrawable(getResources().getDrawable(drawableId));
	}
	
	/**
	 * An empty name gets a toast and the field stays in edit mode. Otherwise a progress dialog is
	 * shown and AppManager is asked to rename the room. The field stays editable until the update
	 * broadcast arrives and onGroupInformationUpdated locks it on success.
	 */
	private void updateGroupName()
	{
		String newGroupName = mGroupNameEditText.getText().toString();
		
		if (BZUtils.isNullOrEmptyString(newGroupName))
		{
			DialogUtils.showToastMessage(this, getString(R.string.GROUP_CHAT_CREATE_EMPTY_GROUP_NAME), Toast.LENGTH_SHORT, Gravity.CENTER);
		}
		else {
			DialogUtils.showProgressDialog(GroupChatInfoActivity.this, null);
			AppManager.getInstance(this).updateUserChatroom(mChatroom, newGroupName, null);
		}
	}
		
	private void fillInChatroomTitle()
	{
		if (mChatroom != null && mGroupNameEditText != null)
		{
			mGroupNameEditText.setText(mChatroom.getName());
		}
	}
	
	private void loadGroupIcon()
	{
		if (mChatroom != null)
		{
			// The icon is fetched by room id. The default profile drawable shows while it loads,
			// and the group head drawable replaces it if the download fails.
			ChatroomIconDownloadTask downloadTask = new ChatroomIconDownloadTask(this, mChatroom.getRoomId());
			
			downloadTask.setFadeInOnComplete(false);
			downloadTask.setFailedResId(R.drawable.chat_bg_head_group);
			downloadTask.setImageView(mGroupIconImageView);
			downloadTask.setPlaceHolderResId(R.drawable.common_default_profile);
			downloadTask.setShowLoadingIndicator(false);
			
			downloadTask.execute();
		}
	}
	
	private void showInviteButton()
	{
		if (mInviteMemberImageButton != null)
		{
			mInviteMemberImageButton.setVisibility(View.VISIBLE);
		}
	}
	
	private void hideInviteButton()
	{
		if (mInviteMemberImageButton != null)
		{
			mInviteMemberImageButton.setVisibility(View.GONE);
		}
	}

	
	/* (non-Javadoc)
	 * @see com.dallario.show.muse.header.HeaderFragment.OnButtonClickListener#onHeaderButtonClick(int)
	 */
	@Override
	public void onHeaderButtonClick(int tag) {
		switch(tag)
		{
		// Tag 1 matches the left header button set in onCreate and acts as back.
		case 1:
			onBackPressed();
			break;
		}
	}
	
	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		int tag = v.getId();
		
		switch(tag)
		{
		case R.id.group_info_name_edit_button:
			// One button serves both steps: the first tap enters edit mode, and the second submits
			// the name.
			if (mGroupNameInEditMode) onGroupNameSubmitButtonClicked();
			else onGroupNameEditButtonClicked();
			break;
			
		case R.id.group_info_add_member_button:
			showGroupChatInvite();
			break;
			
		case R.id.group_info_leave_group:
			askLeaveGroup();
			break;
			
		}
	}
	
	/**
	 * On success the local chatroom takes the field's text as its new name, so the leave
	 * confirmation later shows it, and the field is locked again. On failure the field stays
	 * editable so the user can try again.
	 */
	private void onGroupInformationUpdated(boolean success)
	{
		DialogUtils.hideProgressDialog();

		if (success)
		{
			mChatroom.setName(mGroupNameEditText.getText().toString());
			toggleGroupNameEdit(false);
			
			DialogUtils.showToastMessage(this, getString(R.string.GROUP_CHAT_INFO_UPDATE_SUCCESS), Toast.LENGTH_SHORT, Gravity.CENTER);
		}
		else {
			DialogUtils.showToastMessage(this, getString(R.string.GROUP_CHAT_INFO_UPDATE_FAIL), Toast.LENGTH_SHORT, Gravity.CENTER);
		}
	}
	
	private void onMemberInvited(boolean success)
	{
		DialogUtils.hideProgressDialog();
		
		if (success)
		{
			// After the server accepts the invite, ChatManager sends the invitations, every other
			// member gets a chatroom request message from the current user, and the member list is
			// reloaded for this room and pushed to the adapter.
			User currentUser = AppManager.getInstance(this).getCurrentUser();
			
			ChatManager.getInstance(this).inviteFriendsToChatroom(mInvitedFriends, mChatroom, currentUser);
			
			for(UserChatroomMember ucm : mMembers)
			{
				if (ucm.getUserId() != currentUser.getUserId())
				{
					ChatManager.getInstance(this).sendChatroomRequestMessage(ucm.getQbChatId(), currentUser);
				}
			}
			
			mMembers = AppManager.getInstance(this).loadGroupMemberForRoom(mChatroom.getRoomId());
			mGroupMemberAdapter.updateGroupMembers(mMembers);
			
			DialogUtils.showToastMessage(this, getString(R.string.GROUP_CHAT_INFO_INVITE_SUCCESS), Toast.LENGTH_SHORT, Gravity.CENTER);
		}
		else {
			DialogUtils.showToastMessage(this, getString(R.string.GROUP_CHAT_INFO_INVITE_FAIL), Toast.LENGTH_SHORT, Gravity.CENTER);
		}
		
		// The pending selection is cleared whether or not the invite succeeded.
		mInvitedFriends.clear();
	}
	
	/**
	 * Asks for confirmation, with the room name formatted into the message. Only the positive
	 * button goes on to confirmLeaveGroup, so cancelling just closes the dialog.
	 */
	private void askLeaveGroup()
	{
		String title = getString(R.string.GROUP_CHAT_INFO_LEAVE_GROUP);
		String messageFormat = getString(R.string.GROUP_CHAT_INFO_CONFIRM_LEAVE);
		String message = String.format(messageFormat, mChatroom.getName());
		
		String confirm = getString(R.string.COMMON_YES);
		String cancel  = getString(R.string.COMMON_CANCEL);
		
		DialogUtils.showDialog(this, title, message, confirm, cancel, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == DialogInterface.BUTTON_POSITIVE) confirmLeaveGroup();
			}
		});		
	}
	
	private void confirmLeaveGroup()
	{
		DialogUtils.showProgressDialog(this, null);
		AppManager.getInstance(this).leaveChatroom(mChatroom);
	}
	
	/**
	 * After a successful leave, each other member gets a chatroom request message from the current
	 * user before the screen closes. On failure the screen stays open and shows a toast.
	 */
	private void onChatroomLeft(boolean success)
	{
		DialogUtils.hideProgressDialog();
		
		if (success)
		{
			User currentUser = AppManager.getInstance(this).getCurrentUser();
			
			for(UserChatroomMember ucm : mMembers)
			{
				if (ucm.getUserId() != currentUser.getUserId())
				{
					ChatManager.getInstance(this).sendChatroomRequestMessage(ucm.getQbChatId(), currentUser);
				}
			}
			
			GroupChatInfoActivity.this.finish();
		}
		else {
			DialogUtils.showToastMessage(this, getString(R.string.GROUP_CHAT_INFO_LEAVE_FAIL), Toast.LENGTH_SHORT, Gravity.CENTER);
		}
	}
	
	/**
	 * Each current member is wrapped in a UserFriend that carries only the user id and is passed
	 * as "excluded", so the picker can leave out people already in the room. The choice comes back
	 * through onActivityResult.
	 */
	private void showGroupChatInvite()
	{
		Intent intent = new Intent(this, GroupChatInviteActivity.class);
		
		ArrayList<UserFriend> excludedFriends = new ArrayList<UserFriend>();
		UserFriend friend;
		
		for(UserChatroomMember ucm : mMembers)
		{
			friend = new UserFriend();
			friend.setFriendId(ucm.getUserId());
			excludedFriends.add(friend);
		}
		
		intent.putParcelableArrayListExtra("excluded", excludedFriends);
		
		startActivityForResult(intent, 7462);
	}
	
	/**
	 * Adapter over its own copy of the members; each row's id is the member's record id.
	 */
	private class GroupMemberAdapter extends BaseAdapter
	{
		private List<UserChatroomMember> mMemberDataSet;
		
		public GroupMemberAdapter() {
			mMemberDataSet = new ArrayList<UserChatroomMember>();
		}
		
		public void updateGroupMembers(List<UserChatroomMember> members)
		{
			if (members != null)
			{
				// Copies the list so that later edits to the caller's list don't change the rows;
				// a null list leaves the current rows as they are.
				mMemberDataSet = new ArrayList<UserChatroomMember>(members);
				notifyDataSetChanged();
			}
		}
		
		/**
		 * Appends in place without calling notifyDataSetChanged, so the list view shows the new
		 * rows only after a later refresh.
		 */
		public void addGroupMembers(List<UserChatroomMember> members)
		{
			if (members != null)
			{
				if (mMemberDataSet == null)
				{
					mMemberDataSet = new ArrayList<UserChatroomMember>();
				}
				
				mMemberDataSet.addAll(members);
			}
		}
		
		/* (non-Javadoc)
		 * @see android.widget.Adapter#getCount()
		 */
		@Override
		public int getCount() {
			return mMemberDataSet.size();
		}

		/* (non-Javadoc)
		 * @see android.widget.Adapter#getItem(int)
		 */
		@Override
		public UserChatroomMember getItem(int position) {
			return mMemberDataSet.get(position);
		}

		/* (non-Javadoc)
		 * @see android.widget.Adapter#getItemId(int)
		 */
		@Override
		public long getItemId(int position) {
			return mMemberDataSet.get(position).getRecordId();
		}

		/* (non-Javadoc)
		 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the recycled row when one is offered; the cast holds because this adapter
			// creates only GroupChatInfoCellView rows.
			GroupChatInfoCellView cellView = (convertView == null) ? new GroupChatInfoCellView(GroupChatInfoActivity.this) : (GroupChatInfoCellView)convertView;
			
			UserChatroomMember member = getItem(position);
			
			cellView.setMember(member);
			cellView.setMemberUsername(member.getUsername());
			cellView.loadUserProfileImage(member.getUserId());
			
			return cellView;
		}
		
	}
	
	private class MessageReceiver extends BroadcastReceiver
	{

		/* (non-Javadoc)
		 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			// Action names are matched ignoring case, and a missing "success" extra counts as
			// failure.
			String action = intent.getAction();
			boolean success = false;
			
			if (action.equalsIgnoreCase("com.dallario.show.muse.BROADCAST_MSG_CHATROOM_DID_UPDATE"))
			{
				success = intent.getBooleanExtra("success", false);
				onGroupInformationUpdated(success);
			}
			else if (action.equalsIgnoreCase("com.dallario.show.muse.BROADCAST_MSG_CHATROOM_INVITE_DID_COMPLETE"))
			{
				success = intent.getBooleanExtra("success", false);
				onMemberInvited(success);
			}
			else if (action.equalsIgnoreCase("com.dallario.show.muse.BROADCAST_MSG_CHATROOM_DID_LEAVE"))
			{
				success = intent.getBooleanExtra("success", false);
				onChatroomLeft(success);
			}
		}
		
	}

}
