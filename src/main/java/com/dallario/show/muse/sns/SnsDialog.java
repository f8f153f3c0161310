/*
 * Builds a share chooser in code: a thumbnail, a title and one button per network, each button
 * tagged with an item constant. One of the setupDialog methods must run before a tap, because it
 * picks whether a lesson or a badge is shared and fills the title that the Facebook badge post
 * reuses. A tap routes by tag either to a Facebook post or to a share screen started for result.
 * It then calls the listener and closes the dialog.
 */
package com.dallario.show.muse.sns;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallario.show.muse.R;
import com.dallario.show.muse.badge.Badge;
import com.dallario.show.muse.badge.BadgeManager;
import com.dallario.show.muse.lesson.LessonCellData;
import com.dallario.show.muse.main.AppManager;
import com.dallario.show.muse.main.SocialManager;

/**
 * Share chooser for a lesson or a badge: shows what is shared and offers Facebook, Weibo and
 * Twitter. Weibo and Twitter open their share screens for result; Facebook posts through the
 * signed-in session. The listener hears of every choice.
 */
public class SnsDialog extends Dialog implements View.OnClickListener {

	/**
	 * The calling activity gets this code back in onActivityResult for both the Weibo and the
	 * Twitter share screens.
	 */
	public static final int SHARE_SNS_REQUEST_CODE = 7288;

	/**
	 * Stored as each button's tag and read back in onClick to pick the action.
	 */
	private static final int ITEM_FACEBOOK = 1;
	private static final int ITEM_WEIBO = 2;
	private static final int ITEM_TWITTER = 3;

	public interface ShareDialogListener {
		void onShareItemClicked();
	}

	private Activity mActivity;
	private Intent mIntent;
	private LessonCellData mLessonCellData;
	private Badge mBadge;
	private ShareDialogListener mListener;

	private ImageView mThumbImageView;
	private TextView mTitleTextView;

	/**
	 * The share screens start with the extras of the given intent, usually the calling screen's
	 * own, plus the lesson or badge set up here.
	 */
	public SnsDialog(Activity activity, Intent intent) {
		super(activity);
		mActivity = activity;
		mIntent = intent;

		// Must come before setContentView, since a window feature can't be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// 16 dp turned into pixels for this screen, e.g. 32 px at density 2; half of it pads the
		// title above and below.
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, activity.getResources().getDisplayMetrics());
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(padding, padding, padding, padding);

		mThumbImageView = new ImageView(activity);
		mThumbImageView.setAdjustViewBounds(true);
		// Stays hidden until a lesson with a thumbnail is set up.
		mThumbImageView.setVisibility(View.GONE);
		layout.addView(mThumbImageView);

		mTitleTextView = new TextView(activity);
		mTitleTextView.setPadding(0, padding / 2, 0, padding / 2);
		layout.addView(mTitleTextView);

		layout.addView(createItemButton("Facebook", ITEM_FACEBOOK));
		layout.addView(createItemButton("Weibo", ITEM_WEIBO));
		layout.addView(createItemButton("Twitter", ITEM_TWITTER));

		setContentView(layout);
	}

	private Button createItemButton(String title, int item) {
		Button button = new Button(mActivity);
		button.setText(title);
		button.setTag(item);
		button.setOnClickListener(this);
		return button;
	}

	public void setListener(ShareDialogListener listener) {
		mListener = listener;
	}

	/**
	 * Switches the dialog to badge sharing. Clearing the lesson matters because both the share
	 * screen and the Facebook post check the lesson first. The title becomes the formatted award
	 * message, which the Facebook post later sends as is.
	 */
	public void setupDialog(Badge badge) {
		mBadge = badge;
		mLessonCellData = null;
		mThumbImageView.setVisibility(View.GONE);
		mTitleTextView.setText(String.format(mActivity.getString(R.string.AWARD_SHARE_MESSAGE),
				AppManager.getInstance(mActivity).getLocalizedString(badge.getName())));
	}

	/**
	 * Switches the dialog to lesson sharing. A null thumbnail also clears any earlier image, so a
	 * reused dialog shows no leftover picture from a badge or another lesson.
	 */
	public void setupDialog(LessonCellData cellData, Bitmap thumbImage) {
		mLessonCellData = cellData;
		mBadge = null;
		if (thumbImage != null) {
			mThumbImageView.setImageBitmap(thumbImage);
			mThumbImageView.setVisibility(View.VISIBLE);
		} else {
			mThumbImageView.setImageDrawable(null);
			mThumbImageView.setVisibility(View.GONE);
		}
		mTitleTextView.setText(AppManager.getInstance(mActivity).getLocalizedString(cellData.getLesson().getTitle()));
	}

	@Override
	public void onClick(View v) {
		// The tag was set as an Integer in createItemButton, so unboxing it here assumes every
		// clicked view is one of those buttons.
		int item = (Integer) v.getTag();
		switch (item) {
		case ITEM_FACEBOOK:
			shareToFacebook();
			break;
		case ITEM_WEIBO:
			startShareActivity(WeiboShareActivity.class);
			break;
		case ITEM_TWITTER:
			startShareActivity(TwitterShareActivity.class);
			break;
		default:
			break;
		}

		// Runs after the chosen action has started, whichever button was tapped, and the dialog
		// closes in every case.
		if (mListener != null) {
			mListener.onShareItemClicked();
		}
		dismiss();
	}

	private void startShareActivity(Class<?> shareActivityClass) {
		Intent intent = new Intent(mActivity, shareActivityClass);
		// The given intent's extras are copied first, so the lesson or badge put in below replaces
		// any copy under the same key.
		if (mIntent != null && mIntent.getExtras() != null) {
			intent.putExtras(mIntent.getExtras());
		}
		if (mLessonCellData != null) {
			intent.putExtra("intentCellData", mLessonCellData);
		} else if (mBadge != null) {
			// A copied intentCellData extra would otherwise travel along with a badge share, so it
			// is dropped before the badge goes in.
			intent.removeExtra("intentCellData");
			intent.putExtra(TwitterShareActivity.BADGE_SHARE, mBadge);
		}
		mActivity.startActivityForResult(intent, SHARE_SNS_REQUEST_CODE);
	}

	/**
	 * Posts the lesson sentence or the badge message, with the badge's page as link.
	 */
	private void shareToFacebook() {
		Bundle postParams = new Bundle();
		if (mLessonCellData != null) {
			postParams.putString("message", mActivity.getString(R.string.LESSON_SHARE_SENTENCE) + " "
					+ AppManager.getInstance(mActivity).getLocalizedString(mLessonCellData.getLesson().getTitle()));
		} else if (mBadge != null) {
			// Reads the title set by setupDialog(Badge), so the post matches the text the dialog
			// showed.
			postParams.putString("message", mTitleTextView.getText().toString());
			postParams.putString("link", BadgeManager.getInstance(mActivity).getBadgeShareUrl(mBadge));
		}
		SocialManager.getInstance(mActivity).facebookPublishStatus(postParams, null);
	}
}
