/*
 * Shows each celebrity as a group in an expandable list, with that celebrity's lessons as the
 * children, filtered by the text in the search bar. loadCelebrities runs a background task through
 * AppManager that fetches every celebrity cell and the lesson-to-category map. Its onPostExecute
 * then filters that data by the current search text and either creates the adapter or refills it.
 * onTextChanged filters the same stored full list again without reloading. The celebrity and
 * lesson update broadcasts clear pending flags, and onContentsUpdate reloads or shows a failure
 * toast once neither flag is set.
 */
package com.dallario.show.muse.celebrity;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dallario.show.muse.MyApplication;
import com.dallario.show.muse.R;
import com.dallario.show.muse.analytics.AnalyticsManager;
import com.dallario.show.muse.lesson.Lesson;
import com.dallario.show.muse.lesson.LessonCellData;
import com.dallario.show.muse.lesson.LessonDetailsActivity;
import com.dallario.show.muse.main.AppManager;
import com.dallario.show.muse.main.JSONParser;
import com.dallario.show.muse.network.ApiError;
import com.dallario.show.muse.utils.DialogUtils;
import com.dallario.show.muse.utils.SearchBar;
import com.google.android.gms.analytics.Tracker;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Acts as its own listener for search text changes and child clicks; the onClick and onItemClick
 * callbacks are empty.
 */
public class CelebrityListFragment extends Fragment implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		SearchBar.OnTextChangedListener, ExpandableListView.OnChildClickListener {

	public static final String KEY_CELEB_LIST = "CELEBRITY";

	private static final String DEBUG_TAG = CelebrityListFragment.class
			.getSimpleName();// debug
	/**
	 * Hidden at the start of every text change and shown again by noSearchResult with the
	 * formatted no-match message.
	 */
	private TextView mSearchResultHint;// 没有找到目标所显示的信息
	/**
	 * Overwritten from the search bar text each time a load completes, so a value passed to
	 * setKeyword lasts only until the next load.
	 */
	private String mKeyword = "";
	private MessageReceiver mMessageReceiver;
	private IntentFilter mMessageFilter;
	/**
	 * Accumulates failure with OR across the celebrity and lesson update callbacks, so one failed
	 * fetch out of two still counts as an error; onContentsUpdate clears it after acting.
	 */
	private boolean mIsGetContentError;// 从服务器加载更新数据是否发生错误

	private ExpandableListView mExpandableListView;
	private CelebrityExpandableListAdapter mExpandableListAdapter;
	/**
	 * Keyed by lesson id. Written on the background thread in doInBackground and read on the main
	 * thread by getChildView to label each row with its category.
	 */
	private Map<Integer, String> mLessonCategoryMap; //每个LessonId与它所对应的Category
	/**
	 * The full, unfiltered result of the last load; filterCelebrities always starts from it, so
	 * widening a search brings back celebrities that an earlier, narrower search removed.
	 */
	private List<CelebrityCellData> mCelebrityCellDataList;
	private boolean mIsGettingCelebrityData;
	private boolean mIsGettingLessonData;

	/**
	 * Kept so the next loadCelebrities call can cancel it before starting another load.
	 */
	private AsyncTask<Void, Void, List<CelebrityCellData>> mCurrentLoadingTask;
	private boolean mToDetailFlag = false; // 跳转到详情页的标记

	private Tracker mTracker;
	public static final String SCREEN_NAME = "CelebrityListScreen";

	/**
	 * 上面的搜索栏
	 */
	private SearchBar mSearchBar;

	/**
	 * 当fragment被附加到activity的时候调用
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.v(DEBUG_TAG, "onAttach");
	}

	/**
	 * 在创建fragment时被调用
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.v(DEBUG_TAG, "onCreate");

		// The cast requires the app's Application class to be MyApplication.
		MyApplication application = (MyApplication) getActivity()
				.getApplication();
		mTracker = application.getDefaultTracker();

		mIsGettingCelebrityData = false;
		mIsGettingLessonData = false;
		mIsGetContentError = false;

		// 注册接受广播
		mMessageReceiver = new MessageReceiver();
		// MessageReceiver matches these five actions; only the celebrity and lesson update actions
		// change state in this fragment.
		mMessageFilter = new IntentFilter();
		mMessageFilter
				.addAction("com.dallario.show.muse.BROADCAST_MSG_USER_DATA_DID_SYNC");
		mMessageFilter
				.addAction("com.dallario.show.muse.BROADCAST_MSG_CELEBRITY_DID_UPDATE");
		mMessageFilter
				.addAction("com.dallario.show.muse.BROADCAST_MSG_LESSON_DID_UPDATE");
		mMessageFilter
				.addAction("com.dallario.show.muse.BROADCAST_MSG_LESSON_PROGRESS_DID_UPDATE");
		mMessageFilter
				.addAction("com.dallario.show.muse.BROADCAST_MSG_PURCHASE_LESSON_DID_COMPLETE");

		// LocalBroadcastManager keeps one instance per process, so this registration and the
		// unregister in onDestroy reach the same manager.
		LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).registerReceiver(
				mMessageReceiver, mMessageFilter);
	}

	/**
	 * 在创建fragment的用户界面视图时调用
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.v(DEBUG_TAG, "onCreateView");
		// Passes attachToRoot as false because the fragment framework adds the returned view to
		// the container itself.
		View rootView = inflater.inflate(R.layout.fragment_celeb_list,
				container, false);

		// 提示没找到目标的TextView
		mSearchResultHint = (TextView) rootView
				.findViewById(R.id.celebrity_list_no_result);
		mSearchBar = (SearchBar) rootView.findViewById(R.id.search_bar);

		mExpandableListView = (ExpandableListView) rootView
				.findViewById(R.id.celebrity_list_view);
		// Lesson taps reach onChildClick; no item click listener is set on the list.
		mExpandableListView.setOnChildClickListener(this);


		/**
		 * 通过onScroll来设置滑动监听
		 */
		mExpandableListView
				.setOnScrollListener(new AbsListView.OnScrollListener() {
					// Scroll state kept between onScroll calls: the last first-visible position,
					// the time of the last change, and the direction.
					private int previousFirstVisibleItem = 0;
					private long previousEventTime = 0, currentTime = 0;
					private double speed = 0;
					private boolean mIsScrollingUp;

					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
					}

					@Override
					public void onScroll(AbsListView view,
							int firstVisibleItem, int visibleItemCount,
							int totalItemCount) {
						// Skips callbacks where the first visible row did not change, so speed and
						// direction are computed once per row step.
						if (view.getChildCount() == 0
								|| previousFirstVisibleItem == firstVisibleItem) {
							return;
						}
						currentTime = System.currentTimeMillis();
						// Gives row steps per second from the time since the previous step. For
						// example, 200 ms gives 5 and 1500 ms gives about 0.67. On the first step
						// previousEventTime is 0, so the speed is close to 0.
						speed = ((double) 1 / (currentTime - previousEventTime)) * 1000;

						if (firstVisibleItem > previousFirstVisibleItem) {
							mIsScrollingUp = false;
						} else if (firstVisibleItem < previousFirstVisibleItem) {
							mIsScrollingUp = true;
						}


						// Every step while scrolling down (first visible position increasing)
						// broadcasts the hide-footer message.
						if (!mIsScrollingUp) {
							// notify to hide the footer
							Intent intent = new Intent();
							intent.setAction("com.dallario.show.muse.BROADCAST_MSG_HIDE_FOOTER");
							LocalBroadcastManager.getInstance(getActivity())
									.sendBroadcast(intent);
						}

						// The footer is only shown when scrolling up faster than one row step per
						// second, meaning less than 1000 ms since the previous step.
						if (mIsScrollingUp && speed > 1) {
							// notify to show the footer

							Intent intent = new Intent();
							intent.setAction("com.dallario.show.muse.BROADCAST_MSG_SHOW_FOOTER");
							LocalBroadcastManager.getInstance(getActivity())
									.sendBroadcast(intent);
						}


						previousFirstVisibleItem = firstVisibleItem;
						previousEventTime = currentTime;

					}

				});

		mSearchBar.setTextChangedListener(this);

		// This first load is what creates the adapter; until it completes, onTextChanged and
		// onResume do nothing to the list.
		loadCelebrities();

		return rootView;
	}

	/**
	 * 在fragment对用户可见时调用
	 */
	@Override
	public void onStart() {
		super.onStart();
		Log.v(DEBUG_TAG, "onStart");

		if (mToDetailFlag != true){
			mToDetailFlag = false;
		}

	}

	/**
	 * 在用户从其他活动返回时被调用
	 */
	@Override
	public void onResume() {
		super.onResume();


		// Before the first load completes, the adapter is null and the load from onCreateView is
		// left to finish instead of being cancelled; after that, every resume reloads the data.
		if (mExpandableListAdapter != null) {
			loadCelebrities();
			Log.v(DEBUG_TAG,"onResume - loadCelebrity");
		}


		// setup analytics
		TCAgent.onPageStart(getActivity(), SCREEN_NAME);
		// Paired with the TCAgent.onPageEnd call in onPause.
		AnalyticsManager.getInstance().sendScreensToAnalytics(mTracker,
				SCREEN_NAME);

	}

	/**
	 * 在fragment不再与用户交互时调用
	 */
	@Override
	public void onPause() {
		super.onPause();

		// page analytics
		TCAgent.onPageEnd(getActivity(), SCREEN_NAME);

	}

	/**
	 * 只要fragment不再可见的时候调用
	 */
	@Override
	public void onStop() {
		super.onStop();
		Log.v(DEBUG_TAG, "onStop");
	}

	/**
	 * 在fragment的布局’gets’分离时调用
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.v(DEBUG_TAG, "onDestroyView");
	}

	/**
	 * 在fragment已不再使用时调用，系统把fragment的实例从它的活动中移除
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.v(DEBUG_TAG, "onDestroy");

		// Undoes the registration made in onCreate.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
				mMessageReceiver);

	}

	/**
	 * 在fragment与activity分离时调用
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		Log.v(DEBUG_TAG, "onDetach");
	}

	/**
	 * 单击事件(不使用)
	 */
	@Override
	public void onClick(View v) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
		// will not be used
	}



	@Override
	public void onTextChanged(final String searchString) {

		// The first load applies the search bar text itself when it finishes.
		if (mExpandableListAdapter == null) {
			return;
		}

		// The hint is hidden first so that it stays visible only when this new search string
		// matches nothing.
		mSearchResultHint.setVisibility(View.INVISIBLE);

		List<CelebrityCellData> filtedCelebritiesList = filterCelebrities(searchString);
		// Each string with no match is recorded. For example, if typing "xy" and then "xyz" both
		// find nothing, two searches are recorded.
		if(filtedCelebritiesList.size() == 0){
			noSearchResult(searchString);
		}

		// updateCellDataList already notifies the list, so the next line sends a second
		// notification.
		mExpandableListAdapter.updateCellDataList(filtedCelebritiesList);
		mExpandableListAdapter.notifyDataSetChanged();


	}

	/**
	 * 没有找到目标, 提示搜索未果并记录下来
	 */
	private void noSearchResult(String searchString) {
		String mSearchString = searchString;
		String stringFormat = getResources().getString(R.string.CELEBRITY_NO_DATA);
		// The resource string is a format pattern that receives the search string.
		String hint = String.format(stringFormat, mSearchString);
		mSearchResultHint.setText(hint);
		mSearchResultHint.setVisibility(View.VISIBLE);

		// Passes the raw search string to AppManager.recordCelebritySearch.
		AppManager.getInstance(getActivity()).recordCelebritySearch(searchString);
	}

	public void setKeyword(String keyword) {
		mKeyword = keyword;
	}

	/**
	 * Does a case-insensitive substring match, using English-locale lowercasing, against the
	 * stored celebrity name rather than the localized name shown in the header. For example, "ann"
	 * matches "Joanna". An empty keyword matches every celebrity, and with no data loaded the
	 * result is an empty list. The keyword must not be null.
	 */
	private List<CelebrityCellData> filterCelebrities(String keyword) {
		List<CelebrityCellData> filteredList = new ArrayList<CelebrityCellData>();

		if (mCelebrityCellDataList != null) {
			for (CelebrityCellData ccd : mCelebrityCellDataList) {
				String celebrityNameLowerCase = ccd.getCelebrity().getCelebrityName()
						.toLowerCase(Locale.ENGLISH);
				String searchStringLowerCase = keyword.toLowerCase(Locale.ENGLISH);
				if (celebrityNameLowerCase.contains(searchStringLowerCase)) {

					filteredList.add(ccd);
				}
			}
		}
		return filteredList;
	}

	/**
	 * Starts both server fetches and marks both as pending; their results come back as the two
	 * update broadcasts handled by MessageReceiver.
	 */
	private void updateContentsFromServer() {

		AppManager.getInstance(getActivity()).getUpdatedCelebritiesFromServer();

		AppManager.getInstance(getActivity()).getUpdatedLessonsFromServer();

		mIsGettingCelebrityData = true;
		mIsGettingLessonData = true;
		mIsGetContentError = false;
	}

	/**
	 * when celebrity list has been updated
	 * @param success
	 * @param apiError
	 */
	private void onCelebrityUpdate(boolean success, ApiError apiError) {
		// OR keeps an earlier failure from the lesson callback if this one succeeds.
		mIsGetContentError |= !success;
		mIsGettingCelebrityData = false;
		onContentsUpdate();

	}

	/**
	 * when lesson list has been updated
	 * @param success
	 * @param apiError
	 */
	private void onLessonUpdate(boolean success, ApiError apiError) {
		mIsGetContentError |= !success;
		mIsGettingLessonData = false;
		onContentsUpdate();
	}

	/**
	 * gets called when both celebrity list and lesson list have been updated.
	 * Only after all stuff are updated, then load data for the screen
	 */
	private void onContentsUpdate(){
		// if lesson list and celebrity list are both finished, then load up data for the screen
		if(!mIsGettingLessonData && !mIsGettingCelebrityData){
			// if something is wrong while getting update, show toast msg
			if(mIsGetContentError){
				// On any failure the screen keeps its current data and only shows a toast.
				DialogUtils.showToastMessage(this.getActivity(), R.string.CELEBRITY_UPDATE_FAIL, Toast.LENGTH_SHORT, Gravity.CENTER);
			}
			else{
				loadCelebrities();
			}
			// Clearing the error here makes each completed round report only its own failures.
			mIsGetContentError = false;
		}
	}

	@SuppressWarnings("unchecked")
	private void loadCelebrities() {

		// Cancelling the previous task means an older load's onPostExecute cannot overwrite newer
		// results, because a cancelled AsyncTask delivers onCancelled instead of onPostExecute.
		if (mCurrentLoadingTask != null) {
			mCurrentLoadingTask.cancel(true);
		}

		AsyncTask<Void, Void, List<CelebrityCellData>> loadingTask = new AsyncTask<Void, Void, List<CelebrityCellData>>() {

			@Override
			protected List<CelebrityCellData> doInBackground(Void... params) {

				// Assigned before the cell data is returned, so the map is in place by the time
				// onPostExecute attaches the data and rows bind.
				mLessonCategoryMap = AppManager.getInstance(getActivity())
						.getLessonCategoryMap();

				// Assumes a current user exists; the returned user is dereferenced directly.
				int currentUserId = AppManager.getInstance(getActivity())
						.getCurrentUser().getUserId();

				List<CelebrityCellData> celebrityCellDataList = AppManager
						.getInstance(getActivity())
						.loadAllCelebrityCellData(currentUserId);

				return celebrityCellDataList;
			}

			@Override
			protected void onPostExecute(List<CelebrityCellData> resultList) {
				super.onPostExecute(resultList);

				// Stores the unfiltered list that later text changes filter.
				mCelebrityCellDataList = resultList;

				// set the current keyword filter.
				mKeyword = mSearchBar.getEditText().getText().toString();
				// Reapplies the text already in the search bar, so a reload keeps the user's
				// current filter.
				List<CelebrityCellData> listData = filterCelebrities(mKeyword);

				// The first completed load creates the adapter and attaches it; later loads refill
				// the same adapter.
				if (mExpandableListAdapter == null) {
					mExpandableListAdapter = new CelebrityExpandableListAdapter(listData);
					mExpandableListView.setAdapter(mExpandableListAdapter);
				} else {
					mExpandableListAdapter.updateCellDataList(listData);
				}

				if (mKeyword != null) {
					mExpandableListAdapter.notifyDataSetChanged();
				}
			}
		};

		loadingTask.execute();

		mCurrentLoadingTask = loadingTask;
	}

	/**
	 * 跳转到名人详细信息页面
	 *
	 * @param celebrityId
	 *            The ID of the celebrity to show in details.
	 */
	private void showCelebrityDetails(int celebrityId) {
		Intent intent = new Intent(getActivity(), CelebrityDetailsActivity.class);
		intent.putExtra("intentCelebrityId", celebrityId);
		startActivity(intent);
	}

	/**
	 *
	 * show lesson details
	 * @param lesson
	 */
	private void showLessonDetails(Lesson lesson){
		Intent intent = new Intent(getActivity(), LessonDetailsActivity.class);
		// Passing the Lesson as an extra requires it to be Parcelable or Serializable.
		intent.putExtra("intentLesson", lesson);
		startActivity(intent);
		// Called after startActivity so the slide animation applies to this transition.
		getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
	}




	/**
	 * 接收广播类
	 *
	 */
	private class MessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action
					.equalsIgnoreCase("com.dallario.show.muse.BROADCAST_MSG_USER_DATA_DID_SYNC")) {



			} else if (action
					.equalsIgnoreCase("com.dallario.show.muse.BROADCAST_MSG_CELEBRITY_DID_UPDATE")) {
				// A missing success extra counts as a failure because the default is false.
				boolean success = intent.getBooleanExtra("success", false);
				// The error may be null; the handlers receive it but do not read it.
				ApiError apiError = intent.getParcelableExtra("error");
				onCelebrityUpdate(success, apiError);

			} else if (action
					.equalsIgnoreCase("com.dallario.show.muse.BROADCAST_MSG_LESSON_DID_UPDATE")) {
				boolean success = intent.getBooleanExtra("success", false);
				ApiError apiError = intent.getParcelableExtra("error");

				onLessonUpdate(success, apiError);

			} else if (action
					.equalsIgnoreCase("com.dallario.show.muse.BROADCAST_MSG_LESSON_PROGRESS_DID_UPDATE")) {

			} else if (action
					.equalsIgnoreCase("com.dallario.show.muse.BROADCAST_MSG_PURCHASE_LESSON_DID_COMPLETE")) {
				Log.v(DEBUG_TAG, "PURCHASE_LESSON_DID_COMPLETE##");
			}
		}
	}

	/**
	 *
	 *一行的变量, 所以lesson有几个就有几个
	 */
	private class CelebrityExpandableListAdapter extends BaseExpandableListAdapter {
		/**
		 * The adapter's own copy of the list: the constructor copies its argument and
		 * updateCellDataList clears and refills it, so the caller's list is never kept.
		 */
		public List<CelebrityCellData> mListData;

		public CelebrityExpandableListAdapter(List<CelebrityCellData> list) {
			mListData = new ArrayList<CelebrityCellData>(list);
		}

		public void updateCellDataList(List<CelebrityCellData> list) {
			mListData.clear();
			mListData.addAll(list);
			notifyDataSetChanged();
		}


		@Override
		public CelebrityCellData getGroup(int groupPosition) {

			return mListData.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return mListData.size();
		}

		/**
		 * Uses the position as the id, which matches hasStableIds returning false.
		 */
		@Override
		public long getGroupId(int groupPosition) {
			// TODO, may be better to use something else, instead of general position
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
								 View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Recycled headers are reused; every field is set again below, so no data from a
				// previous celebrity remains.
				convertView = new CelebrityHeaderView(parent.getContext());
			}

			Celebrity celebrity = getGroup(groupPosition).getCelebrity();

			((CelebrityHeaderView) convertView).setTutor(AppManager.getInstance(
					getActivity()).getLocalizedString(celebrity.getCelebrityName()));
			((CelebrityHeaderView) convertView).setTutorDescription(AppManager
					.getInstance(getActivity()).getLocalizedString(
							celebrity.getIntroduction()));
			((CelebrityHeaderView) convertView).loadTutorThumbImage(celebrity.getCelebrityId(), true);
			((CelebrityHeaderView) convertView).loadCoverImage(celebrity.getCelebrityId(), true);

			return convertView;
		}

		/**
		 * 得到孩子的身份
		 */
		@Override
		public LessonCellData getChild(int groupPosition, int childPosition) {
			// Positions index into the group's lesson list, so they must be within getGroupCount
			// and getChildrenCount.
			LessonCellData cellData = mListData.get(groupPosition).getLessonCellList()
					.get(childPosition);

			return cellData;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {

			// The child id is the lesson id.
			LessonCellData cellData = getChild(groupPosition, childPosition);

			Lesson lesson = cellData.getLesson();

			int lessonId = lesson.getLessonId();

			return lessonId;
		}

		/**
		 * 孩子的视图
		 */
		@Override
		public View getChildView(int groupPosition, int childPosition,
								 boolean isLastChild, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = new CelebrityRow(getActivity());
			}

			// 通过"group的位置”和“child的位置”来获取LessonCellData
			LessonCellData cellData = getChild(groupPosition, childPosition);
			Lesson lesson = cellData.getLesson();

			((CelebrityRow) convertView).setTitle(AppManager.getInstance(
					getActivity()).getLocalizedString(lesson.getTitle()));
			((CelebrityRow) convertView).setDuration(lesson
					.getFormattedTotalDuration(getActivity()));
			((CelebrityRow) convertView).loadVideoThumbImage(lesson.getLessonId(), true);

			// The map is filled by the same task that attaches the adapter, so it is set before
			// any row binds.
			String categoryName = mLessonCategoryMap.get(lesson.getLessonId());
			categoryName = AppManager.getInstance(getActivity()).getLocalizedString(
					categoryName);
			((CelebrityRow) convertView).setCategoryName(categoryName);

			// A price above zero hides the free tag; zero or a negative price shows it.
			if (lesson.getPrice() > 0) {
				((CelebrityRow) convertView).setIsNotFree();
			} else {
				((CelebrityRow) convertView).setIsFree();
			}

			// Set on every bind because rows are recycled and may carry the previous lesson's
			// mark.
			if (cellData.isPurchased()) {
				((CelebrityRow) convertView).showPurchasedMark();
			} else {
				((CelebrityRow) convertView).hidePurchasedMark();
			}

			return convertView;
		}

		/**
		 * 同一名人下lesson的数量
		 */
		@Override
		public int getChildrenCount(int groupPosition) {
			return mListData.get(groupPosition).getLessonCellList().size();
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

	}

	/**
	 * child的点击监听器
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
								int groupPosition, int childPosition, long id) {

		mToDetailFlag = true;

		// After opening the lesson, sends an analytics event. Its action is the click string plus
		// the "en" field parsed from the celebrity name as JSON; its label is the lesson id plus
		// the lesson label string.
		Lesson lesson = mExpandableListAdapter.getChild(groupPosition,
				childPosition).getLesson();

		// 跳转到视频细节
		showLessonDetails(lesson);

		// setup google analytics
		AnalyticsManager.getInstance().sendEventsToAnalytics(mTracker,
				SCREEN_NAME, getString(R.string.ANALYTICS_EVENT_ACTION_CLICK)
						+ JSONParser.optString(JSONParser
						.parseJSONString(mExpandableListAdapter.getGroup(
								groupPosition).getCelebrity()
								.getCelebrityName()), "en"),
				Integer.toString(
						mExpandableListAdapter.getChild(groupPosition,
								childPosition).getLesson().getLessonId())
						+ getString(R.string.ANALYTICS_EVENT_LABLE_LESSON)
		);
		// Returning false reports the click as not consumed to ExpandableListView.
		return false;
	}

}
