/*
 * Shows one badge over a background: the BadgeProgress passed as the "dataObject" extra drives the
 * pie image, the localized title and description, and a single action button. The "currentUser"
 * extra picks the mode. The button becomes share when the badge is fully earned in self mode,
 * becomes get when the badge is tied to a course, and is hidden otherwise. Share opens an
 * SnsDialog, while get closes this screen and brings ContentActivity forward with the course id.
 * Touching the outer background closes the screen, and each resume and pause reports the screen to
 * TCAgent and Google Analytics.
 */
package com.dallario.show.muse.badge;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dallario.show.muse.ContentActivity;
import com.dallario.show.muse.MyApplication;
import com.dallario.show.muse.R;
import com.dallario.show.muse.analytics.AnalyticsManager;
import com.dallario.show.muse.main.AppManager;
import com.dallario.show.muse.sns.SnsDialog;
import com.google.android.gms.analytics.Tracker;
import com.tendcloud.tenddata.TCAgent;

public class BadgeDetailsActivity extends Activity implements View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener, SnsDialog.ShareDialogListener{
	public static final String DEBUG_TAG = BadgeDetailsActivity.class.getSimpleName();
	public static final String SCREEN_NAME="BadgeDetailScreen";
	/**
	 * Extra key for the mode, one of the MODE_ constants; when the extra is absent, the mode is
	 * MODE_UNKNOWN.
	 */
	public static final String INTENT_KEY_CURRENT_USER = "currentUser";
	
	public static final int MODE_UNKNOWN = 0;
	public static final int MODE_SELF = 1;
	public static final int MODE_OTHER = 2;
	
	/**
	 * Button tags that onClick switches on.
	 */
	public static final int SHARE_BADGE = 1;
	public static final int GET_BADGE = 2;
	
	/**
	 * Extra key that carries the badge's course id to ContentActivity.
	 */
	public static final String INTENT_KEY_SEARCH="toSearchCourse";
	public static final int SHARE_SNS_REQUEST_CODE=7288;
	private int mMode;
	
	private BadgeProgress mBadgeProgress;
	
	private ViewGroup mOutsideBg;
	private ImageView mBadgeInsideBg;
	private PieBadgeView mBadgeImageView;
	private RelativeLayout mBadgeLayout;
	private TextView mBadgeTitleView;
	private TextView mBadgeIntroductionView;
	private ImageButton mBadgeButton;
	private View.OnTouchListener mOnBackgroundTouchedListener;

	// for G Analytic
	private Tracker mTracker;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_badge_details);
		MyApplication application=(MyApplication)getApplication();
		mTracker=application.getDefaultTracker();
		
		Intent intent = getIntent();
		mBadgeProgress = (BadgeProgress) intent.getParcelableExtra("dataObject");
		mMode = intent.getIntExtra(INTENT_KEY_CURRENT_USER, MODE_UNKNOWN);
		// Without a progress object nothing can be shown, so the activity finishes before any view
		// is bound.
		if (mBadgeProgress == null) {
			Toast.makeText(this, "badge progress is null", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		
		mOutsideBg = (RelativeLayout) findViewById(R.id.badge_details_outside_bg);
		mBadgeInsideBg = (ImageView) findViewById(R.id.badge_details_bg);		
		mBadgeImageView = (PieBadgeView) findViewById(R.id.badge_details_image);
		mBadgeTitleView = (TextView) findViewById(R.id.badge_details_title);
		mBadgeIntroductionView = (TextView) findViewById(R.id.badge_details_introduction);
		mBadgeButton = (ImageButton) findViewById(R.id.badge_details_button);
		mBadgeButton.setOnClickListener(this);
		mBadgeLayout=(RelativeLayout)findViewById(R.id.badge_details_wrapper);
		// The listener stays registered for the life of the activity, so onGlobalLayout runs after
		// every layout pass.
		mBadgeLayout.getViewTreeObserver().addOnGlobalLayoutListener(this);
		mOnBackgroundTouchedListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				onBackPressed();
				// Returning false leaves the touch unconsumed; the screen is already closing
				// through onBackPressed.
				return false;
			}
		};
		
		mOutsideBg.setOnTouchListener(mOnBackgroundTouchedListener);
		loadBadgeImage();
		loadTitle();
		loadIntroduction();
		loadButton();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		TCAgent.onPageStart(this, SCREEN_NAME);

		//send Screens to G-Analytics
		AnalyticsManager.getInstance();
		AnalyticsManager.sendScreensToAnalytics(mTracker, SCREEN_NAME);
	}

	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPageEnd(this, SCREEN_NAME);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Replaces the default exit animation with a fade out and no enter animation.
		overridePendingTransition(0, R.anim.fade_out);
	}

	public void onButtonClicked() {
	}
	
	private void loadBadgeImage() {
		mBadgeImageView.setBadgeProgress(mBadgeProgress);
	}
	
	private void loadTitle() {
		// The badge name passes through AppManager.getLocalizedString before display; the
		// description below is handled the same way.
		String title = AppManager.getInstance(this).getLocalizedString(mBadgeProgress.getBadge().getName());
		mBadgeTitleView.setText(title);
	}
	
	private void loadIntroduction() {
		String introduction = AppManager.getInstance(this).getLocalizedString(mBadgeProgress.getBadge().getDescription());
		mBadgeIntroductionView.setText(introduction);
	}
	 
	private void loadButton() {
		Log.v(DEBUG_TAG, "Badge course id " + mBadgeProgress.getBadge().getCourseId());

		// Example: progress 100 in MODE_SELF gives the share button; progress 60 with course id 4
		// gives the get button; progress 100 in MODE_OTHER with course id 0 hides the button.
		if (mBadgeProgress.getProgress() == 100
				&& mMode == MODE_SELF) {
			mBadgeButton.setImageResource(R.drawable.btn_share_badge);
			mBadgeButton.setTag(SHARE_BADGE);
		} else if (mBadgeProgress.getBadge().getCourseId() != 0) {
			mBadgeButton.setImageResource(R.drawable.btn_get_badge);
			mBadgeButton.setTag(GET_BADGE);
		} else {
			mBadgeButton.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View view) {
		// Only mBadgeButton registers this listener, and loadButton gives it an Integer tag
		// whenever it is visible.
		int tag = (Integer) view.getTag();
		switch (tag) {
		case SHARE_BADGE:
			SnsDialog snsDialog = new SnsDialog(this, getIntent());
			snsDialog.setupDialog(mBadgeProgress.getBadge());
			snsDialog.setListener(this);
			snsDialog.show();
			break;
		case GET_BADGE:
			// Closes this screen first, then reorders an existing ContentActivity to the front, or
			// starts one, passing the course id.
			this.onBackPressed();

			Intent intent=new Intent(this, ContentActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			
			intent.putExtra(INTENT_KEY_SEARCH, mBadgeProgress.getBadge().getCourseId());
			startActivity(intent);
			break;
		default:
		}
	}

	@Override
	public void onShareItemClicked() {
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.v(DEBUG_TAG, "share successfully." + requestCode + " " + resultCode);
        // Only logs; a successful share result has no further effect here.
        if (requestCode == SHARE_SNS_REQUEST_CODE && resultCode == RESULT_OK) {
        	Log.v(DEBUG_TAG, "share successfully.");
        }
    }

	@Override
	public void onGlobalLayout() {
		// Makes the inner background image as tall as the badge wrapper once layout has given the
		// wrapper its height.
		mBadgeInsideBg.getLayoutParams().height=mBadgeLayout.getHeight();
	}
}
