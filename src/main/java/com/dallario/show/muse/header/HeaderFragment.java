/*
 * Drives a header bar made of a title button with a drop-down triangle, a left image button, two
 * right image buttons and two count badges. The host screen sets up each button by passing a tag
 * constant to setLeftButton, setRightButton or setRight2ndButton. That tag picks the icon and is
 * stored on the view; onClick later reads it back and hands it to the host through
 * OnButtonClickListener. The host activity must implement that interface, which onAttach checks,
 * and the setters work only after onCreateView has looked up the views. Touching an image button
 * darkens its icon while it is pressed.
 */
package com.dallario.show.muse.header;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.dallario.show.muse.R;
import com.dallario.show.muse.main.PreferenceUtils;

public class HeaderFragment extends Fragment implements View.OnClickListener,
        View.OnTouchListener {

    private static final String DEBUG_TAG = "HeaderFragment";

    /**
     * Passed to a setter, TAG_UNDEFINED hides and disables that button instead of giving it an
     * icon.
     */
    public static final int TAG_UNDEFINED = 0;

    /**
     * The action tags 1 to 15, 501 and 1001 must stay distinct, because onClick tells every
     * control apart by this single value stored with setTag.
     */
    public static final int TAG_BACK                   = 1;
    public static final int TAG_MENU                   = 2;
    public static final int TAG_EDIT_PROFILE           = 3;
    public static final int TAG_FRIENDS                = 4;
    public static final int TAG_FRIEND_PROFILE         = 5;
    public static final int TAG_ADD_FRIEND             = 6;
    public static final int TAG_CANCEL_FRIEND_REQUEST  = 7;
    public static final int TAG_REMOVE_FRIEND          = 8;
    public static final int TAG_FOLLOW                 = 9;
    public static final int TAG_UNFOLLOW               = 10;
    public static final int TAG_SUBMIT                 = 11;
    public static final int TAG_SHARE                  = 12;
    public static final int TAG_PREVIOUS               = 13;
    public static final int TAG_NEXT                   = 14;
    public static final int TAG_CLOSE                  = 15;

    public static final int TAG_SAVE                   = 501;

    public static final int TAG_TITLE                  = 1001;

    /**
     * Set in onAttach to the host activity, and every click is forwarded here, so it is null until
     * the fragment is attached.
     */
    private OnButtonClickListener mListener;    // callback handler of main screen

    private Button mTitleButton;
    private ImageView mTriangleImageView;

    private ImageButton mLeftButton;
    private ImageButton mRightButton;
    private ImageButton mRight2ndButton;

    /**
     * Only the left and right buttons have badges; each badge is hidden when its count is zero or
     * less.
     */
    private TextView mLeftBadge;
    private TextView mRightBadge;

    private PopupMenu mLessonMenu;

    /*
     * To define the callback interface for handling button click events,
     * which should be implemented by the main screen.
     */
    public interface OnButtonClickListener {
        /**
         * Receives the tag of the pressed control, one of the TAG_ constants above, for example
         * TAG_TITLE (1001) for the title or its triangle.
         */
        public void onHeaderButtonClick(int tag);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.d(DEBUG_TAG, "onAttach");
        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception.
        if (!(activity instanceof OnButtonClickListener)) {
            // Thrown explicitly so that the message names the activity that lacks the interface.
            throw new ClassCastException(activity.toString()
                    + " must implemenet OnButtonClickListener");
        }
        mListener = (OnButtonClickListener) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(DEBUG_TAG, "onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Log.d(DEBUG_TAG, "onCreateView");

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View headerView = inflater.inflate(R.layout.fragment_header, container,
                false);
        mTitleButton = (Button) headerView.findViewById(R.id.header_button_title);
        // The title and the triangle share TAG_TITLE, so a click on either takes the same branch
        // in onClick.
        mTitleButton.setTag(TAG_TITLE);
        mTitleButton.setOnClickListener(this);

        mTriangleImageView = (ImageView) headerView.findViewById(R.id.header_image_triangle);
        mTriangleImageView.setTag(TAG_TITLE);
        mTriangleImageView.setOnClickListener(this);

        // The side buttons get no tag here; updateButtonWithTag sets their tags when the host
        // calls the matching setter.
        mLeftButton = (ImageButton) headerView.findViewById(R.id.header_button_left);
        mLeftButton.setOnClickListener(this);

        mRightButton = (ImageButton) headerView.findViewById(R.id.header_button_right);
        mRightButton.setOnClickListener(this);

        mRight2ndButton = (ImageButton) headerView.findViewById(R.id.header_button_right_2nd);
        mRight2ndButton.setOnClickListener(this);

        mLeftBadge = (TextView) headerView.findViewById(R.id.header_notif_count_left);
        mRightBadge = (TextView) headerView.findViewById(R.id.header_notif_count_right);

        // The triangle gets no touch listener, and the title Button is not an ImageView, so only
        // the three image buttons actually get the pressed tint.
        mTitleButton.setOnTouchListener(this);
        mLeftButton.setOnTouchListener(this);
        mRightButton.setOnTouchListener(this);
        mRight2ndButton.setOnTouchListener(this);

        return headerView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(DEBUG_TAG, "onStart");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(DEBUG_TAG, "onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(DEBUG_TAG, "onPause");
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
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d(DEBUG_TAG, "onDetach");
    }

    @Override
    public void onClick(View v) {
        // Reads back the Integer stored with setTag in onCreateView or updateButtonWithTag.
        int tag = (Integer) v.getTag();

        switch (tag) {
        case TAG_BACK:
        case TAG_MENU:
        case TAG_EDIT_PROFILE:
        case TAG_FRIENDS:
        case TAG_FRIEND_PROFILE:
        case TAG_ADD_FRIEND:
        case TAG_CANCEL_FRIEND_REQUEST:
        case TAG_REMOVE_FRIEND:
        case TAG_FOLLOW:
        case TAG_UNFOLLOW:
        case TAG_SUBMIT:
        case TAG_SHARE:
        case TAG_PREVIOUS:
        case TAG_NEXT:
        case TAG_CLOSE:
        case TAG_SAVE:
            // Plain action tags are forwarded unchanged, and the host decides what each one means.
            mListener.onHeaderButtonClick(tag);
            break;
        case TAG_TITLE:
            // Flips the triangle to point up before notifying the host; setHeaderTitle or
            // resetHeaderTitleOptions turn it back down.
            mTriangleImageView.setImageResource(R.drawable.header_icon_triangle_up);
            mListener.onHeaderButtonClick(tag);
            break;
        default:
            // A tag outside the list, such as TAG_UNDEFINED, is only logged and is not forwarded.
            Log.d(DEBUG_TAG, "### Unknown button tag: " + tag);
            break;
        }
    }

    /**
     * Puts a dark tint over the drawable on ACTION_DOWN and removes it on ACTION_UP or
     * ACTION_CANCEL. Returning false lets the click listener still receive the event.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Change image color when it is touched.
        if(v instanceof ImageView) {
            ImageView imageView = (ImageView) v;
            if(event.getAction() == MotionEvent.ACTION_DOWN) {
                // The filter is set on the drawable itself, so it stays until ACTION_UP or
                // ACTION_CANCEL clears it below.
                imageView.getDrawable().setColorFilter(
                        Color.parseColor("#88222222"), PorterDuff.Mode.SRC_ATOP);
                imageView.invalidate();
            }
            else if(event.getAction() == MotionEvent.ACTION_UP
                    || event.getAction() == MotionEvent.ACTION_CANCEL) {
                imageView.getDrawable().clearColorFilter();
                imageView.invalidate();
            }
        }

        return false;
    }

    /**
     * Changing the title also puts the triangle back to its default down image.
     */
    public void setHeaderTitle(String title) {
        mTitleButton.setText(title);
        resetHeaderTitleOptions();
    }

    /**
     * Hiding the triangle also disables the title button, so with show false neither the title nor
     * the triangle can send TAG_TITLE.
     */
    public void showHeaderTitleOptions(boolean show) {
        mTriangleImageView.setVisibility(show ? View.VISIBLE : View.GONE);
        mTitleButton.setEnabled(show);
    }

    public void resetHeaderTitleOptions() {
        mTriangleImageView.setImageResource(R.drawable.header_icon_triangle);
    }

    /**
     * Pass a TAG_ constant to show that icon on the left button, or TAG_UNDEFINED to hide it; the
     * two right-hand setters work the same way.
     */
    public void setLeftButton(int tag) {
        updateButtonWithTag(mLeftButton, tag);
    }

    /**
     * Counts from 1 to 99 are shown as they are and anything larger as "99+". For example, 7 shows
     * "7", 150 shows "99+", and 0 or -3 hides the badge.
     */
    public void setLeftBadgeCount(int count) {
        if (count <= 0) {
            mLeftBadge.setVisibility(View.GONE);
            return;
        }

        String badge;
        if (count <= 99) {
            badge = String.valueOf(count);
        } else {
            badge = "99+";
        }
        mLeftBadge.setText(badge);
        mLeftBadge.setVisibility(View.VISIBLE);
    }

    public void setRightButton(int tag) {
        Log.v(DEBUG_TAG, "setRightButton with tag - " + tag);
        updateButtonWithTag(mRightButton, tag);
    }

    /**
     * Follows the same rules as setLeftBadgeCount, applied to the right badge.
     */
    public void setRightBadgeCount(int count) {
        if (count <= 0) {
            mRightBadge.setVisibility(View.GONE);
            return;
        }

        String badge;
        if (count <= 99) {
            badge = String.valueOf(count);
        } else {
            badge = "99+";
        }
        mRightBadge.setText(badge);
        mRightBadge.setVisibility(View.VISIBLE);
    }

    public void setRight2ndButton(int tag) {
        updateButtonWithTag(mRight2ndButton, tag);
    }

    public void setRight2ndBadgeCount(int count) {
    }

    /*
     * Private methods
     */

    private int getImageResId(int tag) {
        // Any tag not listed below, including TAG_UNDEFINED and TAG_TITLE, maps to 0.
        int resId = 0;

        switch (tag) {
        case HeaderFragment.TAG_BACK:
            resId = R.drawable.header_icon_back;
            break;
        case HeaderFragment.TAG_MENU:
            resId = R.drawable.header_icon_list;
            break;
        case HeaderFragment.TAG_EDIT_PROFILE:
            resId = R.drawable.header_icon_edit;
            break;
        case HeaderFragment.TAG_FRIENDS:
            resId = R.drawable.header_icon_user;
            break;
        case HeaderFragment.TAG_FRIEND_PROFILE:
            resId = R.drawable.header_icon_profile;
            break;
        case HeaderFragment.TAG_ADD_FRIEND:
            resId = R.drawable.header_icon_friend_add;
            break;
        case HeaderFragment.TAG_CANCEL_FRIEND_REQUEST:
            resId = R.drawable.header_icon_friend_cancel;
            break;
        case HeaderFragment.TAG_REMOVE_FRIEND:
            resId = R.drawable.header_icon_friend_remove;
            break;
        case HeaderFragment.TAG_FOLLOW:
            resId = R.drawable.header_icon_follow;
            break;
        case HeaderFragment.TAG_UNFOLLOW:
            resId = R.drawable.header_icon_unfollow;
            break;
        case HeaderFragment.TAG_SUBMIT:
            resId = R.drawable.header_icon_submit;
            break;
        case HeaderFragment.TAG_SHARE:
            resId = R.drawable.header_icon_share;
            break;
        case HeaderFragment.TAG_PREVIOUS:
            resId = R.drawable.header_icon_previous;
            break;
        case HeaderFragment.TAG_NEXT:
            resId = R.drawable.header_icon_next;
            break;
        case HeaderFragment.TAG_CLOSE:
            resId = R.drawable.header_icon_close;
            break;
        case HeaderFragment.TAG_SAVE:
            resId = R.drawable.header_icon_save;
            break;
        }

        return resId;
    }

    private String getTitleOfTag(int tag) {
        // Only TAG_SAVE has a text, read from the preference key HEADER_SAVE; every other tag
        // gives an empty string.
        String title = "";

        switch (tag) {
        case TAG_SAVE:
            title = PreferenceUtils.getInstance(getActivity()).getStringValue("HEADER_SAVE");
            break;
        }

        return title;
    }

    private void updateButtonWithTag(ImageButton button, int tag) {
        // INVISIBLE rather than GONE keeps the button's space in the layout while it is hidden.
        if (tag == TAG_UNDEFINED) {
            button.setEnabled(false);
            button.setVisibility(View.INVISIBLE);
        } else {
            int resId = getImageResId(tag);
            button.setEnabled(true);
            // The icon, the tag and the visibility are updated together, so the tag that onClick
            // later reads matches the icon shown.
            button.setImageResource(resId);
            button.setTag(tag);
            button.setVisibility(View.VISIBLE);
        }
    }

    private void updateLeftBadgePosition() {
    }

    private void updateRightBadgePosition() {
    }
}
