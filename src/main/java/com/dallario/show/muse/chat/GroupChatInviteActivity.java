/*
 * Shows a multi-select list of the user's friends for a group chat invite and returns the checked
 * ones to the caller as an activity result. Friends listed in the EXCLUDED_FRIENDS extra are left
 * out by passing their ids to AppManager.loadAllFriendData on a background task, which runs again
 * on every onStart. The task then swaps in the friend map and the check-state array on the main
 * thread. The inner adapter and each GroupChatInviteCellView share the check state: a cell click
 * flips the friend's entry, and getView reads it back when a row is bound. The right header button
 * collects every checked entry, puts the list in the SELECTED_FRIENDS extra and finishes.
 */
package com.dallario.show.muse.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.dallario.show.muse.MyApplication;
import com.dallario.show.muse.R;
import com.dallario.show.muse.analytics.AnalyticsManager;
import com.dallario.show.muse.header.HeaderFragment;
import com.dallario.show.muse.main.AppManager;
import com.dallario.show.muse.user.UserFriend;
import com.google.android.gms.analytics.Tracker;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupChatInviteActivity extends Activity implements
		HeaderFragment.OnButtonClickListener {
	
	public static final String DEBUG_TAG = GroupChatInviteActivity.class.getSimpleName();
	
	public static final int INTENT_REQUEST_CODE = 7462;
	
	public static final int INTENT_RESULT_CODE = 9201;
	
	/**
	 * Intent extra key for a parcelable list of UserFriend objects to hide from the list; a
	 * missing extra is treated as an empty list.
	 */
	public static final String EXCLUDED_FRIENDS = "excluded";
	
	/**
	 * Result extra key for the parcelable list of checked friends, set together with RESULT_OK by
	 * dismissWithSelectedFriends.
	 */
	public static final String SELECTED_FRIENDS = "selected";
	
	private final String SCREEN_NAME = "GroupChatInviteScreen";
	
	private List<UserFriend> mFriendList;
	
	private List<UserFriend> mExcludedList;
	
	/**
	 * Friend id to UserFriend lookup filled by the load task, used to turn checked ids back into
	 * objects when the screen is dismissed.
	 */
	private Map<Integer, UserFriend> mUserFriendMap;
	
	/**
	 * Check state is keyed by friend id, not list position, so it stays correct when rows are
	 * recycled; it starts empty and is replaced as a whole when a load finishes.
	 */
	private SparseBooleanArray mUserFriendCheckState = new SparseBooleanArray();
	
	private ListView mListView;
	
	private GroupChatInviteAdapter mAdapter;
	
	private HeaderFragment mHeaderFragment;

	private Tracker mTracker;
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication application = (MyApplication) getApplication();
		mTracker = application.getDefaultTracker();
		mExcludedList = getIntent().getParcelableArrayListExtra(EXCLUDED_FRIENDS);
		
		if(mExcludedList == null){
			mExcludedList = new ArrayList<UserFriend>();
		}
		setContentView(R.layout.activity_group_chat_invite);
		
		mListView = (ListView) findViewById(R.id.group_invite_friend_listview);
		mHeaderFragment = (HeaderFragment)(getFragmentManager().findFragmentById(R.id.group_invite_fragment_header));
		mHeaderFragment.setHeaderTitle(getString(R.string.GROUP_CHAT_INVITE_TITLE));
		// onHeaderButtonClick switches on the same values 1 and 11 that are passed to
		// setLeftButton and setRightButton here.
		mHeaderFragment.setLeftButton(1);
		mHeaderFragment.setRightButton(11);
		mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		mAdapter = new GroupChatInviteAdapter();
		mListView.setAdapter(mAdapter);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so returning to this screen reloads the friends and resets every
		// check to false.
		loadUserFriends();
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
		// Paired with TCAgent.onPageEnd in onPause so each visible period is reported as one page
		// view.
		TCAgent.onPageStart(this, SCREEN_NAME);
	    AnalyticsManager.getInstance().sendScreensToAnalytics(mTracker,SCREEN_NAME);
	}
	
	@Override
	protected void onPause() {
	    super.onPause();
		TCAgent.onPageEnd(this, SCREEN_NAME);
	}
	
	public void loadUserFriends() {
		
		AsyncTask<Void, Void, List<UserFriend>> loadingTask = new AsyncTask<Void, Void, List<UserFriend>>() {

			private SparseBooleanArray loadedCheckState;

			private Map<Integer, UserFriend> loadedFriendMap;

			@Override
			protected List<UserFriend> doInBackground(Void... params) {
				// Only the ids of the excluded friends are passed to the loader.
				List<Integer> excludedIds = new ArrayList<Integer>();
				
				for(UserFriend uf : mExcludedList){
					excludedIds.add(uf.getFriendId());
				}
				
				List<UserFriend> friends = AppManager.getInstance(GroupChatInviteActivity.this)
						.loadAllFriendData(excludedIds);
				// Both structures are built in fields of the task off the main thread and only
				// assigned to the activity in onPostExecute, so the adapter and click handler
				// never read a half-filled state.
				loadedCheckState = new SparseBooleanArray(friends.size());
				loadedFriendMap = new HashMap<Integer, UserFriend>();
				
				if(friends == null){
					friends = null;
				}else{
					for(UserFriend friend : friends){
						loadedCheckState.put(friend.getFriendId(), false);
						loadedFriendMap.put(friend.getFriendId(), friend);
					}
				}
				return friends;
			}

			@Override
			protected void onPostExecute(List<UserFriend> result) {
				super.onPostExecute(result);
				mUserFriendCheckState = loadedCheckState;
				mUserFriendMap = loadedFriendMap;
				// The adapter copies the result into its own list and redraws, and getView then
				// reads the new check state.
				mAdapter.updateDataSet(result);
			}
			
		};
		
		loadingTask.execute();
	}
	
	public void dismissWithSelectedFriends(){
		ArrayList<UserFriend> selectedFriends = new ArrayList<UserFriend>(); 
		// Only ids with a true entry are collected. If the load has not finished yet, the array is
		// still the empty one from field initialisation, and an empty list is returned.
		for(int i=0; i< mUserFriendCheckState.size(); i++){
			int friendId = mUserFriendCheckState.keyAt(i);
			if(mUserFriendCheckState.get(friendId) == true){
				UserFriend userFriend = mUserFriendMap.get(friendId);
				selectedFriends.add(userFriend);
			}
		}
		
		Intent returnIntent = new Intent();
		returnIntent.putParcelableArrayListExtra(SELECTED_FRIENDS, selectedFriends);
		setResult(RESULT_OK, returnIntent);
		finish();
	}
	
	@Override
	public void onHeaderButtonClick(int tag) {
		switch (tag) {
		case 1:
			onBackPressed();
			break;
		case 11:
			dismissWithSelectedFriends();
			break;
		default:
			break;
		}
		
	}
	
	private class GroupChatInviteAdapter extends BaseAdapter implements GroupChatInviteCellView.GroupChatInviteCellViewListener{

		public GroupChatInviteAdapter() {
			// The adapter keeps its rows in the activity field mFriendList rather than a field of
			// its own.
			mFriendList = new ArrayList<UserFriend>();
		}
		
		public GroupChatInviteAdapter(List<UserFriend> selectedFriends) {
			this();
			mFriendList.addAll(selectedFriends);
		}
		
		public void updateDataSet(List<UserFriend> selectedFriends) {
			// Copying into a new ArrayList means later changes to the caller's list do not change
			// the rows shown.
			mFriendList = new ArrayList<UserFriend>(selectedFriends);
			notifyDataSetChanged();
		}
		
		public void addToDataSet(List<UserFriend> selectedFriends){
			mFriendList.addAll(selectedFriends);
			notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			return mFriendList.size();
		}

		@Override
		public UserFriend getItem(int position) {
			return mFriendList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Uses the friend id as the stable item id.
			return getItem(position).getFriendId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GroupChatInviteCellView cellView;
			
			// A recycled convertView is reused as is; every field shown is set again below.
			if (convertView == null) {
				cellView = new GroupChatInviteCellView(GroupChatInviteActivity.this);
			} else
				cellView = (GroupChatInviteCellView) convertView;

			UserFriend userFriend = getItem(position);
			cellView.setUserFriend(userFriend);
			cellView.setUsername(userFriend.getDisplayName());
			cellView.loadUserProfileImage(userFriend.getFriendId());
			// The listener and the friend are bound again on each call, so a recycled cell reports
			// the friend at its current position and not the one it showed before.
			cellView.setListener(this);
			
			boolean checkState = getCheckState(position);
			cellView.setCheckState(checkState);
			
			return cellView;
		}

		@Override
		public void onUserFriendClicked(UserFriend userFriend) {
			int friendId = userFriend.getFriendId();
			// SparseBooleanArray.get returns false for an id it has no entry for, so such a friend
			// counts as unchecked and becomes checked on its first click.
			boolean checkState = mUserFriendCheckState.get(friendId);
			mUserFriendCheckState.put(friendId, !checkState);
			
			// The logged value is the state read before the flip.
			Log.i(DEBUG_TAG, userFriend.getDisplayName()+"/checkState: "  + checkState);
		}
		
		private boolean getCheckState(int position){
			UserFriend userFriend = getItem(position);
			int friendId = userFriend.getFriendId();
			boolean checkState = mUserFriendCheckState.get(friendId);
			
			return checkState;
		}
	}
}
