/*
 * Row view for the group member list: it inflates its layout into itself when constructed, and the
 * adapter then sets the member, fills in the username and starts a profile-image download by user
 * id. The member is only stored here and not displayed.
 */
package com.dallario.show.muse.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallario.show.muse.R;
import com.dallario.show.muse.user.UserImageDownloadTask;

public class GroupChatInfoCellView extends RelativeLayout {
	public static final String DEBUG_TAG = GroupChatInfoCellView.class.getSimpleName();
	
	private UserChatroomMember mMember;
	
	private ImageView	mMemberImageView;
	private TextView	mUsernameTextView;
	/**
	 * @param context
	 */
	public GroupChatInfoCellView(Context context) {
		// The shorter constructors delegate to the three-argument one, so setupView runs on every
		// construction path.
		this(context, null);
	}

	/**
	 * @param context
	 * @param attrs
	 */
	public GroupChatInfoCellView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public GroupChatInfoCellView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		setupView();
	}
	
	public void setMember(UserChatroomMember member)
	{
		mMember = member;
	}
	
	private void setupView()
	{
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With attachToRoot set to true this RelativeLayout becomes the parent, so the child views
		// can be found on this view right after.
		inflater.inflate(R.layout.view_group_chat_info_cell, this, true);
		
		mMemberImageView = (ImageView) findViewById(R.id.group_chat_info_user_icon);
		mUsernameTextView = (TextView) findViewById(R.id.group_chat_info_user_name);
	}
	
	public void setMemberUsername(String username)
	{
		if (mUsernameTextView != null)
			mUsernameTextView.setText(username);
	}
	
	public void loadUserProfileImage(int userId)
	{
		if(mMemberImageView != null)
		{
			// A failed download falls back to the default profile drawable. With no loading
			// indicator and no fade-in, the image simply appears once it is ready.
			UserImageDownloadTask downloadTask = new UserImageDownloadTask(getContext(), userId, 1);
			
			downloadTask.setFadeInOnComplete(false);
			downloadTask.setFailedResId(R.drawable.common_default_profile);
			downloadTask.setImageView(mMemberImageView);
			downloadTask.setShowLoadingIndicator(false);
			
			downloadTask.execute();
		}
	}
	

}
