/*
 * Side menu showing the current user's name, coins, profile image, cover image and unread
 * notification count, all read from AppManager. Taps on the profile area and the six menu buttons
 * go to the host activity through OnButtonClickListener, which the host must implement or onAttach
 * throws. A MessageReceiver is registered with LocalBroadcastManager from onResume to onPause. It
 * refreshes only the part of the menu that matches each user-data, image, friend-request or
 * chatroom broadcast.
 */
package com.dallario.show.muse;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallario.show.muse.main.AppManager;
import com.dallario.show.muse.user.User;

public class MenuFragment extends Fragment
  implements View.OnClickListener
{
  private static final String DEBUG_TAG = "MenuFragment";
  /**
   * The host activity, cast in onAttach; onClick forwards every recognised view id to it.
   */
  private OnButtonClickListener mListener;
  private View mCoverView;
  private ImageView mCoverImageView;
  private ImageView mIconImageView;
  private TextView mUsernameLabel;
  private TextView mCoinsLabel;
  private TextView mNotificationCountText;
  /**
   * Built in onCreate but only registered while the fragment is resumed.
   */
  private MessageReceiver mMessageReceiver;
  private IntentFilter mMessageFilter;

  public void onAttach(Activity activity)
  {
    super.onAttach(activity);
    Log.d("MenuFragment", "onAttach");
    // Hosts that do not implement the listener fail here with a ClassCastException instead of at
    // the first click.
    if (!(activity instanceof OnButtonClickListener))
      throw new ClassCastException(activity.toString() + " must implemenet OnButtonClickListener");
    this.mListener = ((OnButtonClickListener)activity);
  }

  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    Log.d("MenuFragment", "onCreate");
    this.mMessageReceiver = new MessageReceiver();
    this.mMessageFilter = new IntentFilter();
    // Eleven actions are registered, and each one is matched by one of the branches in
    // MessageReceiver.onReceive.
    this.mMessageFilter.addAction("com.dallario.show.muse.BROADCAST_MSG_USER_DATA_DID_SYNC");
    this.mMessageFilter.addAction("com.dallario.show.muse.BROADCAST_MSG_USER_DATA_DID_UPDATE");
    this.mMessageFilter.addAction("com.dallario.show.muse.BROADCAST_MSG_USER_PROFILE_IMG_DID_UPDATE");
    this.mMessageFilter.addAction("com.dallario.show.muse.BROADCAST_MSG_USER_PROFILE_COVER_DID_UPDATE");
    this.mMessageFilter.addAction("com.dallario.show.muse.BROADCAST_MSG_USER_DID_LOGIN");
    this.mMessageFilter.addAction("com.dallario.show.muse.BROADCAST_MSG_USER_FRIEND_REQUEST_DID_UPDATE");
    this.mMessageFilter.addAction("com.dallario.show.muse.BROADCAST_MSG_USER_FRIEND_REQUEST_STATUS_DID_UPDATE");
    this.mMessageFilter.addAction("com.dallario.show.muse.BROADCAST_MSG_FRIEND_REQUEST_ALL_READ");
    this.mMessageFilter.addAction("com.dallario.show.muse.BROADCAST_MSG_CHATROOM_REQUEST_ALL_READ");
    this.mMessageFilter.addAction("com.dallario.show.muse.BROADCAST_MSG_CHATROOM_REQUEST_DID_UPDATE");
    this.mMessageFilter.addAction("com.dallario.show.muse.BROADCAST_MSG_CHATROOM_REQUEST_STATUS_DID_UPDATE");
  }

  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    Log.d("MenuFragment", "onCreateView");
    View view = inflater.inflate(R.layout.fragment_menu, container, false);
    // Shows the older menu layout block and removes the newer one from layout.
    view.findViewById(R.id.menu_newer).setVisibility(View.GONE);
    view.findViewById(R.id.menu_older).setVisibility(View.VISIBLE);
    this.mCoverView = view.findViewById(R.id.menu_layout_profile);
    this.mCoverView.setOnClickListener(this);
    this.mCoverImageView = ((ImageView)view.findViewById(R.id.menu_image_cover));
    this.mIconImageView = ((ImageView)view.findViewById(R.id.menu_image_profile));
    this.mUsernameLabel = ((TextView)view.findViewById(R.id.menu_text_username));
    this.mCoinsLabel = ((TextView)view.findViewById(R.id.menu_text_coins));
    this.mNotificationCountText = ((TextView)view.findViewById(R.id.menu_notif_count));
    // Each id here also appears in the onClick switch, so every button reaches the listener.
    int[] buttonIds = { R.id.menu_button_category, R.id.menu_button_lesson, R.id.menu_button_celebrity, R.id.menu_button_shop, R.id.menu_button_message, R.id.menu_button_settings };
    for (int buttonId : buttonIds)
    {
      ((ImageButton)view.findViewById(buttonId)).setOnClickListener(this);
    }
    // Fills the menu from current data at creation, since broadcasts only arrive while the
    // fragment is resumed.
    updateUserProfileInfo();
    updateNotificationCountNumber();
    return view;
  }

  public void onStart()
  {
    super.onStart();
    Log.d("MenuFragment", "onStart");
  }

  public void onResume()
  {
    super.onResume();
    Log.d("MenuFragment", "onResume");
    // Broadcasts sent while paused are missed, and onResume does not refresh the view to catch up.
    LocalBroadcastManager.getInstance(getActivity()).registerReceiver(this.mMessageReceiver, this.mMessageFilter);
  }

  public void onPause()
  {
    super.onPause();
    Log.d("MenuFragment", "onPause");
    LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(this.mMessageReceiver);
  }

  public void onStop()
  {
    super.onStop();
    Log.d("MenuFragment", "onStop");
  }

  public void onDestroyView()
  {
    super.onDestroyView();
    Log.d("MenuFragment", "onDestroyView");
  }

  public void onDestroy()
  {
    super.onDestroy();
    Log.d("MenuFragment", "onDestroy");
    // Repeats the onPause unregistration.
    LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(this.mMessageReceiver);
  }

  public void onDetach()
  {
    super.onDetach();
    Log.d("MenuFragment", "onDetach");
  }

  public void onClick(View view)
  {
    switch (view.getId())
    {
    case R.id.menu_layout_profile:
    case R.id.menu_button_category:
    case R.id.menu_button_lesson:
    case R.id.menu_button_celebrity:
    case R.id.menu_button_shop:
    case R.id.menu_button_message:
    case R.id.menu_button_settings:
      // The clicked view id is passed through unchanged, so the host switches on the same R.id
      // values.
      this.mListener.onMenuButtonClick(view.getId());
      break;
    default:
      // Any other id is only logged and never reaches the listener.
      Log.w("MenuFragment", "### Unknown button id: " + view.getId());
      break;
    }
  }

  public void updateUserProfileInfo()
  {
    // With no current user nothing changes, and the labels and images keep their previous content.
    User currentUser = AppManager.getInstance(getActivity()).getCurrentUser();
    if (currentUser != null)
    {
      this.mUsernameLabel.setText(currentUser.getUsername());
      this.mCoinsLabel.setText(Integer.toString(currentUser.getCoins()));
      updateUserProfileImg();
      updateUserCoverImg();
    }
  }

  private void updateUserProfileImg()
  {
    // A null bitmap from AppManager falls back to the bundled default profile drawable.
    Bitmap bitmap = AppManager.getInstance(getActivity()).loadCurrentUserProfileImg();
    if (bitmap != null)
      this.mIconImageView.setImageBitmap(bitmap);
    else
      this.mIconImageView.setImageResource(R.drawable.common_default_profile);
  }

  private void updateUserCoverImg()
  {
    Bitmap bitmap = AppManager.getInstance(getActivity()).loadCurrentUserProfileCover();
    if (bitmap != null)
      this.mCoverImageView.setImageBitmap(bitmap);
    else
      this.mCoverImageView.setImageResource(R.drawable.common_default_profile_cover);
  }

  private void updateNotificationCountNumber()
  {
    // Example: 0 or less hides the badge, 42 shows "42", 150 shows "99+".
    int count = AppManager.getInstance(getActivity()).getUnreadNotificationMessageCount();
    if (count <= 0)
    {
      // 8 is View.GONE; 0 below is View.VISIBLE.
      this.mNotificationCountText.setVisibility(8);
      return;
    }
    String countText;
    if (count <= 99)
      countText = String.valueOf(count);
    else
      countText = "99+";
    this.mNotificationCountText.setText(countText);
    this.mNotificationCountText.setVisibility(0);
  }

  /**
   * Must be implemented by any activity hosting this fragment, and receives the R.id of the tapped
   * view.
   */
  public static abstract interface OnButtonClickListener
  {
    public abstract void onMenuButtonClick(int viewId);
  }

  private class MessageReceiver extends BroadcastReceiver
  {
    private MessageReceiver()
    {
    }

    /**
     * Matches actions case-insensitively in three groups: user data and login refresh the whole
     * profile block, the image and cover actions refresh one image each, and request or chatroom
     * actions refresh the badge.
     */
    public void onReceive(Context context, Intent intent)
    {
      String action = intent.getAction();
      if ((action.equalsIgnoreCase("com.dallario.show.muse.BROADCAST_MSG_USER_DATA_DID_SYNC")) || (action.equalsIgnoreCase("com.dallario.show.muse.BROADCAST_MSG_USER_DATA_DID_UPDATE")) || (action.equalsIgnoreCase("com.dallario.show.muse.BROADCAST_MSG_USER_DID_LOGIN")))
      {
        MenuFragment.this.updateUserProfileInfo();
      }
      else if (action.equalsIgnoreCase("com.dallario.show.muse.BROADCAST_MSG_USER_PROFILE_IMG_DID_UPDATE"))
      {
        MenuFragment.this.updateUserProfileImg();
      }
      else if (action.equalsIgnoreCase("com.dallario.show.muse.BROADCAST_MSG_USER_PROFILE_COVER_DID_UPDATE"))
      {
        MenuFragment.this.updateUserCoverImg();
      }
      else if ((action.equalsIgnoreCase("com.dallario.show.muse.BROADCAST_MSG_USER_FRIEND_REQUEST_DID_UPDATE")) || (action.equalsIgnoreCase("com.dallario.show.muse.BROADCAST_MSG_USER_FRIEND_REQUEST_STATUS_DID_UPDATE")) || (action.equalsIgnoreCase("com.dallario.show.muse.BROADCAST_MSG_CHATROOM_REQUEST_DID_UPDATE")) || (action.equalsIgnoreCase("com.dallario.show.muse.BROADCAST_MSG_CHATROOM_REQUEST_STATUS_DID_UPDATE")) || (action.equalsIgnoreCase("com.dallario.show.muse.BROADCAST_MSG_FRIEND_REQUEST_ALL_READ")) || (action.equalsIgnoreCase("com.dallario.show.muse.BROADCAST_MSG_CHATROOM_REQUEST_ALL_READ")))
      {
        // The badge is refreshed only when the broadcast carries a true "success" extra; a missing
        // extra counts as false.
        if (intent.getBooleanExtra("success", false))
          MenuFragment.this.updateNotificationCountNumber();
      }
    }
  }
}
