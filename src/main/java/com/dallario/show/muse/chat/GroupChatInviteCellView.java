/*
 * Shows one row of the group chat invite list: profile image, display name and a checkbox. Both
 * the row and the checkbox send clicks to onClick, which keeps the checkbox in step and reports
 * the bound UserFriend to the listener. The adapter must call setUserFriend and setListener on
 * each bind, because onClick only passes on whatever friend was set last.
 */
package com.dallario.show.muse.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallario.show.muse.R;
import com.dallario.show.muse.user.UserFriend;
import com.dallario.show.muse.user.UserImageDownloadTask;

public class GroupChatInviteCellView extends RelativeLayout implements View.OnClickListener{
	
	public static final String DEBUG_TAG = GroupChatInviteCellView.class.getSimpleName();
	
	private CheckBox mCheckBox;
	
	private ImageButton mSelectedButton;
	
	private TextView mUsernameTextView;
	
	private ImageView mUserImageView;
	
	private UserFriend mUserFriend;
	
	private GroupChatInviteCellViewListener mListener;
	
	public GroupChatInviteCellView(Context context) {
		this(context, null, 0);
	}
	
	public GroupChatInviteCellView(Context context, AttributeSet attrs){
		this(context, attrs, 0);
	}
	
	public GroupChatInviteCellView(Context context, AttributeSet attrs,
			int defStyle){
		super(context, attrs, defStyle);
		setupView();
	}
	
	public CheckBox getCheckBox(){
		return mCheckBox;
	}
	
	public void setListener(GroupChatInviteCellViewListener listener){
		mListener = listener;
	}
	
	public void setUserFriend(UserFriend userFriend){
		mUserFriend = userFriend;
	}
	
	private void setupView(){
		LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// attachToRoot is true, so the inflated children become children of this RelativeLayout
		// and the findViewById calls below find them.
		layoutInflater.inflate(R.layout.view_group_chat_invite_cell, this, true);
		
		mUserImageView = (ImageView)  findViewById(R.id.group_chat_invite_user_icon);
		mUsernameTextView = (TextView) findViewById(R.id.group_chat_invite_user_name);
		mCheckBox = (CheckBox) findViewById(R.id.group_chat_invite_checkbox);
	
		mCheckBox.setOnClickListener(this);
		// The row and the checkbox share one listener, so a click on either one reaches onClick.
		setOnClickListener(this);
	}
	
	
	public void setUsername(String username){
		if(mUsernameTextView != null && username != null){
			mUsernameTextView.setText(username);
		}
	}
	
	public void loadUserProfileImage(int userId) {
		if(mUserImageView != null){
			// A new download task is started on every call, with the default profile drawable
			// shown if the download fails.
			UserImageDownloadTask task = new UserImageDownloadTask(getContext(), userId, 1);
			task.setFadeInOnComplete(false);
			task.setFailedResId(R.drawable.common_default_profile);
			task.setImageView(mUserImageView);
			task.setShowLoadingIndicator(false);
			task.execute();
		}
	}
	
	public void setCheckState(boolean checked){
		mCheckBox.setChecked(checked);
	}
	
	public interface GroupChatInviteCellViewListener{
		public void onUserFriendClicked(UserFriend userFriend);
	}

	@Override
	public void onClick(View view) {
		if(this == view){
			// A CheckBox toggles itself when it is clicked directly, so only a click on the row
			// toggles it here; without this check, a direct click would toggle it twice.
			mCheckBox.toggle();
		}
		if(mListener != null){
			// Called for both kinds of click, so the listener sees exactly one notification per
			// user tap.
			mListener.onUserFriendClicked(mUserFriend);
		}
	}
}
