/*
 * Row view for one selected friend: it inflates its own layout when built, shows the friend's name
 * and profile image, and reports taps on its cancel button to a listener along with the friend it
 * holds. The owner must call setUserFriend and setListener on each bind, because onClick forwards
 * whatever those fields hold at tap time.
 */
package com.dallario.show.muse.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallario.show.muse.R;
import com.dallario.show.muse.user.UserFriend;
import com.dallario.show.muse.user.UserImageDownloadTask;

public class GroupChatEditCellView extends RelativeLayout implements View.OnClickListener {
    public static final String DEBUG_TAG = ChatListRow.class.getSimpleName();
    private UserFriend mUserFriend;
    private ImageView mUserImageView;
    private TextView mUsernameTextView;
    private ImageButton mCancelButton;
    private GroupChatEditCellViewListener mListener;

    /**
     * The one- and two-argument constructors chain to the three-argument one, so setupView runs
     * for every instance.
     */
    public GroupChatEditCellView(Context context) {
        this(context, null, 0);
    }

    public GroupChatEditCellView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GroupChatEditCellView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupView();
    }

    public UserFriend getUserFriend()
    {
        return mUserFriend;
    }

    public void setUserFriend(UserFriend userFriend)
    {
        mUserFriend = userFriend;
    }

    public void setListener(GroupChatEditCellViewListener listener)
    {
        mListener  = listener;
    }

    private void setupView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with attachToRoot true, so the layout's views become children of this cell and
        // the lookups below find them within it.
        inflater.inflate(R.layout.view_group_chat_edit_cell, this, true);

        mUserImageView = (ImageView) findViewById(R.id.group_chat_selected_user_icon);
        mUsernameTextView = (TextView) findViewById(R.id.group_chat_selected_user_name);
        mCancelButton = (ImageButton) findViewById(R.id.group_chat_selected_user_cancel);

        mCancelButton.setOnClickListener(this);
    }

    public void setUsername(String username) {
        if (mUsernameTextView != null && username != null) {
            mUsernameTextView.setText(username);
        }
    }

    /**
     * Starts a new asynchronous download for this user id on each call and binds it to the image
     * view. On failure the download shows the default profile drawable.
     */
    public void loadUserProfileImage(int userId) {
        if (mUserImageView != null) {
            UserImageDownloadTask downloadTask = new UserImageDownloadTask(getContext(), userId, 1);

            downloadTask.setFadeInOnComplete(false);
            downloadTask.setFailedResId(R.drawable.common_default_profile);
            downloadTask.setImageView(mUserImageView);
            downloadTask.setShowLoadingIndicator(false);
            downloadTask.execute();
        }
    }

    @Override
    public void onClick(View view)
    {
        // With no listener set the tap is ignored. Otherwise the listener receives the held
        // friend, which is null if setUserFriend was never called.
        if (mListener != null)
        {
            mListener.onCancelButtonClicked(mUserFriend);
        }
    }

    public interface GroupChatEditCellViewListener
    {
        public void onCancelButtonClicked(UserFriend userFriend);
    }
}
