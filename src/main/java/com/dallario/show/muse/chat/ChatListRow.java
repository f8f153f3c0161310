/*
 * Renders one chat target as a list row. It inflates its layout into itself, shows the target's
 * display name and a summary of the last message by type, and picks a grey or blue greeting icon
 * from the read state. It also starts a download of the user's or chatroom's image. Taps on the
 * profile icon and on the rest of the row are passed to a FriendListRowListener. The owner must
 * call setListener and updateViewContent before the row can be tapped, because onClick reads both
 * fields.
 */
package com.dallario.show.muse.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beyondz.android.library.BZUtils;
import com.dallario.show.muse.R;
import com.dallario.show.muse.network.ImageDownloadTask;
import com.dallario.show.muse.user.UserFriend;
import com.dallario.show.muse.user.UserImageDownloadTask;
import com.makeramen.RoundedImageView;

public class ChatListRow extends RelativeLayout implements View.OnClickListener {

    public static final String DEBUG_TAG = ChatListRow.class.getSimpleName();

    //##################
    // Interfaces
    //##################

    public interface FriendListRowListener {
        /**
         * Both methods get the ChatTarget of the bound cell typed as Object, so implementations
         * check its runtime type.
         */
        void onIconClicked(Object chatTarget);
        void onRowClicked(Object chatTarget);
    }

    /**
     * Set by updateViewContent and read by onClick and setHelloIcon.
     */
    private ChatCellData mChatCellData;
    private FriendListRowListener mListener;

    //########################
    // Views
    //########################

    private RoundedImageView mProfileImageView;
    private TextView mChatTargetTextView;
    private TextView mLastMessageTextView;
    private ImageView mHelloIconImageView;

    //########################
    // Overriding Constructors
    //########################

    public ChatListRow(Context context) {
        // Every constructor funnels into the three-argument one, so setupView runs exactly once
        // per row.
        this(context, null, 0);
    }

    public ChatListRow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatListRow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupView();
    }

    //########################
    // Public Handlers
    //########################

    public void setListener(FriendListRowListener listener) {
        mListener = listener;
    }

    private void setupView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the inflated views become children of this RelativeLayout and
        // the findViewById calls below find them.
        inflater.inflate(R.layout.row_friend_list, this, true);

        mProfileImageView = (RoundedImageView) findViewById(R.id.chatlist_row_profile_icon);
        mChatTargetTextView = (TextView) findViewById(R.id.chatlist_row_user_name);
        mLastMessageTextView = (TextView) findViewById(R.id.chatlist_row_last_message);
        mHelloIconImageView = (ImageView) findViewById(R.id.chatlist_row_icon_hi);

        setOnClickListener(this);
        // The icon has its own listener, so onClick can tell its taps apart by id; taps anywhere
        // else reach the row.
        mProfileImageView.setOnClickListener(this);
    }

    public void updateViewContent(ChatCellData cellData) {
        // Assigned first because setHelloIcon reads mChatCellData.
        mChatCellData = cellData;

        setChatTargetDisplayText(cellData.getChatTarget().getDisplayName());
        setLastMessage(cellData.getMsgText(), cellData.getMsgType());
        setHelloIcon(cellData.isRead());
    }

    /**
     * Targets of any other type load nothing, and the image view keeps whatever it showed before,
     * such as the image from a recycled row.
     */
    public void loadTargetProfileImage(ChatTarget chatTarget) {

        if (chatTarget instanceof UserFriend) {
            UserFriend friend = (UserFriend) chatTarget;
            loadUserProfileImage(friend.getFriendId());
        } else if (chatTarget instanceof UserChatroom) {
            UserChatroom chatroom = (UserChatroom) chatTarget;
            loadChatroomIconImage(chatroom.getRoomId());
        }
    }

    private void loadUserProfileImage(int userId) {
        // While loading, the default profile drawable shows, and it stays there if the download
        // fails.
        ImageDownloadTask task = new UserImageDownloadTask(getContext(), userId, 1);
        task.setFadeInOnComplete(false);
        task.setFailedResId(R.drawable.common_default_profile);
        task.setImageView(mProfileImageView);
        task.setPlaceHolderResId(R.drawable.common_default_profile);
        task.setShowLoadingIndicator(false);
        task.execute();
    }

    private void loadChatroomIconImage(int chatroomId) {
        ImageDownloadTask task = new ChatroomIconDownloadTask(getContext(), chatroomId);
        task.setFadeInOnComplete(false);
        // A chatroom falls back to the group head drawable on failure, but still shows the default
        // profile drawable while loading.
        task.setFailedResId(R.drawable.chat_bg_head_group);
        task.setImageView(mProfileImageView);
        task.setPlaceHolderResId(R.drawable.common_default_profile);
        task.setShowLoadingIndicator(false);
        task.execute();
    }

    //########################
    // Callbacks
    //########################

    @Override
    public void onClick(View v) {
        // The default branch covers the row itself, which setupView registers, and any other view
        // that uses this listener.
        switch (v.getId()) {
            case R.id.chatlist_row_profile_icon:
                mListener.onIconClicked(mChatCellData.getChatTarget());
                break;
            default: // Row
                mListener.onRowClicked(mChatCellData.getChatTarget());
        }
    }

    //########################
    // Private Handlers
    //########################

    private void setChatTargetDisplayText(String userName) {
        if (mChatTargetTextView != null) {
            mChatTargetTextView.setText(userName);
        }
    }

    private void setLastMessage(String lastMessage, int type) {

        if (mLastMessageTextView != null) {

            String displayText;

            // Message types: 1 text, 2 image, 3 video, 4 audio, 101 sticker
            switch (type) {
                case 1:
                    displayText = lastMessage;
                    break;
                case 2:
                    displayText = getContext().getString(R.string.CHAT_LAST_MESSAGE_IMAGE);
                    break;
                case 3:
                    displayText = getContext().getString(R.string.CHAT_LAST_MESSAGE_VIDEO);
                    break;
                case 4:
                    displayText = getContext().getString(R.string.CHAT_LAST_MESSAGE_AUDIO);
                    break;
                case 101:
                    displayText = getContext().getString(R.string.CHAT_LAST_MESSAGE_STICKER);
                    break;
                default:
                    // An unknown type shows empty text, so a recycled row does not keep its
                    // previous message.
                    displayText = "";
                    break;
            }

            mLastMessageTextView.setText(displayText);
        }
    }

    private void setHelloIcon(boolean isRead) {
        if (mHelloIconImageView != null) {

            int helloIconResId;
            // For example, unread with text "hi" shows blue, unread with empty text shows grey,
            // and anything already read shows grey.
            if (isRead || BZUtils.isNullOrEmptyString(mChatCellData.getMsgText())) {
                helloIconResId = R.drawable.friend_hi_grey;
            } else {
                helloIconResId = R.drawable.friend_hi_blue;
            }
            mHelloIconImageView.setImageDrawable(getResources().getDrawable(helloIconResId));
        }
    }
}
