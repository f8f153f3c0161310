/*
 * Shows a scrollable list of lessons whose source is chosen by the list Type passed in the
 * fragment arguments, with MoPub native ads mixed into the rows and a search bar above them.
 * Content refresh is a round trip: updateContentsFromServer asks AppManager for celebrity and
 * lesson updates and raises busy flags, then local broadcasts handled by MessageReceiver clear
 * those flags and reload the list. loadLessons does nothing while any update or user-data sync is
 * running; otherwise it rebuilds the rows in an AsyncTask. Purchases follow the same pattern: a
 * row's buy button leads to a confirm dialog and an AppManager request, and the result comes back
 * as a broadcast handled by onPurchaseLessonCompleted. The receiver is registered in onCreateView
 * and unregistered in onDestroyView, so broadcasts are only handled while the view exists.
 */
package com.dallario.show.muse.lesson;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.beyondz.android.library.BZUtils;
import com.dallario.show.muse.ContentActivity;
import com.dallario.show.muse.MyApplication;
import com.dallario.show.muse.R;
import com.dallario.show.muse.analytics.AnalyticsManager;
import com.dallario.show.muse.celebrity.Celebrity;
import com.dallario.show.muse.celebrity.CelebrityDetailsActivity;
import com.dallario.show.muse.database.DataManager;
import com.dallario.show.muse.main.AppManager;
import com.dallario.show.muse.main.JSONParser;
import com.dallario.show.muse.network.ApiError;
import com.dallario.show.muse.utils.DialogUtils;
import com.dallario.show.muse.utils.SearchBar;
import com.google.android.gms.analytics.Tracker;
import com.mopub.mobileads.MoPubConversionTracker;
import com.mopub.nativeads.MoPubAdAdapter;
import com.mopub.nativeads.MoPubNativeAdRenderer;
import com.mopub.nativeads.RequestParameters;
import com.mopub.nativeads.ViewBinder;
import com.tendcloud.tenddata.TCAgent;

import java.util.List;

/**
 * Acts as the row listener (thumbnail, celebrity icon and buy taps), the ListView click listener,
 * and the adapter listener that reports search filtering results.
 */
public class LessonListFragment extends Fragment implements LessonRow.LessonRowListener, AdapterView.OnItemClickListener, LessonRowAdapter.LessonRowAdapterListener 
{
	private static final String DEBUG_TAG = LessonListFragment.class.getSimpleName();
	/**
	 * The type picks the loader used in loadLessons, the ad row layout in setMopubLayout and the
	 * no-result hint, and only TOBETEACHER gets the list header.
	 */
	public static enum Type { UNDEFINED, MORE_LESSONS, MY_LESSONS, CELEBRITY ,TOBETEACHER, PACKAGE};
	/**
	 * Static, so it is shared by every instance: a clicked list position is saved here, restored
	 * with setSelection after the next reload and then reset to 0.
	 */
	private static int currentPosition = 0;

	public static final String SEARCH_PREFIX_LESSON 	= "Lesson: ";
	public static final String SEARCH_PREFIX_COURSE	= "Course: ";
	public static final String SEARCH_PREFIX_CATEGORY	= "Category: ";

	public static final String SCREEN_NAME = "LessonListScreen";

	private LessonRowAdapter mListAdapter;
	private Tracker mTracker;
	private ListView mListView;
	private ProgressBar mLoadingIndicator;
	/**
	 * Holds the most recently started load; loadLessons cancels it before starting another.
	 */
	private AsyncTask<Void, Void, List<LessonCellData>> mCurrentLoadingTask;
	private SwipeRefreshLayout mSwipeRefreshLayout;
	private View mLessonListHeader;
	private SearchBar mSearchBar;
	private boolean mIsSearching;
	private String mKeyword;
	private TextView mSearchResultHint;

	private MessageReceiver mMessageReceiver;
	private IntentFilter mMessageFilter;

	private Type mListType;

	/**
	 * Each flag is true from the update request until its completion broadcast arrives; while
	 * either one is true, loadLessons returns without loading.
	 */
	private boolean mIsGettingCelebrityData;
	private boolean mIsGettingLessonData;
	/**
	 * Overwritten by each update callback, so it reflects whichever of the two results arrived
	 * last.
	 */
	private boolean mIsGetContentError;

	public static final String KEY_LESSON_LIST = "LESSON_LIST";
	public static final String KEY_PACKAGE = "PACKAGE";
	public static final String KEY_TO_BE_TEACHER = "TOBETEACHER";
	/**
	 * Set only from a successful package-data broadcast while the list type is PACKAGE, and passed
	 * on to the lesson details screen.
	 */
	private Package mPackage;
	private MoPubAdAdapter mMoPubAdAdapter;
	private RequestParameters mRequestParameters;
	/**
	 * The row that a click, thumbnail tap or buy tap refers to; the purchase confirm and result
	 * handlers read it, and choosing No in the confirm dialog clears it.
	 */
	private LessonCellData mSelectedCellData;

	private Celebrity mSelectedCelebrity;

	public static final String INTENT_KEY_CELEBRITY_ID = "intentCelebrityId";
	public static final String INTENT_KEY_TYPE = "intentType";
	public static final String INTENT_KEY_INT_VALUE = "intentIntValue";

	/**
	 * True between onStart and onStop; purchase result dialogs are shown only while it is true.
	 */
	private boolean mVisible;

	@Override public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		Log.d(DEBUG_TAG, "onAttach");
	}

	@Override public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Log.d(DEBUG_TAG, "onCreate");

		MyApplication application = (MyApplication) getActivity().getApplication();
		mTracker = application.getDefaultTracker();

		// The arguments bundle must be present and must carry the type; Bundle.getInt gives 0 when
		// the int key is missing.
		mListType = (Type) this.getArguments().getSerializable(INTENT_KEY_TYPE);
		mIntentIntValue = this.getArguments().getInt(INTENT_KEY_INT_VALUE);
		if (mListType == Type.CELEBRITY)
		{
			int celebrityId = this.getArguments().getInt(INTENT_KEY_CELEBRITY_ID);
			// Looked up once here; the CELEBRITY branch of loadLessons reads its id.
			mSelectedCelebrity = DataManager.getInstance(getActivity()).getCelebrityById(celebrityId);
		}

		mIsGettingCelebrityData = false;
		mIsGettingLessonData = false;
		mIsGetContentError = false;
		mIsSearching = false;

		// The filter is only built here and is registered in onCreateView.
		mMessageReceiver = new MessageReceiver();
		mMessageFilter = new IntentFilter();
		mMessageFilter.addAction("com.dallario.show.muse.BROADCAST_MSG_USER_DATA_DID_SYNC");
		mMessageFilter.addAction("com.dallario.show.muse.BROADCAST_MSG_CELEBRITY_DID_UPDATE");
		mMessageFilter.addAction("com.dallario.show.muse.BROADCAST_MSG_LESSON_DID_UPDATE");
		mMessageFilter.addAction("com.dallario.show.muse.BROADCAST_MSG_LESSON_PROGRESS_DID_UPDATE");
		mMessageFilter.addAction("com.dallario.show.muse.BROADCAST_MSG_PURCHASE_LESSON_DID_COMPLETE");
		mMessageFilter.addAction("com.dallario.show.muse.BROADCAST_MSG_PURCHASE_COURSE_DID_COMPLETE");
		mMessageFilter.addAction("com.dallario.show.muse.BROADCAST_MSG_APP_WILL_GET_UPDATE");
		mMessageFilter.addAction("com.dallario.show.muse.BROADCAST_MSG_PACKAGE_DATA_RECEIVED");
	}

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		Log.d(DEBUG_TAG, "onCreateView");
		View v = inflater.inflate(R.layout.fragment_lesson_list, container, false);

		mSearchResultHint = (TextView) v.findViewById(R.id.lesson_list_no_search_result_hint);
		
		mListView = (ListView) v.findViewById(R.id.lesson_list_view);

		mSearchBar = (SearchBar) v.findViewById(R.id.lesson_list_search_bar);

		mSwipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.pullToShowBar);
		mSwipeRefreshLayout.setColorSchemeResources(R.color.showmuse_blue);
		// The header view is built for every type but attached only for TOBETEACHER.
		LessonListHeaderView lessonHeaderView = new LessonListHeaderView(getActivity());
		mLessonListHeader = lessonHeaderView.setupView();

		//to-be-teacher view
		if (mListType == Type.TOBETEACHER) {
			// Added before setMopubLayout sets the adapter, as older ListView versions require;
			// not selectable, so taps on it never reach onItemClick. It adds one to
			// getHeaderViewsCount, which onLessonThumbnailClicked uses.
			mListView.addHeaderView(mLessonListHeader, null, false);
		}

		mListView.setOnItemClickListener(this);
		//scroll listener
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			// Scroll state kept between onScroll calls; it is updated only when the first visible
			// row changes.
			private boolean mIsScrollingUp;
			private int previousFirstVisibleItem=0;
			private long previousEventTime=0;
			private double speed=0;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				// Closes the soft keyboard as soon as the user drags or flings the list, but only
				// when the adapter holds a search bar.
				if( (scrollState==SCROLL_STATE_FLING || scrollState==SCROLL_STATE_TOUCH_SCROLL) && (mListAdapter.getSearchBar()!=null) ) {
					EditText et= mListAdapter.getSearchBar().getEditText();
					InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(et.getWindowToken(), 0);

				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// detect scroll and send broadcast to show and hide the footer
				if(view.getChildCount()!=0) {

					if(previousFirstVisibleItem!=firstVisibleItem) {
						long currentTime = System.currentTimeMillis();

						// Rate is one row change per elapsed interval, scaled to per second:
						// changes 500 ms apart give 2.0 and 2000 ms apart give 0.5. The first
						// change is measured against time 0, so its speed is close to zero and it
						// sends no broadcast.
						speed = ((double)1/(currentTime - previousEventTime))*1000;

						// Inside this branch the index has changed, so the direction is always
						// set: a growing first index sets the flag false and a shrinking one sets
						// it true.
						if(firstVisibleItem > previousFirstVisibleItem) {
							mIsScrollingUp = false;
						} else if(firstVisibleItem < previousFirstVisibleItem) {
							mIsScrollingUp = true;
						}

						// The 0.8 threshold means row changes closer than 1250 ms apart; moving
						// through rows fast in one direction hides the footer and moving back fast
						// shows it.
						if(!mIsScrollingUp && speed > 0.8) {
							Intent intent = new Intent();
							intent.setAction("com.dallario.show.muse.BROADCAST_MSG_HIDE_FOOTER");
							LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);

						}

						if(mIsScrollingUp && speed > 0.8) {
							Intent intent = new Intent();
							intent.setAction("com.dallario.show.muse.BROADCAST_MSG_SHOW_FOOTER");
							LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
						}

						previousFirstVisibleItem=firstVisibleItem;
						previousEventTime=currentTime;
					}

					// enable swipeRefreshLayout and hide and show search bar when scroll to the top
					if(firstVisibleItem==0) {
						mSearchBar.setY(view.getChildAt(0).getTop());
						if(view.getChildAt(0).getTop() == 0) {
							mSwipeRefreshLayout.setEnabled(true);
							Intent intent = new Intent();
							intent.setAction("com.dallario.show.muse.BROADCAST_MSG_SHOW_FOOTER");
							LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);							
						} else {
							mSwipeRefreshLayout.setEnabled(false);
						}
					}
				}
			}
		});
		//onRefreshListener
		mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Starts a server update; onContentsUpdated stops the spinner once an update
				// broadcast comes back.
				mSwipeRefreshLayout.setRefreshing(true);
				updateContentsFromServer();
			}
		});

		mLoadingIndicator = (ProgressBar) v.findViewById(R.id.lesson_list_loading_indicator);

		// The adapter must exist before setMopubLayout, which wraps it in the ad adapter.
		mListAdapter = new LessonRowAdapter(getActivity());
		mListAdapter.setLessonRowAdapterListener(this);
		mListAdapter.setLessonRowListener(this);
		mListAdapter.prepareSearchBarView(mSearchBar);
		mListAdapter.setListType(mListType);
		// Applies a keyword given through setKeyword before this view was created.
		if(!(BZUtils.isNullOrEmptyString(mKeyword))) {
			mListAdapter.setSearchKeyword(mKeyword);
		}

		setMopubLayout();

		// mopub
		// Track any app opens for conversion tracking
		MoPubConversionTracker mopubConversionTracker = new MoPubConversionTracker();
		mopubConversionTracker.reportAppOpen(getActivity());


		// Registered before the update is requested so that its completion broadcasts reach this
		// fragment.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver, mMessageFilter);
		// This raises both busy flags, so the loadLessons call in the following onStart returns
		// early, and the first load happens when the update broadcasts arrive.
		this.updateContentsFromServer();
		return v;
	}

	@Override
	public void onStart(){
		super.onStart();
		Log.d(DEBUG_TAG, "onStart");
		// On later starts, with no update pending, this reloads the list from local data.
		loadLessons();
		mVisible = true;
	}

	@Override public void onResume()
	{
		super.onResume();

		// Send TalkingData App Track - Landing Page
		TCAgent.onPageStart(getActivity(), SCREEN_NAME);

		// Send Google Analytics Analytics
		AnalyticsManager.getInstance();
		AnalyticsManager.sendScreensToAnalytics(mTracker, SCREEN_NAME);

		//mopub
		mRequestParameters = new RequestParameters.Builder()
				.build();
		// Requests ads with empty parameters each time the fragment resumes.
		mMoPubAdAdapter.loadAds("YOUR_MOPUB_AD_UNIT_ID", mRequestParameters);

		Log.d(DEBUG_TAG, "onResume");
	}

	@Override public void onPause()
	{
		super.onPause();

		Log.d(DEBUG_TAG, "onPause");

		// Send TalkingData App Track - Landing Page
		TCAgent.onPageEnd(getActivity(), SCREEN_NAME);
	}
	
	@Override public void onStop(){
		mVisible = false;
		// Announces the stop to other local receivers after the visibility flag is cleared.
		Intent intent = new Intent();
		intent.setAction("com.dallario.show.muse.BROADCAST_MSG_LESSON_FRAGMENT_DID_STOP");
		LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
		super.onStop();
		Log.d(DEBUG_TAG, "listfragment onStop");
	}

	@Override public void onDestroyView()
	{
		super.onDestroyView();
		Log.d(DEBUG_TAG, "onDestroyView");
		// Matches the registration in onCreateView.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
	}

	@Override public void onDestroy()
	{
		super.onDestroy();
		// The ad adapter set last is released here; setMopubLayout releases the ones before it.
		mMoPubAdAdapter.destroy();
		Log.d(DEBUG_TAG, "onDestroy");
	}

	@Override public void onDetach()
	{
		super.onDetach();
		Log.d(DEBUG_TAG, "onDetach");
	}

	@Override public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (savedInstanceState != null)
		{
			Log.v(DEBUG_TAG, "saveInstanceState != null");
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Log.d(DEBUG_TAG, "onItemClick: " + position);
		// Clears the row's play highlight; for TOBETEACHER lists the view is not cast to
		// LessonRow.
		if (mListType != Type.TOBETEACHER) {
			((LessonRow) view).setPlayHighLighted(false);			
		}
		// The position counts header and ad rows, so the item is read through the adapter the
		// ListView actually uses rather than from mListAdapter.
		mSelectedCellData = (LessonCellData) (parent.getAdapter().getItem(position));
		this.onItemClicked(position);
	}

	private void onItemClicked(int position) {
		// Kept so that the list returns to this row on the next reload.
		currentPosition = position;
		this.showLessonDetails(mSelectedCellData);
	}
	
	public void simulateOnItemClicked(LessonCellData CellData) {
		// Resets the saved position, so the next reload shows the top of the list.
		currentPosition = 0;
		this.showLessonDetails(CellData);
	}

	@Override
	public void onCelebIconClicked(int celebrityId) {
		this.showCelebrityDetails(celebrityId);
	}

	private int mIntentIntValue;
	@Override
	public void onLessonPurchaseButtonClicked(LessonCellData lessonCellData) {
		mSelectedCellData = lessonCellData;

		Lesson lesson = mSelectedCellData.getLesson();
		String priceUnit = getString(R.string.LESSON_PRICE_UNIT);
		// A limited-free lesson is shown at price 0, but the dialog check below uses the raw
		// price. For example, a limited-free lesson priced 30 still gets a confirm dialog that
		// reads 0. A lesson priced 0 is bought at once with no dialog.
		int price = mSelectedCellData.isLimitedFree() ? 0 : lesson.getPrice();
		String priceStr = String.format("%d %s", price, priceUnit);

		String messageFormat = getString(R.string.LESSON_CONFIRM_BUY);
		String message = String.format(messageFormat, AppManager.getInstance(getActivity()).getLocalizedString(lesson.getTitle()), priceStr);
		String confirm = getString(R.string.COMMON_YES);
		String cancel = getString(R.string.COMMON_NO);

		if (lesson.getPrice() != 0) {
			DialogUtils.showDialog(getActivity(), null, message, confirm, cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == DialogInterface.BUTTON_POSITIVE) {
						confirmPurchaseSelectedLesson();
					} else if (which == DialogInterface.BUTTON_NEGATIVE) {
						// With the selection cleared, a later success broadcast returns early in
						// onPurchaseLessonCompleted.
						mSelectedCellData = null;
					}
				}
			});
		}
		else {
			confirmPurchaseSelectedLesson();
		}
	}

	@Override
	public void onLessonThumbnailClicked(LessonCellData cellData) {

		mSelectedCellData = cellData;
		// Matches by lesson id. The index found in mListAdapter is turned into a list view position,
		// and no call is made if nothing matches.
		for (int i = 0; i < mListAdapter.getCount(); i++) {
			if (cellData.getLesson().getLessonId() == mListAdapter.getItem(i).getLesson().getLessonId()) {
				// The adapter index becomes a ListView position. For example, index 3 with two ads
				// placed before it adjusts to 5, and one header makes it 6; that position is saved
				// for the next reload.
				this.onItemClicked(mMoPubAdAdapter.getAdjustedPosition(i) + mListView.getHeaderViewsCount());
				break;
			}
		}
	}




	@Override
	public void onLessonFilteringStart(String searchText) {
	}

	@Override
	public void onLessonFilteringFinished(String searchText, int numberOfDisplayingLessons) {

		// The hint starts hidden and is shown only for a non-empty search with zero matches while
		// the fragment is attached; CELEBRITY and PACKAGE lists get no hint.
		mSearchResultHint.setVisibility(View.GONE);

		if (!(BZUtils.isNullOrEmptyString(searchText)) && this.isAdded()) {
			if (numberOfDisplayingLessons == 0) {
				if (mListType == Type.MORE_LESSONS) {
					String stringFormat = getResources().getString(R.string.LESSON_NO_DATA);
					String hint = String.format(stringFormat, searchText);
					mSearchResultHint.setText(hint);
					mSearchResultHint.setVisibility(View.VISIBLE);
				} else if (mListType == Type.MY_LESSONS) {

					String stringFormat = getResources().getString(R.string.LESSON_NO_DATA_MY_LESSON);
					String hint = String.format(stringFormat, searchText);
					mSearchResultHint.setText(hint);
					mSearchResultHint.setVisibility(View.VISIBLE);
				} else if (mListType == Type.TOBETEACHER) {

					String stringFormat = getResources().getString(R.string.LESSON_NO_DATA);
					String hint = String.format(stringFormat, searchText);
					mSearchResultHint.setText(hint);
					mSearchResultHint.setVisibility(View.VISIBLE);
				}

				// Only searches that return no lessons are recorded.
				AppManager.getInstance(getActivity()).recordLessonSearch(searchText);

			} else {
				mSearchResultHint.setVisibility(View.GONE);
			}
		} 

	}

	/**
	 * Releases any previous ad adapter, wraps mListAdapter in a new one, sets it on the list and
	 * registers a renderer chosen by type. The TOBETEACHER renderer binds no icon.
	 */
	public void setMopubLayout() {

		if (mMoPubAdAdapter != null) {
			mMoPubAdAdapter.destroy();
		}
		mMoPubAdAdapter = new MoPubAdAdapter(getActivity(), mListAdapter);
		mListView.setAdapter(mMoPubAdAdapter);

		if(mListType != Type.TOBETEACHER) {
			// Create MoPubNativeAdRenderer to handle the rendering of each native ad.
			final MoPubNativeAdRenderer adRenderer = new MoPubNativeAdRenderer(
					new ViewBinder.Builder(R.layout.row_native_ad)
					.titleId(R.id.ad_text_title)
					.textId(R.id.ad_text_main).mainImageId(R.id.ad_image)
					.iconImageId(R.id.ad_icon).build()
					);

			mMoPubAdAdapter.registerAdRenderer(adRenderer);

		}else{
			// register to-be-teacher layout
			MoPubNativeAdRenderer adRenderer = new MoPubNativeAdRenderer(
					new ViewBinder.Builder(R.layout.row_native_ad_be_a_teacher)
					.titleId(R.id.native_ad_row_title)
					.textId(R.id.native_ad_detail).mainImageId(R.id.native_ad_row_video_thumb)
					.build()
					);
			mMoPubAdAdapter.registerAdRenderer(adRenderer);
		}



		mMoPubAdAdapter.notifyDataSetChanged();
	}

	public void setListType(Type listType)
	{
		// Reloads only when the type actually changes and the view has already been built; before
		// that, onCreateView applies the type.
		if (mListType != listType) {
			mListType = listType;
			if (mListAdapter != null)
			{
				mListAdapter.setListType(listType);
				this.loadLessons();
			}
		}
	}

	public void resetKeyword() {
		if (mListAdapter != null) {
			mListAdapter.resetSearchKeyword();
		}
	}

	public void setKeyword(String keyword) {
		// Null or empty keywords are ignored, so this call cannot clear a keyword; resetKeyword
		// does that.
		if (!BZUtils.isNullOrEmptyString(keyword)) {
			mKeyword = keyword;		
			if (mListAdapter != null) {
				mListAdapter.setSearchKeyword(mKeyword);
			}
		}
	}

	/**
	 * Both updates run until their broadcasts arrive through MessageReceiver, which calls
	 * onCelebrityUpdated and onLessonUpdated.
	 */
	private void updateContentsFromServer()
	{
		AppManager.getInstance(getActivity()).getUpdatedCelebritiesFromServer();
		AppManager.getInstance(getActivity()).getUpdatedLessonsFromServer();

		mIsGettingCelebrityData = true;
		mIsGettingLessonData = true;
		mIsGetContentError = false;
	}

	private void onCelebrityUpdated(boolean success, ApiError error)
	{
		// Each completion callback calls onContentsUpdated. Trace: when the celebrity result
		// arrives first, loadLessons returns early because the lesson flag is still true; when the
		// lesson result arrives, both flags are false and the list reloads unless user data is
		// still syncing.
		mIsGetContentError = !success;
		mIsGettingCelebrityData = false;

		this.onContentsUpdated();
	}

	private void onLessonUpdated(boolean success, ApiError error)
	{
		mIsGetContentError = !success;
		mIsGettingLessonData = false;

		this.onContentsUpdated();
	}

	private void onContentsUpdated()
	{
		DialogUtils.hideProgressDialog();
		if (mIsGetContentError)
		{
			// A failure toast can show after each of the two callbacks.
			DialogUtils.showToastMessage(getActivity(), R.string.LESSON_UPDATE_FAIL, Toast.LENGTH_SHORT, Gravity.CENTER);
		}
		mSwipeRefreshLayout.setRefreshing(false);
		this.loadLessons();
	}

	private void loadLessons()
	{
		Log.v(DEBUG_TAG, "loadLessons()");
		boolean isSyncingUserData = AppManager.getInstance(getActivity()).isSyncingUserData;
		// Loading is skipped while the app is syncing user data or a server update is pending; the
		// matching broadcasts call this method again.
		if (isSyncingUserData || mIsGettingCelebrityData || mIsGettingLessonData) return;

		if (mCurrentLoadingTask != null)
		{
			// A cancelled AsyncTask does not run onPostExecute, so an older load cannot overwrite
			// a newer one.
			mCurrentLoadingTask.cancel(true);
		}

		AsyncTask<Void, Void, List<LessonCellData>> loadingTask = new AsyncTask<Void, Void, List<LessonCellData>>()
		{
			@Override protected List<LessonCellData> doInBackground(Void... params)
			{
				List<LessonCellData> cellDataList = null;
				// Runs off the main thread and reads mListType at that time. The PACKAGE branch
				// only requests the package and returns null; UNDEFINED also returns null.
				switch (mListType)
				{
				case MY_LESSONS:
					cellDataList = AppManager.getInstance(getActivity()).loadMyLessonCellData();
					break;
				case MORE_LESSONS:
					Log.v(DEBUG_TAG, "load all Lessons()");
					cellDataList = AppManager.getInstance(getActivity()).loadAllLessonCellData();
					break;
				case CELEBRITY:
					cellDataList = AppManager.getInstance(getActivity()).loadLessonCellDataByCelebrityId(mSelectedCelebrity.getCelebrityId());
					break;
				case PACKAGE:
					AppManager.getInstance(getActivity()).getPackageByPackageId(mIntentIntValue);
					break;
				case TOBETEACHER:
					cellDataList = AppManager.getInstance(getActivity()).loadNormalLessonCellData();
					break;
				}

				return cellDataList;
			}

			@Override protected void onPostExecute(List<LessonCellData> resultList)
			{
				// package lessons are shown once the package data broadcast arrives
				if (mListType != Type.PACKAGE) {
					mListAdapter.updateRowCellDataList(resultList);
					// Restores the saved row position, then resets it so that later reloads start
					// at the top.
					mListView.setSelection(currentPosition);
					currentPosition = 0;
				}
			}
		};

		loadingTask.execute();
		mCurrentLoadingTask = loadingTask;
	}

	private void showLessonDetails(LessonCellData lessonCellData)
	{
		Intent intent = new Intent(getActivity(), LessonDetailsActivity.class);
		intent.putExtra("intentCellData", lessonCellData);
		// The details screen receives the row data and the list type, plus the package object for
		// PACKAGE lists.
		intent.putExtra("intentLessonType", mListType);
		if (mListType == Type.PACKAGE) {
			intent.putExtra("intentParcelable", mPackage);
		}
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);

		// Send Google Analytics Events
		AnalyticsManager.getInstance();
		// The event action is the click prefix plus the "en" entry of the celebrity name, which is
		// parsed as JSON; the label is the lesson id plus a suffix.
		AnalyticsManager.sendEventsToAnalytics(mTracker, SCREEN_NAME, 
				getString(R.string.ANALYTICS_EVENT_ACTION_CLICK) + JSONParser.optString(JSONParser.parseJSONString(lessonCellData.getCelebrityName()), "en"),
				Integer.toString((lessonCellData.getLesson().getLessonId())) + getString(R.string.ANALYTICS_EVENT_LABLE_LESSON));
	}

	private void showCelebrityDetails(int celebrityId)
	{
		Intent intent = new Intent(getActivity(), CelebrityDetailsActivity.class);
		intent.putExtra(INTENT_KEY_CELEBRITY_ID, celebrityId);
		this.startActivity(intent);

		getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
	}

	private void confirmPurchaseSelectedLesson()
	{
		DialogUtils.showProgressDialog(getActivity(), null);
		// Uses the lesson id and limited-free value from the selected row; the result arrives as
		// the lesson-purchase broadcast.
		AppManager.getInstance(getActivity()).purchaseLesson(mSelectedCellData.getLesson().getLessonId(), mSelectedCellData.isLimitedFreeIntValue());
	}

	private void onPurchaseLessonCompleted(boolean success, ApiError error)
	{
		DialogUtils.hideProgressDialog();

		if (! success)
		{
			// When the fragment is stopped, no failure dialog is shown at all.
			if (mVisible) {
				String title = getString(R.string.LESSON_TITLE);

				// For coin not enough
				if (error != null && error.getCode() == 5001)
				{
					String errorMsg;
					if (error != null)
					{
						errorMsg = error.getMessage();
					}
					else
					{
						errorMsg = getString(R.string.COMMON_UNKNOWN_ERROR);
					}

					String coinNotEnoughDialogMessage = errorMsg.concat(", ").concat(getString(R.string.LESSON_PURCHASE_COIN));
					String toGetSContinue = getString(R.string.COMMON_CONFIRM);
					String cancel = getString(R.string.COMMON_CANCEL);
					// Confirming opens the shop, but only if the host activity is a
					// ContentActivity; otherwise it only logs.
					DialogUtils.showDialog(getActivity(), null, coinNotEnoughDialogMessage, toGetSContinue, cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (which == DialogInterface.BUTTON_POSITIVE) {
								if (getActivity() instanceof ContentActivity) {
									changeToShopInContentActivity();
								} else
								{
									Log.e(DEBUG_TAG, "onPurchaseLessonCompleted: you are not in ContentActivity! Wrong attempt");
								}

							}
						}
					});
				} else
				{
					String messageFormat = getString(R.string.LESSON_PURCHASE_FAIL);
					// For all other failures, the error's message is used, or a generic text when
					// no error came with the broadcast.
					String errorMsg = error != null ? error.getMessage() : getString(R.string.COMMON_UNKNOWN_ERROR);
					String message = String.format(messageFormat, errorMsg);
					String confirm = getString(R.string.COMMON_CONFIRM);
					DialogUtils.showConfirmDialog(getActivity(), null, message, confirm, null);
				}
			}
		}
		else
		{
			// No selection (for example, after No was chosen in the confirm dialog) means nothing
			// is updated.
			if (mSelectedCellData == null) return;
			if (mVisible) {
				String title = getString(R.string.LESSON_TITLE);
				// The success text depends on the raw price, so a limited-free lesson with a
				// non-zero price gets the paid-purchase message.
				String message = mSelectedCellData.getLesson().getPrice() == 0 ? getString(R.string.LESSON_TRANSACTION_SUCCESS_FREE) 
						: getString(R.string.LESSON_TRANSACTION_SUCCESS);
				String confirm = getString(R.string.COMMON_CONFIRM);
				DialogUtils.showConfirmDialog(getActivity(), null, message, confirm, null);	
			}

			// To notify UI only
			mSelectedCellData.setPurchased(true);
			// Runs whether or not the fragment is visible, so the row shows as purchased when the
			// user returns.
			mListAdapter.notifyDataSetChanged();
		}
	}

	private void onLessonProgressUpdated(LessonProgress progress)
	{
	}

	// Switch to the shop through ContentActivity on the UI thread.
	private void changeToShopInContentActivity() {
		Runnable mRunnable = new Runnable() {
			@Override
			public void run() {
				// Valid only because the caller has already checked the activity type.
				ContentActivity contentActivity = (ContentActivity) getActivity();
				contentActivity.changeToShop();
			}
		};
		getActivity().runOnUiThread(mRunnable);
	}

	private void onPackageDataReceived() {

		// Loads the package lessons on the main thread from the package just received, then
		// restores the saved position as onPostExecute does for the other types.
		mListAdapter.updateRowCellDataList(AppManager.getInstance(getActivity()).loadPackageLessonCellData(mPackage));
		mListView.setSelection(currentPosition); 
		currentPosition = 0;
	}

	private void hideLoadingIndicator()
	{
		mLoadingIndicator.setVisibility(View.GONE);
	}

	private void showLoadingIndicator()
	{
		mLoadingIndicator.setVisibility(View.VISIBLE);
	}

	private void hideListView()
	{
		mListView.setVisibility(View.GONE);
	}

	private void showListView()
	{
		mListView.setVisibility(View.VISIBLE);
	}

	private class MessageReceiver extends BroadcastReceiver
	{
		@Override public void onReceive( Context context, Intent intent )
		{
			String action = intent.getAction();
			// Actions are matched without regard to case against the same strings added to the
			// filter in onCreate.
			if( action.equalsIgnoreCase( "com.dallario.show.muse.BROADCAST_MSG_USER_DATA_DID_SYNC" ) )
			{
				LessonListFragment.this.loadLessons();
			}
			else if( action.equalsIgnoreCase( "com.dallario.show.muse.BROADCAST_MSG_CELEBRITY_DID_UPDATE" ) )
			{
				boolean success = intent.getBooleanExtra( "success", false );
				ApiError error = intent.getParcelableExtra( "error" );
				LessonListFragment.this.onCelebrityUpdated(success, error);
			}
			else if( action.equalsIgnoreCase( "com.dallario.show.muse.BROADCAST_MSG_LESSON_DID_UPDATE" ) )
			{
				boolean success = intent.getBooleanExtra( "success", false );
				ApiError error = intent.getParcelableExtra( "error" );
				LessonListFragment.this.onLessonUpdated(success, error);
			}
			else if( action.equalsIgnoreCase( "com.dallario.show.muse.BROADCAST_MSG_PURCHASE_LESSON_DID_COMPLETE" ) )
			{
				boolean success = intent.getBooleanExtra( "success", false );
				ApiError error = intent.getParcelableExtra( "error" );
				LessonListFragment.this.onPurchaseLessonCompleted(success, error);
			}
			else if( action.equalsIgnoreCase( "com.dallario.show.muse.BROADCAST_MSG_LESSON_PROGRESS_DID_UPDATE" ) )
			{
				LessonProgress progress = intent.getParcelableExtra( "dataObject" );
				LessonListFragment.this.onLessonProgressUpdated(progress);
			}
			else if( action.equalsIgnoreCase( "com.dallario.show.muse.BROADCAST_MSG_PURCHASE_COURSE_DID_COMPLETE" ))
			{
				boolean success = intent.getBooleanExtra( "success", false );
				ApiError error = intent.getParcelableExtra( "error" );
			}
			else if( action.equalsIgnoreCase( "com.dallario.show.muse.BROADCAST_MSG_APP_WILL_GET_UPDATE" ) ) 
			{
				// Another component is starting an update, so the busy flags go up and loads pause
				// until the celebrity and lesson update broadcasts arrive.
				LessonListFragment.this.mIsGettingCelebrityData = true;
				LessonListFragment.this.mIsGettingLessonData = true;
				LessonListFragment.this.mIsGetContentError = false;
			} 
			else if( action.equalsIgnoreCase( "com.dallario.show.muse.BROADCAST_MSG_PACKAGE_DATA_RECEIVED" )) {
				boolean success = intent.getBooleanExtra( "success", false );
				// Package data is accepted only by PACKAGE lists and only when the broadcast
				// reports success.
				if (mListType == Type.PACKAGE && success) {
				mPackage = intent.getParcelableExtra( "dataObject" );

				LessonListFragment.this.onPackageDataReceived();
				}
			}
		}
	}
}
