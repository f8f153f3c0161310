/*
 * Shows the detail screen for one lesson and runs its purchase, playback, download and rating
 * flows. onCreate reads the lesson cell data, the list type and an optional package from the
 * launching intent, and registers a local broadcast receiver. It then builds a vertical stack of
 * section views, choosing guru views when the lesson's category id is 9 and tutor views otherwise.
 * Taps on buttons reach onClick and are told apart by an integer tag; most open a confirmation
 * dialog and then call AppManager. AppManager answers later through local broadcasts, which
 * MessageReceiver sends to the on...() handlers that update mLessonCellData and the views.
 */
package com.dallario.show.muse.lesson;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.text.format.Formatter;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dallario.show.muse.ContentActivity;
import com.dallario.show.muse.MyApplication;
import com.dallario.show.muse.R;
import com.dallario.show.muse.analytics.AnalyticsManager;
import com.dallario.show.muse.badge.Badge;
import com.dallario.show.muse.badge.BadgeManager;
import com.dallario.show.muse.badge.BadgeProgress;
import com.dallario.show.muse.header.HeaderFragment;
import com.dallario.show.muse.main.AppManager;
import com.dallario.show.muse.network.ApiError;
import com.dallario.show.muse.sns.SnsDialog;
import com.dallario.show.muse.user.ProfileActivity;
import com.dallario.show.muse.user.User;
import com.dallario.show.muse.utils.DialogUtils;
import com.google.android.gms.analytics.Tracker;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements three callbacks: header button taps, section button clicks routed by tag, and the
 * share dialog's share-item callback. NewApi lint warnings are suppressed for the whole class.
 */
@SuppressLint("NewApi")
public class LessonDetailsActivity extends Activity implements HeaderFragment.OnButtonClickListener, View.OnClickListener, SnsDialog.ShareDialogListener {
	private static final String DEBUG_TAG = LessonDetailsActivity.class.getSimpleName();
	
	/**
	 * onCreate reads the cell data under this key first. If it is absent, onCreate reads a Lesson
	 * under INTENT_KEY_LESSON and has AppManager build the cell data. INTENT_KEY_PARCELABLE is
	 * read as a Package, and only when the type extra equals PACKAGE.
	 */
	public static final String INTENT_KEY_CELL_DATA = "intentCellData";
	public static final String INTENT_KEY_LESSON = "intentLesson";
	public static final String INTENT_KEY_PARCELABLE = "intentParcelable";
	public static final String INTENT_KEY_LESSON_TYPE = "intentLessonType";
	/**
	 * Put as true into the ContentActivity intent when a purchase fails with error code 5001 and
	 * the user confirms the dialog.
	 */
	public static final String INTENT_KEY_GO_SHOP = "intentGoToShop";
	
	// Tender Data
	public static final String SCREEN_NAME = "LessonDetailScreen";

    public static final String KEY_LESSON_DETAIL = "LESSON_DETAIL";

	//Google analytics
	private Tracker mTracker;
	
	private static final int UNDEFINED = 0;
	
	/**
	 * Tags for the section buttons. onClick compares against these values, so a button's tag must
	 * be an Integer from this set; a missing tag breaks the unboxing cast in onClick. BUY_PACKAGE
	 * replaces BUY_COURSE on the course button when the list type is PACKAGE.
	 */
	private static final int BUY_LESSON = 1;
	private static final int BUY_COURSE = 2;
	private static final int ESHOP      = 3;
	private static final int DETAILS    = 4;
	private static final int FB_SHARE   = 5;
	private static final int WB_SHARE   = 6;
	private static final int PLAY_VIDEO = 7;
	private static final int DOWNLOAD_VIDEO = 8;
	private static final int ASSIGNMENT_DETAILS = 9;
	private static final int ASK_BUY_LESSON = 10;
	private static final int ASK_DOWNLOAD_VIDEO = 11;
    private static final int BUY_PACKAGE = 12;

	private HeaderFragment mHeaderFragment;
	
	/**
	 * Vertical container for the sections. Each setup method appends its view, so the order of the
	 * setup calls in onCreate is the order on screen.
	 */
	private LinearLayout mContentLayout;
	private LessonTutorInfoView mTutorInfoView;
	/**
	 * onCreate creates either the tutor pair or the guru pair of info and video views, depending
	 * on isLessonFromBeATeacher(). The other pair stays null, so code that touches one of these
	 * fields has to follow the same category check.
	 */
	private LessonVideoView mVideoView;
	private LessonInfoView mLessonInfoView;
	private LessonAssignmentView mAssignmentView;
	private LessonStudentsView mStudentsView;
	private LessonSuggestView mSuggestView;

	private GuruLessonVideoView mGuruVideoView;
	private LessonGuruInfoView mGuruInfoView;
	
	private LessonRatingView mRatingView;
	
	/**
	 * The lesson on display plus the user's state for it: purchased, limited free, progress and
	 * category. onUserDataSync replaces it wholesale, and the purchase and progress handlers
	 * change it in place.
	 */
	private LessonCellData mLessonCellData;

	/**
	 * List type from the launching intent. It is null when the extra is missing, and then every
	 * comparison with PACKAGE is false.
	 */
	private LessonListFragment.Type mType;
	/**
	 * Set only when mType is PACKAGE. The package price and package purchase paths read it.
	 */
	private Package mPackage;
	//broadcast receiver
	private MessageReceiver mMessageReceiver;
	/**
	 * Lists the broadcast actions this screen reacts to; each action added here needs a matching
	 * branch in MessageReceiver.onReceive.
	 */
	private IntentFilter mMessageFilter;
    /**
     * Points to the same view as mSuggestView; onResume calls setMore on it.
     */
    private LessonSuggestView suggestView;
    private SnsDialog.ShareDialogListener mShareDialogListener;

    /**
     * Order matters here. The cell data has to be resolved before any setup method runs, because
     * they all read it. Every section view has to exist before setupLessonDetails fills it. The
     * two server fetches run last, and their answers arrive through MessageReceiver.
     */
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.v(DEBUG_TAG, "onCreate");

		// Obtain the shared Tracker instance.
		MyApplication application = (MyApplication) getApplication();
		// The Google Analytics tracker is fetched once here and used in onResume for screen hits.
		mTracker = application.getDefaultTracker();
		setContentView(R.layout.activity_lesson_details);
		
		mLessonCellData = getIntent().getParcelableExtra(INTENT_KEY_CELL_DATA);
		// The type extra is a Serializable enum, cast back to LessonListFragment.Type.
		mType = (LessonListFragment.Type) getIntent().getSerializableExtra(INTENT_KEY_LESSON_TYPE);
		
		if (mType == LessonListFragment.Type.PACKAGE) {
			mPackage = getIntent().getParcelableExtra(INTENT_KEY_PARCELABLE);
		}
		
		// Fallback for intents that carry only a Lesson, such as the one a suggested-lesson tap
		// builds; AppManager derives the per-user cell data from it.
		if (mLessonCellData == null) {
			Lesson lesson = getIntent().getParcelableExtra(INTENT_KEY_LESSON);
			mLessonCellData = AppManager.getInstance(this).getLessonCellDataByLesson(lesson);
		}
		
		// Registered here and unregistered in onDestroy, so broadcasts are handled for the whole
		// life of the activity, including while it is stopped.
		mMessageReceiver = new MessageReceiver();
		mMessageFilter = new IntentFilter();
		mMessageFilter.addAction("com.dallario.show.muse.BROADCAST_MSG_USER_DATA_DID_SYNC");
		mMessageFilter.addAction("com.dallario.show.muse.BROADCAST_MSG_LESSON_STUDENT_DID_FETCH");
		mMessageFilter.addAction("com.dallario.show.muse.BROADCAST_MSG_LESSON_SUGGEST_DID_FETCH");
		mMessageFilter.addAction("com.dallario.show.muse.BROADCAST_MSG_LESSON_PROGRESS_DID_UPDATE");
		mMessageFilter.addAction("com.dallario.show.muse.BROADCAST_MSG_LESSON_VIDEO_DOWNLOAD_PROGRESS_DID_UPDATE");
		mMessageFilter.addAction("com.dallario.show.muse.BROADCAST_MSG_LESSON_VIDEO_DID_DOWNLOAD");
		mMessageFilter.addAction("com.dallario.show.muse.BROADCAST_MSG_PURCHASE_LESSON_DID_COMPLETE");
		mMessageFilter.addAction("com.dallario.show.muse.BROADCAST_MSG_PURCHASE_COURSE_DID_COMPLETE");
		mMessageFilter.addAction("com.dallario.show.muse.BROADCAST_MSG_BADGE_DID_AWARD");
		mMessageFilter.addAction("com.dallario.show.muse.BROADCAST_MSG_BADGE_DID_UPDATE");
		mMessageFilter.addAction("com.dallario.show.muse.LESSON_RATE_DID_COMPLETE");
		mMessageFilter.addAction("com.dallario.show.muse.BROADCAST_MSG_USER_RATE_DID_FETCH");
		mMessageFilter.addAction("com.dallario.show.muse.BROADCAST_MSG_EFFECTIVE_VIEW_DID_FETCH");
		mMessageFilter.addAction("com.dallario.show.muse.BROADCAST_MSG_PURCHASE_PACKAGE_DID_COMPLETE");

		/**
		 * Local broadcast to receive data updates
		 */
		LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, mMessageFilter);
		
		
		// The header fragment is declared in the layout, so it can be found once setContentView
		// has run. The button ids 1 and 12 set here come back as tags in onHeaderButtonClick: 1
		// goes back and 12 opens sharing.
		mHeaderFragment = (HeaderFragment) getFragmentManager().findFragmentById(R.id.lesson_details_fragment_header);
		mHeaderFragment.setHeaderTitle(getResources().getString(R.string.LESSON_DETAILS_TITLE));
		mHeaderFragment.setLeftButton(1);
		mHeaderFragment.setRightButton(12);
		mContentLayout = (LinearLayout) findViewById(R.id.lesson_details_layout_content_wrapper);
		
		// Category id 9 picks the guru info and video sections instead of the tutor ones. The
		// remaining sections are the same for both.
		if (!isLessonFromBeATeacher()) { 
			setupTutorInfoView();
			setupVideoView();
		} else {
			setupGuruInfoView();
			setupGuruVideoView();
		}
		setupLessonInfoView();
		setupRatingView();
		setupSuggestedLessonView();
		setupStudentsView();
		
		// Fills the sections created above with the lesson's text, prices, progress and download
		// state.
		setupLessonDetails();
		getLessonStudents();
		getSuggestedLessons();
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.v(DEBUG_TAG, "onStart");
	}

    /**
     * The TCAgent page start here is paired with onPageEnd in onPause. For category 9 lessons,
     * each resume asks again for the effective view count; the answer arrives as
     * BROADCAST_MSG_EFFECTIVE_VIEW_DID_FETCH and is handled in onEffectiveViewCountReceived.
     */
    @Override
	protected void onResume() {
		super.onResume();
		//tracker
		TCAgent.onPageStart(this, SCREEN_NAME);
		AnalyticsManager.getInstance();
		AnalyticsManager.sendScreensToAnalytics(mTracker, SCREEN_NAME);
		if (isLessonFromBeATeacher()) {
			AppManager.getInstance(this).getEffectiveViewCountAndBoundaries(mLessonCellData.getLesson().getLessonId());
		}
        if (suggestView != null){
            suggestView.setMore();

        }
	}

	@Override
	protected void onPause() {
		super.onPause();
        TCAgent.onPageEnd(this, SCREEN_NAME);
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.v(DEBUG_TAG, "onStop");
	}

	/**
	 * Undoes the registration made in onCreate. Without it, the LocalBroadcastManager singleton
	 * would keep a reference to the destroyed activity and keep calling into it.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		Log.v(DEBUG_TAG, "onDestroy");
		
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
	}
	@Override
	public void onBackPressed(){
		super.onBackPressed();
		// Slides left-to-right, the reverse of the transitions used when this screen opens the
		// profile and e-shop screens.
		overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
	}
	/**
	 * SnsDialog calls this through the listener set in onHeaderButtonClick. It logs a share for
	 * the current lesson, passing 0 and an empty string as the other two arguments.
	 */
	@Override
	public void onShareItemClicked() {
		/**
		 * Share Video
		 */
		AppManager.getInstance(this).addVideoShareLog(this.mLessonCellData.getLesson().getLessonId(), 0, "");

	}
	//onHeaderButtonClick is a callback method passed from HeaderFragment
	@Override
	public void onHeaderButtonClick(int tag) {
		// Tag 1 goes back. Tag 12 opens the share dialog only once the current video view has a
		// thumbnail image, because the dialog is built with that image; a tap before the thumbnail
		// loads does nothing.
		switch (tag) {
			case 1:
				onBackPressed();
				break;
            case 12:
                if(mLessonCellData != null)
                {
                    // Reads the thumbnail from whichever video view onCreate created for this
                    // category.
                    if(isLessonFromBeATeacher())
                    {
                         if(mGuruVideoView.getVideoThumbImage() != null)
                        {
                            // Create the share Dialog
                            SnsDialog snsDialog = new SnsDialog(LessonDetailsActivity.this,getIntent());
                            snsDialog.setupDialog(mLessonCellData,mGuruVideoView.getVideoThumbImage());
                            snsDialog.setListener(this);
                            snsDialog.show();
                        }
                    }
                    else {
                        if(mVideoView.getVideoThumbImage() != null)
                        {
                            SnsDialog snsDialog = new SnsDialog(LessonDetailsActivity.this,getIntent());
                            snsDialog.setupDialog(mLessonCellData,mVideoView.getVideoThumbImage());
                            snsDialog.setListener(this);
                            snsDialog.show();

                        }
                    }

                }
                break;
			default:
				break;
		}
	}
	
	/**
	 * Every section button wired by the setup methods shares this listener. The Integer tag tells
	 * them apart and decides which flow starts.
	 */
	@Override
	public void onClick(View view) {
		int tag = (Integer)view.getTag();
		
		switch (tag) {
		
			case BUY_LESSON: {
				startPurchaseLessonInteractions();
				break;
			}
			
			case BUY_COURSE: {
				askPurchaseCourse();
				break;
            }

            case BUY_PACKAGE:{
                askPurchasePackage();
                break;
            }
			
			case ESHOP: {
				askVisitEShop();
				break;
			}
			
			case PLAY_VIDEO: {
				playVideo();
				break;
			}
			
			case ASSIGNMENT_DETAILS: {
				showAssignment();
				break;
			}
			
			case DOWNLOAD_VIDEO: {
				askDownloadVideo();
				break;
			}
			
			case FB_SHARE: {
				shareLessonOnFacebook();
				break;
			}
			
			case WB_SHARE: {
				shareLessonOnWeibo();
				break;
			}
			
			// DETAILS buttons are wired to this listener, but the tag starts no action.
			case DETAILS: {
				break;
			}

            // Any unlisted tag, such as UNDEFINED, is only logged.
            default:
				Log.w(DEBUG_TAG, "### Unknown button tag: " + tag);
		}
	}
	
	
	/**
	 * Builds the tutor info section. Buy lesson, buy course, details and e-shop buttons all reach
	 * onClick through their tags. The section also shows the lesson rating and whether the e-shop
	 * button is visible. For package lists the course button is tagged BUY_PACKAGE, so the same
	 * button starts the package purchase.
	 */
	private void setupTutorInfoView() {
		LessonTutorInfoView infoView = new LessonTutorInfoView(this);
		infoView.setCallback(new LessonTutorInfoView.LessonTutorInfoViewCallback() {

			
			@Override
			public void onBadgeClick(Badge badge) {
			}
		});
		
		infoView.getBuyLessonButton().setTag(BUY_LESSON);
		infoView.getBuyLessonButton().setOnClickListener(this);
		if (mType == LessonListFragment.Type.PACKAGE) {
			infoView.getBuyCourseButton().setTag(BUY_PACKAGE);
		} else {
			infoView.getBuyCourseButton().setTag(BUY_COURSE);
		}
		infoView.getBuyCourseButton().setOnClickListener(this);
		infoView.getDetailsButton().setTag(DETAILS);
		infoView.getDetailsButton().setOnClickListener(this);
		infoView.getEShopLessonButton().setTag(ESHOP);
		infoView.getEShopLessonButton().setOnClickListener(this);
		
		infoView.setRating(mLessonCellData.getLesson().getRate());
		infoView.setEshopVisibility(mLessonCellData.getLesson().getESopVisibility());
		mTutorInfoView = infoView;
		mContentLayout.addView(mTutorInfoView);
	}
	
	/**
	 * The guru info section has a details button but no buy or e-shop buttons, so buying a guru
	 * lesson goes through playVideo or askDownloadVideo.
	 */
	private void setupGuruInfoView() {
		LessonGuruInfoView infoView = new LessonGuruInfoView(this);
		infoView.getDetailsButton().setTag(DETAILS);
		infoView.getDetailsButton().setOnClickListener(this);
		
		infoView.setRating(mLessonCellData.getLesson().getRate());
		mGuruInfoView = infoView;
		mContentLayout.addView(mGuruInfoView);
	}
	
	/**
	 * Builds the tutor video section: play and download buttons, plus a localized category label
	 * and a count of related videos in the course.
	 */
	private void setupVideoView() {
		LessonVideoView videoView = new LessonVideoView(this);
		videoView.getVideoThumButton().setTag(PLAY_VIDEO);
		videoView.getVideoThumButton().setOnClickListener(this);
		// Draws the play highlight by hand. ACTION_DOWN turns it on. ACTION_UP turns it off and
		// calls performClick so onClick still receives PLAY_VIDEO. ACTION_CANCEL turns it off
		// without clicking. Returning true consumes every event, so the click listener is reached
		// only through that performClick.
		videoView.getVideoThumButton().setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {	
					mVideoView.setPlayHighlighted(true);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					mVideoView.setPlayHighlighted(false);
					view.performClick();
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					mVideoView.setPlayHighlighted(false);
				}
				return true;
			}
		});
		
		videoView.getDownloadButton().setTag(DOWNLOAD_VIDEO);
		videoView.getDownloadButton().setOnClickListener(this);
		
		// Looks up the lesson's category by id and passes its name through getLocalizedString, the
		// same as the other lesson texts on this screen.
		String jsonString = AppManager.getInstance(this).getCourseCategoryById(mLessonCellData.getCategoryId()).getName();
		videoView.setCategoryTextView(AppManager.getInstance(this).getLocalizedString(jsonString));
		videoView.setRelatedNumOfVideos(getString(R.string.LESSON_NUMBER_OF_RELATED_VIDEOS),
				AppManager.getInstance(this).loadRelatedNumberOfVideos(mLessonCellData.getLesson().getCourseId()));
		mVideoView = videoView;
		mContentLayout.addView(mVideoView);
	}
	
	/**
	 * Same play and download wiring and touch highlight as setupVideoView, but with no category
	 * label or related-video count.
	 */
	private void setupGuruVideoView() {
		GuruLessonVideoView videoView = new GuruLessonVideoView(this);
		videoView.getVideoThumButton().setTag(PLAY_VIDEO);
		videoView.getVideoThumButton().setOnClickListener(this);
		videoView.getVideoThumButton().setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {	
					mGuruVideoView.setPlayHighlighted(true);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					mGuruVideoView.setPlayHighlighted(false);
					view.performClick();
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					mGuruVideoView.setPlayHighlighted(false);
				}
				return true;
			}
		});
		videoView.getDownloadButton().setTag(DOWNLOAD_VIDEO);
		videoView.getDownloadButton().setOnClickListener(this);
		
		mGuruVideoView = videoView;
		mContentLayout.addView(mGuruVideoView);
	}
	
	/**
	 * Adds the assignment section hidden with GONE, so it takes no space in the container.
	 */
	private void setupAssignmentView() {
		LessonAssignmentView assignmentView = new LessonAssignmentView(this);
		assignmentView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if (mAssignmentView.isClickable()) {
				}
			}
		});
		mAssignmentView = assignmentView;
		mAssignmentView.setVisibility(View.GONE);
		mContentLayout.addView(mAssignmentView);
	}
	
	/**
	 * Tapping a student opens ProfileActivity with that User as a Parcelable under the key
	 * currentUser, using the forward slide transition.
	 */
	private void setupStudentsView() {
		LessonStudentsView studentsView = new LessonStudentsView(this);
		studentsView.setCallback(new LessonStudentsView.LessonStudentsViewCallback() {
			
			@Override
			public void onUserClick(User user) {
				Log.v(DEBUG_TAG, "user: " + user.getUsername());

				Intent intent = new Intent(LessonDetailsActivity.this, ProfileActivity.class);
				intent.putExtra("currentUser", (Parcelable) user);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
			}
		});
		
		mStudentsView = studentsView;
		mContentLayout.addView(mStudentsView);
	}
	
	private void setupLessonInfoView() {
		LessonInfoView lessonInfoView = new LessonInfoView(this);
		mLessonInfoView = lessonInfoView;
		mContentLayout.addView(mLessonInfoView);
	}
	
	/**
	 * The rating section is visible only when the lesson is purchased. In that case the setup also
	 * asks the server for the user's existing rating, which arrives as
	 * BROADCAST_MSG_USER_RATE_DID_FETCH and is applied in onUserRateFetch.
	 */
	private void setupRatingView() {
		LessonRatingView lessonRatingView = new LessonRatingView(this);
		lessonRatingView.setCallback(new LessonRatingView.LessonRatingViewCallback() {
			
			@Override
			public void onLessonRatingButtonClicked() {
				// Checks the purchase state at tap time rather than at setup, because the purchase
				// handlers can change mLessonCellData after the view is built.
				if (mLessonCellData.isPurchased()) {
					updateUserRate(lessonRatingView);
				}
			}
		});
		mRatingView = lessonRatingView;
		
		mContentLayout.addView(mRatingView);
		if (!mLessonCellData.isPurchased()) {
			mRatingView.setVisibility(View.GONE);
		} else {
			mRatingView.setVisibility(View.VISIBLE);
			getUserRateForCurrentLesson();
		}
	}
	
	/**
	 * Tapping a suggestion starts a new instance of this activity with only the Lesson extra. That
	 * instance takes the fallback path in onCreate, and its mType is null.
	 */
	private void setupSuggestedLessonView() {
		suggestView = new LessonSuggestView(this);
		suggestView.setCallback(new LessonSuggestView.LessonSuggestViewCallback() {
			
			@Override
			public void onLessonClick(Lesson lesson) {
				Intent intent = new Intent(LessonDetailsActivity.this, LessonDetailsActivity.class);
				intent.putExtra(INTENT_KEY_LESSON, (Parcelable) lesson);
				startActivity(intent);
			}

		});
		mSuggestView = suggestView;
		mContentLayout.addView(mSuggestView);
	}
	
	/**
	 * This category test chooses between the guru and tutor layouts everywhere in the class;
	 * askDownloadVideo repeats the same id comparison inline.
	 */
	private boolean isLessonFromBeATeacher() {
		return mLessonCellData.getCategoryId() == 9;
	}
	
	/**
	 * Fills every section from mLessonCellData. It runs once from onCreate and again after each
	 * user-data sync, so it must give the same result when called repeatedly on the same views.
	 */
	private void setupLessonDetails() {
		
		Lesson lesson = mLessonCellData.getLesson();

		if(!isLessonFromBeATeacher()){
			mTutorInfoView.setTutor(AppManager.getInstance(this).getLocalizedString(mLessonCellData.getCelebrityName()));
			mTutorInfoView.setTitle(AppManager.getInstance(this).getLocalizedString(lesson.getTitle()));
			mTutorInfoView.setLessonPrice(lesson.getPrice(), mLessonCellData.isPurchased(), mLessonCellData.isLimitedFree());
			mTutorInfoView.loadCelebrityImage(mLessonCellData.getCelebrityId());
			// Refreshes the course or package price on the tutor info section; see
			// updateCoursePrice.
			updateCoursePrice();

			// Setup badges
			
			List<BadgeProgress> badgeList = BadgeManager.getInstance(this).getBadgeWithProgressByCourseId(lesson.getCourseId());
			mTutorInfoView.displayBadges(badgeList);
		} else {
			mGuruInfoView.setGuru(AppManager.getInstance(this).getLocalizedString(mLessonCellData.getCelebrityName()));
			mGuruInfoView.setTitle(AppManager.getInstance(this).getLocalizedString(lesson.getTitle()));
			mGuruInfoView.loadCelebrityImage(mLessonCellData.getCelebrityId());
		}

		// Passes the stored progress to whichever info view exists.
		setProgressAccordingToType(mLessonCellData.getProgress());
		
		// Download state is decided in this order. If the lesson is not downloadable, it is
		// NOT_DOWNLOADABLE. If the file exists, it is DOWNLOADED. Otherwise it is DOWNLOADING when
		// a download is running, or NOT_DOWNLOADED when none is. For example, a downloadable
		// lesson with no file and an active download shows DOWNLOADING with the bar reset to 0
		// until the next progress broadcast.
		if (!isLessonFromBeATeacher()) {
			if (lesson.isDownloadable()) {
				LessonVideoView.Status status = LessonVideoView.Status.NOT_DOWNLOADABLE;
				if (AppManager.getInstance(this).isLessonVideoExists(lesson)) {
					status = LessonVideoView.Status.DOWNLOADED;
				} else {
					boolean isDownloading = AppManager.getInstance(this).isDownloadingLessonVideo(lesson);
					
					if (isDownloading) {
						status = LessonVideoView.Status.DOWNLOADING;
						mVideoView.setDownloadProgress(0);
					} else {
						status = LessonVideoView.Status.NOT_DOWNLOADED;
					}
				}
				mVideoView.setDownloadStatus(status);
				
			} else {
				mVideoView.setDownloadStatus(LessonVideoView.Status.NOT_DOWNLOADABLE);
			}
			
			mVideoView.loadVideoThumbImage(lesson.getLessonId());
			
		} else {
			// Same status steps as the tutor branch, applied to the guru video view's own Status
			// enum.
			if (lesson.isDownloadable()) {
				GuruLessonVideoView.Status status = GuruLessonVideoView.Status.NOT_DOWNLOADABLE;
				if (AppManager.getInstance(this).isLessonVideoExists(lesson)) {
					status = GuruLessonVideoView.Status.DOWNLOADED;
				} else {
					boolean isDownloading = AppManager.getInstance(this).isDownloadingLessonVideo(lesson);
					
					if (isDownloading) {
						status = GuruLessonVideoView.Status.DOWNLOADING;
						mGuruVideoView.setDownloadProgress(0);
					} else {
						status = GuruLessonVideoView.Status.NOT_DOWNLOADED;
					}
				}
				mGuruVideoView.setDownloadStatus(status);
				
			} else {
				mGuruVideoView.setDownloadStatus(GuruLessonVideoView.Status.NOT_DOWNLOADABLE);
			}
			
			mGuruVideoView.loadVideoThumbImage(lesson.getLessonId());
			
		}
		
		// The lesson introduction is localized and shown in the info section for both layouts.
		String intro = AppManager.getInstance(this).getLocalizedString(lesson.getIntroduction());
		mLessonInfoView.setLessonInfo(intro);
		
		// For package lists, the single-lesson buy button is hidden and the package price is shown
		// in its place.
		if (mType == LessonListFragment.Type.PACKAGE) {
			mTutorInfoView.hideLessonBuyButton();
			mTutorInfoView.showPackagePrice();
		}
	}
	
	/**
	 * For ordinary lists, the course button shows AppManager's computed course price and whether
	 * the course is bought. For packages, it compares counts: with 4 of 4 lessons purchased it
	 * shows 0 and bought; with 3 of 4 it shows the package's actual price as not bought.
	 */
	private void updateCoursePrice() {
		if (mType != LessonListFragment.Type.PACKAGE) {
			int courseId = mLessonCellData.getLesson().getCourseId();
			boolean purchased = AppManager.getInstance(this).isCoursePurchased(courseId);
			int price = AppManager.getInstance(this).calculateCoursePrice(courseId);
			mTutorInfoView.setCoursePrice(price, purchased);
		} else {
			if (mPackage.getLessons().size() == mPackage.getLessonsPurchased().size()) {
				mTutorInfoView.setCoursePrice(0.0, true);
			} else {
				mTutorInfoView.setCoursePrice(mPackage.getActualPrice(), false);
			}
		}
	}
	
	//MessageReceiver for LessonDetailActivity to receive broadcasts to notify UI to updating information
	private class MessageReceiver extends BroadcastReceiver {
		/**
		 * Matches the action name case-insensitively and reads the extras each sender uses:
		 * success, error, dataObject and the numbered dataObject keys. Each branch calls one
		 * handler on the activity, so all UI updates happen here, on the main thread where local
		 * broadcasts are delivered.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			if (action.equalsIgnoreCase("com.dallario.show.muse.BROADCAST_MSG_USER_DATA_DID_SYNC")) {
				onUserDataSync();
			} else if (action.equalsIgnoreCase("com.dallario.show.muse.BROADCAST_MSG_LESSON_STUDENT_DID_FETCH")) {
				boolean success = intent.getBooleanExtra("success", false);
				List<User> studentList = intent.getParcelableArrayListExtra("dataObject");
				onLessonStudentsFetch(success, studentList);
			} else if (action.equalsIgnoreCase("com.dallario.show.muse.BROADCAST_MSG_LESSON_SUGGEST_DID_FETCH")) {
				boolean success = intent.getBooleanExtra("success", false);
				List<Lesson> lessonList = intent.getParcelableArrayListExtra("dataObject");
				onSuggestedLessonsFetch(success, lessonList);
			} else if (action.equalsIgnoreCase("com.dallario.show.muse.BROADCAST_MSG_LESSON_PROGRESS_DID_UPDATE")) {
				LessonProgress progress = intent.getParcelableExtra("dataObject");
				onLessonProgressUpdate(progress);
			} else if (action.equalsIgnoreCase("com.dallario.show.muse.BROADCAST_MSG_LESSON_VIDEO_DOWNLOAD_PROGRESS_DID_UPDATE")) {
				// Download broadcasts carry a lesson id under ProgressObject, read as a
				// Serializable and unboxed. The id is compared with this screen's lesson so that
				// progress for other lessons does not move this bar.
				int lessonId = (Integer) intent.getSerializableExtra("ProgressObject");
				if (lessonId == mLessonCellData.getLesson().getLessonId()) {
					int progress = intent.getIntExtra("dataObject", 0);
					onDownloadProgressUpdate(progress);
				}
			} else if (action.equalsIgnoreCase("com.dallario.show.muse.BROADCAST_MSG_LESSON_VIDEO_DID_DOWNLOAD")) {
				int lessonId = (Integer) intent.getSerializableExtra("ProgressObject");
				if (lessonId == mLessonCellData.getLesson().getLessonId()) {
					boolean success = intent.getBooleanExtra("success", false);
					onVideoDownlaodComplete(success);
				}
			} else if (action.equalsIgnoreCase("com.dallario.show.muse.BROADCAST_MSG_PURCHASE_LESSON_DID_COMPLETE")) {
				boolean success = intent.getBooleanExtra("success", false);
				ApiError error = intent.getParcelableExtra("error");
				onPurchaseLessonCompleted(success, error);
				Log.v(DEBUG_TAG, "PURCHASE_LESSON_DID_COMPLETE##");
			} else if (action.equalsIgnoreCase("com.dallario.show.muse.BROADCAST_MSG_PURCHASE_COURSE_DID_COMPLETE")) {
				boolean success = intent.getBooleanExtra("success", false);
				ApiError error = intent.getParcelableExtra("error");
				// The course id is passed on so onPurchaseCourseCompleted can ignore results for
				// other courses.
				int courseId = intent.getIntExtra("dataObject", 0);
				onPurchaseCourseCompleted(success, error, courseId);
			} else if (action.equalsIgnoreCase("com.dallario.show.muse.BROADCAST_MSG_PURCHASE_PACKAGE_DID_COMPLETE")){
                boolean success = intent.getBooleanExtra("success", false);
                ApiError error = intent.getParcelableExtra("error");
                // The package id is compared with mPackage's id in onPurchasePackageCompleted.
                int packageId = intent.getIntExtra("dataObject", 0);
                onPurchasePackageCompleted(success, error, packageId);
            }else if (action.equalsIgnoreCase("com.dallario.show.muse.BROADCAST_MSG_BADGE_DID_AWARD")) {
				onNewBadgesAward();
			} else if (action.equalsIgnoreCase("com.dallario.show.muse.BROADCAST_MSG_BADGE_DID_UPDATE")) {
				updateBadges();
			} else if (action.equalsIgnoreCase("com.dallario.show.muse.LESSON_RATE_DID_COMPLETE")) {
				onRateUpdated();
			} else if (action.equalsIgnoreCase("com.dallario.show.muse.BROADCAST_MSG_USER_RATE_DID_FETCH")) {
				boolean success = intent.getBooleanExtra("success", false);
				int userRate = intent.getIntExtra("dataObject", 0);
				onUserRateFetch(success, userRate);
			} else if (action.equalsIgnoreCase("com.dallario.show.muse.BROADCAST_MSG_EFFECTIVE_VIEW_DID_FETCH")) {
				boolean success = intent.getBooleanExtra("success", false);
				int viewCount = intent.getIntExtra("dataObject", 0);
				int bonus = intent.getIntExtra("dataObjectThird", 0);
				boolean final_bool = intent.getBooleanExtra("dataObjectFifth", false);
				ArrayList<Integer> bonusArray = intent.getIntegerArrayListExtra("dataObjectSecond");
				ArrayList<Integer> bonustAmounts = intent.getIntegerArrayListExtra("dataObjectForth");
				onEffectiveViewCountReceived(success, viewCount, bonusArray, bonus, bonustAmounts, final_bool);
			}
		}
	}
	
	/**
	 * Rebuilds the cell data from the same Lesson so that purchase and progress state from the
	 * sync replace the local copy, then refills every section.
	 */
	private void onUserDataSync() {
		mLessonCellData = AppManager.getInstance(this).getLessonCellDataByLesson(mLessonCellData.getLesson());
		setupLessonDetails();
	}
	
	/**
	 * A limited-free lesson counts as costing 0 when compared with the course price. Lessons with
	 * a non-zero listed price outside category 9 get a confirmation dialog; free and guru lessons
	 * are bought straight away. Example: price 30, course price 20, not limited free gives
	 * lessonPrice 30, and 20 < 30 selects the expensive-lesson warning. The same lesson when
	 * limited free still gets a dialog, but 20 < 0 is false, so the normal wording is used.
	 */
	private void startPurchaseLessonInteractions() {
		int lessonPrice = 0;
		
		if (mLessonCellData.isLimitedFree()) {
			lessonPrice = 0;
		} else {
			lessonPrice = mLessonCellData.getLesson().getPrice();
		}
		
		int coursePrice = AppManager.getInstance(this).calculateCoursePrice(mLessonCellData.getLesson().getCourseId());
		
		if (mLessonCellData.getLesson().getPrice() != 0 && !isLessonFromBeATeacher()) {
			askPurchaseLesson(coursePrice < lessonPrice);
		} else {
			confirmPurchaseLesson();
		}
	}
	/**
	 * Builds the message from the localized title and a price string such as "30 " plus the unit
	 * text, using 0 for limited-free lessons. Only the positive button goes on to
	 * confirmPurchaseLesson.
	 */
	private void askPurchaseLesson(boolean expensiveThanCourse) {
		
		Lesson lesson = mLessonCellData.getLesson();
		getString(R.string.LESSON_TITLE);
		String unit = getString(R.string.LESSON_PRICE_UNIT);
		String price = String.format("%d %s", mLessonCellData.isLimitedFree() ? 0 : lesson.getPrice(), unit);
		
		String formatString = getString(R.string.LESSON_CONFIRM_BUY);
		if (expensiveThanCourse) {
			formatString = getString(R.string.LESSON_CONFIRM_BUY_EXPENSIVE_LESSON);
		}
		String message = String.format(formatString, AppManager.getInstance(this).getLocalizedString(lesson.getTitle()), price);
		
		String positiveString = getString(R.string.COMMON_CONFIRM);
		String negativeString = getString(R.string.COMMON_CANCEL);
		
		DialogUtils.showDialog(this, null, message, positiveString, negativeString, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == DialogInterface.BUTTON_POSITIVE) {
					confirmPurchaseLesson();
				}
			}
		});
	}
	
	/**
	 * Starts the purchase and shows a progress dialog that onPurchaseLessonCompleted hides. The
	 * rating section is shown right away and hidden again if the result is a failure.
	 */
	private void confirmPurchaseLesson() {
		DialogUtils.showProgressDialog(this, null);
		AppManager.getInstance(this).purchaseLesson(mLessonCellData.getLesson().getLessonId(), mLessonCellData.isLimitedFreeIntValue());
		mRatingView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Hides the progress dialog and refreshes the course price first. This handler is not filtered
	 * by lesson id, so any lesson purchase broadcast received while the screen exists is handled
	 * here.
	 */
	private void onPurchaseLessonCompleted(boolean success, ApiError error) {
		DialogUtils.hideProgressDialog();
		
		if (!isLessonFromBeATeacher()) {
			updateCoursePrice();
		}
		
		if (!success) {
			// Error 5001 appends LESSON_PURCHASE_COIN to the server message and offers the shop.
			// Confirming starts ContentActivity with INTENT_KEY_GO_SHOP and
			// FLAG_ACTIVITY_CLEAR_TOP, then finishes this screen.
			if (error != null && error.getCode() == 5001) {
				String message = (error != null) ? error.getMessage() : getString(R.string.COMMON_UNKNOWN_ERROR);
				message += ", " + getString(R.string.LESSON_PURCHASE_COIN);
				String positiveText = getString(R.string.COMMON_CONFIRM);
				String negativeText = getString(R.string.COMMON_CANCEL);
				
				DialogUtils.showDialog(this, null, message, positiveText, negativeText, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == DialogInterface.BUTTON_POSITIVE) {
							Intent intent = new Intent(LessonDetailsActivity.this, ContentActivity.class);
							intent.putExtra(INTENT_KEY_GO_SHOP, true);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
							finish();
						}
					}
				});
				if (mLessonCellData.isPurchased()) {
					mRatingView.setVisibility(View.VISIBLE);
				}
			} else {
				getString(R.string.LESSON_TITLE);
				String format = getString(R.string.LESSON_PURCHASE_FAIL);
				String detail = (error != null) ? error.getMessage() : getString(R.string.COMMON_UNKNOWN_ERROR);
				String message = String.format(format, detail);
				String positiveText = getString(R.string.COMMON_CONFIRM);
                // Error 15001 marks the lesson purchased locally and updates the buy button and
                // progress, but the failure dialog is still shown. Error 6001 replaces the detail
                // text with LESSON_NEED_UPDATE before formatting.
                if (error != null && error.getCode() == 15001){
					mLessonCellData.setPurchased(true);
					if (!isLessonFromBeATeacher()) {
						mTutorInfoView.onPurchaseLessonComplete();
					}
					setProgressAccordingToType(mLessonCellData.getProgress());
				}else if(error != null && error.getCode() == 6001){
                    detail = this.getResources().getString(R.string.LESSON_NEED_UPDATE);
                    message = String.format(format,detail);
                }

				DialogUtils.showConfirmDialog(this, null, message, positiveText, null);
			}

			// Every failure branch ends with the rating section hidden, undoing the early show in
			// confirmPurchaseLesson.
			mRatingView.setVisibility(View.GONE);
		} else {
			// On success the lesson is marked purchased locally without waiting for a sync.
			// Non-guru lessons get a success dialog whose text depends on whether the listed price
			// is 0. Guru lessons go straight to playVideo, which now passes its purchase check.
			mLessonCellData.setPurchased(true);
			setProgressAccordingToType(mLessonCellData.getProgress());
			mRatingView.setVisibility(View.VISIBLE);
			if(!isLessonFromBeATeacher()) {
				getResources().getString(R.string.LESSON_TITLE);
				String message;

				if(mLessonCellData.getLesson().getPrice() == 0) {
					message = getResources().getString(R.string.LESSON_TRANSACTION_SUCCESS_FREE);
				} else {
					message = getResources().getString(R.string.LESSON_TRANSACTION_SUCCESS);
				}
                
				String confirm = getString(R.string.COMMON_CONFIRM);
				DialogUtils.showConfirmDialog(this, null, message, confirm, null);
				mTutorInfoView.onPurchaseLessonComplete();
			} else {
				playVideo();
			}
		}
	}
	
	/**
	 * Sends the progress to whichever info view this lesson's layout created.
	 */
	private void setProgressAccordingToType(int progress) {
		if (!isLessonFromBeATeacher()) {
			mTutorInfoView.setProgress(progress);
		} else {
			mGuruInfoView.setProgress(progress);
		}

	}
	
	/**
	 * Asks before buying the whole course at AppManager's computed price, for example "120 " plus
	 * the unit text. Only the positive button goes on to confirmPurchaseCourse.
	 */
	private void askPurchaseCourse() {
		Course course = AppManager.getInstance(this).getCourseById(mLessonCellData.getLesson().getCourseId());
		getString(R.string.COURSE_TITLE);
		String unit = getString(R.string.LESSON_PRICE_UNIT);

			int price = AppManager.getInstance(this).calculateCoursePrice(course.getId());
			String totalPrice = String.format("%d %s", price, unit);
			String courseTitle = AppManager.getInstance(this).getLocalizedString(course.getTitle());
			String message = getString(R.string.COURSE_CONFIRM_BUY, courseTitle, totalPrice);
			
			String positiveString = getString(R.string.COMMON_YES);
			String negativeString = getString(R.string.COMMON_NO);
			
			DialogUtils.showDialog(this, null, message, positiveString, negativeString, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == DialogInterface.BUTTON_POSITIVE) {
						confirmPurchaseCourse();
					}
				}
			});

	}
    /**
     * Uses the package's actual price, the same figure updateCoursePrice shows on the course
     * button for unbought packages.
     */
    private void askPurchasePackage() {
        AppManager.getInstance(this).getLocalizedString(mPackage.getTitle());
        String unit = getString(R.string.LESSON_PRICE_UNIT);
        int price = mPackage.getActualPrice();
        String totalPrice = String.format("%d %s", price, unit);
        String message = getString(R.string.PACKAGE_CONFIRM_BUY, AppManager.getInstance(this).getLocalizedString(mPackage.getTitle()), totalPrice);

        String positiveString = getString(R.string.COMMON_YES);
        String negativeString = getString(R.string.COMMON_NO);

        DialogUtils.showDialog(this, null, message, positiveString, negativeString, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    confirmPurchasePackage();
                }
            }
        });
    }
	
	/**
	 * Confirms before leaving for the e-shop screen.
	 */
	private void askVisitEShop() {
		String title = getResources().getString(R.string.APP_NAME);
		String message = getResources().getString(R.string.LESSON_VISIT_ESHOP_ALERT);
		String positiveText = getString(R.string.COMMON_YES);
		String negativeText = getString(R.string.COMMON_NO);
    
		DialogUtils.showDialog(this, title, message, positiveText, negativeText, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == DialogInterface.BUTTON_POSITIVE) {
					visitEShop();
				}
			}
		});
	}
	
	/**
	 * Passes the cell data under the same key this activity reads, with the forward slide
	 * transition.
	 */
	private void visitEShop() {
		Intent intent = new Intent(LessonDetailsActivity.this, LessonEshopActivity.class);
		intent.putExtra(LessonDetailsActivity.INTENT_KEY_CELL_DATA, (Parcelable) mLessonCellData);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
	}
	
	/**
	 * Starts the course purchase behind a progress dialog; the result arrives as
	 * BROADCAST_MSG_PURCHASE_COURSE_DID_COMPLETE.
	 */
	private void confirmPurchaseCourse() {
		DialogUtils.showProgressDialog(this, null);
		AppManager.getInstance(this).purchaseCourse(mLessonCellData.getLesson().getCourseId());
		mRatingView.setVisibility(View.VISIBLE);
	}
	/**
	 * Starts the package purchase behind a progress dialog; the result arrives as
	 * BROADCAST_MSG_PURCHASE_PACKAGE_DID_COMPLETE.
	 */
	private void confirmPurchasePackage() {
		DialogUtils.showProgressDialog(this, null);
		AppManager.getInstance(this).purchasePackage(mPackage.getId());
		mRatingView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * The progress dialog is hidden for any course result, but dialogs and views change only when
	 * the course id matches this lesson's course. The 5001 branch offers the shop, the same way as
	 * for single lessons.
	 */
	private void onPurchaseCourseCompleted(boolean success, ApiError error, int courseId) {
		DialogUtils.hideProgressDialog();
		
		if (courseId == mLessonCellData.getLesson().getCourseId()) {
			if (!success) {
				getString(R.string.LESSON_TITLE);
                
                if (error != null && error.getCode() == 5001) {
				String message = (error != null) ? error.getMessage() : getString(R.string.COMMON_UNKNOWN_ERROR);
				message += ", " + getString(R.string.LESSON_PURCHASE_COIN);
				String positiveText = getString(R.string.COMMON_CONFIRM);
				String negativeText = getString(R.string.COMMON_CANCEL);
				
				DialogUtils.showDialog(this, null, message, positiveText, negativeText, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == DialogInterface.BUTTON_POSITIVE) {
							Intent intent = new Intent(LessonDetailsActivity.this, ContentActivity.class);
							intent.putExtra(INTENT_KEY_GO_SHOP, true);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
							finish();
						}
					}
				});
				} else {
					String format = getString(R.string.LESSON_PURCHASE_FAIL);
					String detail = (error != null) ? error.getMessage() : getString(R.string.COMMON_UNKNOWN_ERROR);
					String message = String.format(format, detail);
					String positiveText = getString(R.string.COMMON_CONFIRM);

					DialogUtils.showConfirmDialog(this, null, message, positiveText, null);
				}

				mRatingView.setVisibility(View.GONE);
			} else {
				// Recomputes the course price after purchase to choose the free or paid success
				// text, then marks this lesson purchased and shows the course as bought at 0.
				getString(R.string.COURSE_TITLE);
				String message;
				String coursePrice = AppManager.getInstance(this).calculateCoursePrice(courseId) == 0 ? getString(R.string.LESSON_TRANSACTION_SUCCESS_FREE) : getString(R.string.LESSON_TRANSACTION_SUCCESS);
				message = coursePrice;
				String confirm = getString(R.string.COMMON_CONFIRM);
				DialogUtils.showConfirmDialog(this, null, message, confirm, null);
				
				mLessonCellData.setPurchased(true);
				setProgressAccordingToType(mLessonCellData.getProgress());
				mTutorInfoView.onPurchaseLessonComplete();
				mTutorInfoView.setCoursePrice(0.0, true);
				mRatingView.setVisibility(View.VISIBLE);
			}
		}
	}

    /**
     * Hides the progress dialog, then acts only when the id matches mPackage. The localized
     * package title is resolved before branching so every dialog can use it as its title.
     */
    private void onPurchasePackageCompleted(boolean success, ApiError error, int packageId){
        DialogUtils.hideProgressDialog();

        if(packageId == mPackage.getId()){
            String title = AppManager.getInstance(this).getLocalizedString(mPackage.getTitle());

            if (!success){
                if (error != null && error.getCode() == 5001) {
                    String message = (error != null) ? error.getMessage() : getString(R.string.COMMON_UNKNOWN_ERROR);
                    message += ", " + getString(R.string.LESSON_PURCHASE_COIN);
                    String positiveText = getString(R.string.COMMON_CONFIRM);
                    String negativeText = getString(R.string.COMMON_CANCEL);

                    DialogUtils.showDialog(this, title, message, positiveText, negativeText, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                Intent intent = new Intent(LessonDetailsActivity.this, ContentActivity.class);
                                intent.putExtra(INTENT_KEY_GO_SHOP, true);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                finish();
                            }
                        }
                    });
                } else {
                    String format = getString(R.string.LESSON_PURCHASE_FAIL);
                    String detail = (error != null) ? error.getMessage() : getString(R.string.COMMON_UNKNOWN_ERROR);
                    String message = String.format(format, detail);
                    String positiveText = getString(R.string.COMMON_CONFIRM);

                    DialogUtils.showConfirmDialog(this, title, message, positiveText, null);
                }
                mRatingView.setVisibility(View.GONE);
            } else {
                String message = getString(R.string.LESSON_TRANSACTION_SUCCESS);
                String confirm = getString(R.string.COMMON_CONFIRM);
                DialogUtils.showConfirmDialog(this, title, message, confirm, null);

                mLessonCellData.setPurchased(true);
                setProgressAccordingToType(mLessonCellData.getProgress());
                mTutorInfoView.onPurchaseLessonComplete();
                mTutorInfoView.setCoursePrice(0.0, true);
                mRatingView.setVisibility(View.VISIBLE);
            }
        }
    }

	/**
	 * Clears the play highlight first, because ACTION_UP already cleared it on touch but a
	 * purchase result can also call this method. Lessons that are not yet owned go into the
	 * purchase flow; owned ones open LessonVideoActivity with the Lesson extra.
	 */
	private void playVideo() {
		if (isLessonFromBeATeacher()) {
			mGuruVideoView.setPlayHighlighted(false);
		} else {
			mVideoView.setPlayHighlighted(false);
		}
		if (!mLessonCellData.isPurchased()) {
			startPurchaseLessonInteractions();
		} else {
			Intent intent = new Intent(LessonDetailsActivity.this,
					LessonVideoActivity.class);
			intent.putExtra(INTENT_KEY_LESSON, (Parcelable) mLessonCellData.getLesson());
			startActivity(intent);
		}
	}
	
	/**
	 * Purchased lessons and category 9 lessons may download after the user confirms the file size,
	 * which Formatter turns from bytes into a readable string. Other lessons are sent into the
	 * purchase flow instead.
	 */
	private void askDownloadVideo() {
		if (mLessonCellData.isPurchased() || mLessonCellData.getCategoryId() == 9) {
			Lesson lesson = mLessonCellData.getLesson();
			String fileSize = Formatter.formatFileSize(this, lesson.getVideoFileSize());
			String format = getString(R.string.LESSON_CONFIRM_DOWNLOAD);
			String message = String.format(format, fileSize);
			String positiveString = getString(R.string.COMMON_YES);
			String negativeString = getString(R.string.COMMON_NO);
			
			DialogUtils.showDialog(this, null, message, positiveString, negativeString, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == DialogInterface.BUTTON_POSITIVE) {
						downloadVideo();
					}
				}
			});
		} else {
			startPurchaseLessonInteractions();
		}
	}
	
	/**
	 * On a true return, the view switches to DOWNLOADING with the bar at 0, and progress
	 * broadcasts move it from there. A false return is reported with the not-enough-space toast.
	 */
	private void downloadVideo() {
		boolean isDownloading = AppManager.getInstance(this).downloadLessonVideo(mLessonCellData.getLesson());
		
		if (isDownloading) {
			if (isLessonFromBeATeacher()) {
				mGuruVideoView.setDownloadStatus(GuruLessonVideoView.Status.DOWNLOADING);
				mGuruVideoView.setDownloadProgress(0);
			} else {
				mVideoView.setDownloadStatus(LessonVideoView.Status.DOWNLOADING);
				mVideoView.setDownloadProgress(0);
			}
		} else {
			DialogUtils.showToastMessage(this, R.string.COMMON_NOT_ENOUGH_SPACE, Toast.LENGTH_SHORT, Gravity.CENTER);
		}
	}
	
	/**
	 * Each progress broadcast also sets DOWNLOADING, so the view moves into downloading state
	 * whatever it showed before.
	 */
	private void onDownloadProgressUpdate(int progress) {
		if (isLessonFromBeATeacher()) {
			mGuruVideoView.setDownloadStatus(GuruLessonVideoView.Status.DOWNLOADING);
			mGuruVideoView.setDownloadProgress(progress);
		} else {
			mVideoView.setDownloadStatus(LessonVideoView.Status.DOWNLOADING);
			mVideoView.setDownloadProgress(progress);
		}
	}
	
	/**
	 * A failed download returns the button to NOT_DOWNLOADED so the user can start it again, and
	 * shows a toast.
	 */
	private void onVideoDownlaodComplete(boolean success) {
		if (success) {
			if (isLessonFromBeATeacher()) {
				mGuruVideoView.setDownloadStatus(GuruLessonVideoView.Status.DOWNLOADED);
			} else {
				mVideoView.setDownloadStatus(LessonVideoView.Status.DOWNLOADED);
			}
		} else {
			if (isLessonFromBeATeacher()) {
				mGuruVideoView.setDownloadStatus(GuruLessonVideoView.Status.NOT_DOWNLOADED);
			} else {
				mVideoView.setDownloadStatus(LessonVideoView.Status.NOT_DOWNLOADED);
			}
			
			DialogUtils.showToastMessage(this, R.string.LESSON_VIDEO_DOWNLOAD_FAIL, Toast.LENGTH_SHORT, Gravity.CENTER);
		}
	}
	
	/**
	 * Asks for up to 15 students of this lesson; the list comes back through
	 * BROADCAST_MSG_LESSON_STUDENT_DID_FETCH.
	 */
	private void getLessonStudents() {
		AppManager.getInstance(this).getLessonStudentFromServerWithLimit(mLessonCellData.getLesson().getLessonId(), 15);
	}
	
	private void onLessonStudentsFetch(boolean success, List<User> studentList) {
		mStudentsView.displayStudents(studentList);
	}
	
	/**
	 * Asks for up to 10 suggested lessons; they come back through
	 * BROADCAST_MSG_LESSON_SUGGEST_DID_FETCH.
	 */
	private void getSuggestedLessons() {
		AppManager.getInstance(this).getSuggestedLessonFromServerWithLimit(mLessonCellData.getLesson().getLessonId(), 10);
	}
	
	/**
	 * Uploads the star count currently selected in the rating view. The result is reported by
	 * LESSON_RATE_DID_COMPLETE and shown as a toast in onRateUpdated.
	 */
	private void updateUserRate(LessonRatingView ratingView) {
		AppManager.getInstance(this).uploadLessonRate(mLessonCellData.getLesson().getLessonId(), ratingView.calculateStars());
	}
	
	private void getUserRateForCurrentLesson() {
		AppManager.getInstance(this).getUserRateForALessonFromServer(mLessonCellData.getLesson().getLessonId());
	}
	
	private void onSuggestedLessonsFetch(boolean success, List<Lesson> lessonList) {
		mSuggestView.displaySuggestedLessons(lessonList, this);
	}
	
	private void onUserRateFetch(boolean success, int userRate) {
		mRatingView.setRating(userRate);
	}
	
	private void onRateUpdated() {
		DialogUtils.showToastMessage(this, R.string.LESSON_RATE_UPDATED, Toast.LENGTH_SHORT, Gravity.CENTER);
	}
	
	/**
	 * Stores the new progress in the cell data as well, so later refreshes such as purchase
	 * results reuse it. A null payload is ignored.
	 */
	private void onLessonProgressUpdate(LessonProgress progress) {
		if(progress != null) {
			mLessonCellData.setProgress(progress.getProgress());
			setProgressAccordingToType(progress.getProgress());
		}
	}
	
	/**
	 * Refreshes the course's badge row, then shows a popup for the first badge in that list. The
	 * list must therefore hold at least one entry when this broadcast arrives.
	 */
	private void onNewBadgesAward() {
		List<BadgeProgress> list = BadgeManager.getInstance(this).getBadgeWithProgressByCourseId(mLessonCellData.getLesson().getCourseId());
		mTutorInfoView.displayBadges(list);
		
		BadgeManager.getInstance(this).showBadgePopup(this, list.get(0), 1);
	}
	
	private void updateBadges() {
		List<BadgeProgress> list = BadgeManager.getInstance(this).getBadgeWithProgressByCourseId(mLessonCellData.getLesson().getCourseId());
		mTutorInfoView.displayBadges(list);
	}
	
	private void shareLessonOnFacebook() {
	}
	
	private void shareLessonOnWeibo() {
	}
	
	private void showAssignment() {
	}
	
	/**
	 * Applies only to successful results for category 9 lessons. When the final flag is set, the
	 * view gets the bonus value alone. Otherwise it gets the bonus, the view count and the first
	 * list to show progress toward the next bonus.
	 */
	private void onEffectiveViewCountReceived(boolean success, int viewCount, ArrayList<Integer> bonusArray, int bonus, ArrayList<Integer> bonusAmounts, boolean final_bool) {
		
		if (success && isLessonFromBeATeacher()) {
			mGuruVideoView.setEffectiveCountTextView(viewCount);
			if (final_bool == true) {
				mGuruVideoView.setBonusFinal(bonus);
			} else {
			mGuruVideoView.setBonusStatus(bonus, viewCount, bonusArray);	
			}
		}
	}

	/**
	 * The hardware menu key toggles the suggestion section's expanded state, and the event is
	 * consumed. Other keys keep the default handling.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_MENU) {
			mSuggestView.toggleExpand();
			return true;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}

}
