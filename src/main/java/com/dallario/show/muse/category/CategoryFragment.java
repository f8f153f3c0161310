/*
 * Shows the home screen: an advertisement banner hosted in a child AdvertisementFragment above a
 * grid of category summaries. onStart asks AppManager to refresh advertisements from the server
 * and loads categories on a background AsyncTask; refresh results come back as local broadcasts,
 * which MessageReceiver turns into onAdvertisementUpdated or onLessonUpdated calls. The receiver
 * is registered in onCreate and unregistered in onDestroy. The host activity must implement both
 * listener interfaces, and clicks on categories go to that host while advertisement clicks are
 * dispatched by type to a browser intent or to ContentActivity navigation.
 */
package com.dallario.show.muse.category;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.dallario.show.muse.ContentActivity;
import com.dallario.show.muse.MyApplication;
import com.dallario.show.muse.R;
import com.dallario.show.muse.advertisement.Advertisement;
import com.dallario.show.muse.advertisement.AdvertisementDownloadTask;
import com.dallario.show.muse.advertisement.AdvertisementFragment;
import com.dallario.show.muse.analytics.AnalyticsManager;
import com.dallario.show.muse.lesson.CategorySummary;
import com.dallario.show.muse.lesson.LessonListFragment;
import com.dallario.show.muse.lesson.LessonVideoActivity;
import com.dallario.show.muse.main.AppManager;
import com.dallario.show.muse.network.ApiError;
import com.google.android.gms.analytics.Tracker;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * The homepage fragment (category fragment) for showing the available categories.
 */
public class CategoryFragment extends Fragment implements CategorySummaryView.CategorySummaryViewListener,
        AdvertisementFragment.AdvertisementClickListener {

    /**
     * Page name reported to TCAgent in onResume/onPause and to Google Analytics in onResume.
     */
    public static final String SCREEN_NAME = "CategoryScreen";
    /**
     * Receives the localized category name when a category that is not marked coming soon is
     * tapped.
     */
    public interface OnCategoryClickListener {
        void onCategoryClicked(String category);
    }

    public interface OnScrollChangeListner {
        boolean isTabOn();
    }

    // views
    private static final String CATEGORY_IMAGE_ID_FORMAT = "adv-%d";
    private ScrollView mCategoryScrollView;
    private RelativeLayout mAdvertisementLayout;

    // advertisement fragment
    private AdvertisementFragment mAdvertisementFragment;
    private CategoryGridView mCategoryGridView;
    private List<Advertisement> mAdvertisements;
    private List<CategorySummary> mCategories;
    private int mAdvertisementWidth;
    private int mAdvertisementHeight;

    // item adapter and view
    private CategorySummaryAdapter mAdapter;

    // data structure
    private OnCategoryClickListener mListener;
    private OnScrollChangeListner mScrollChangeListener;
    /**
     * Created empty in onCreate; onDestroyView clears the callback of every task in it.
     */
    private List<AdvertisementDownloadTask> mAdvImageTaskList;

    // constant
    private static final double ADVERTISEMENT_XY_RATIO = 1.711229920387268;

    // progress bar
    private ProgressBar mProgressBar;

    // NOTE: for debug only.
    public final static String DEBUG_TAG = CategoryFragment.class.getSimpleName();

    // GA
    private Tracker mTracker;

    //broadcast
    private  IntentFilter mMessageFilter;
    private MessageReceiver mMessageReceiver;

    //image loading
    private int mAdvImageDownloadedCount = 0;

    private static final String CATEGORY_FUNC_CLEAR_SLIDE = "javascript:clearSlides()";
    private static final String CATEGORY_FUNC_ADD_SLIDE = "javascript:addSlide('%s', %d)";
    private static final String CATEGORY_FUNC_INIT_SLIDER = "javascript:initSlider(%s)";
    private static final String CATEGORY_FUNC_PLAY_SLIDER = "javascript:playSlider(%d)";
    private static final String CATEGORY_FUNC_PAUSE_SLIDER = "javascript:pauseSlider()";

    private static final String CATEGORY_FUNC_DISPLAY_IMAGE = "javascript:displayImage('%s', '%s')";
    public static final String INJECT_SLIDER_WIDTH = "###SLIDER_WIDTH###";
    public static final String INJECT_SLIDER_HEIGHT = "###SLIDER_HEIGHT###";
    public static final String INJECT_DEVICE_PLATFORM = "###DEVICE_PLATFORM###";

    /********************************************
     * Fragment Lifecycle
     ********************************************/
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.d(DEBUG_TAG, "onAttach");
        // Both listener checks run here so a host lacking either interface fails at attach time
        // with ClassCastException instead of later, when a click reaches mListener.
        if (activity instanceof OnCategoryClickListener) {
            mListener = (OnCategoryClickListener) activity;
        }
        else {
            throw new ClassCastException(activity.toString() + " must implemenet OnCategoryClickListener");
        }

        if (activity instanceof OnScrollChangeListner) {
            mScrollChangeListener = (OnScrollChangeListner) activity;
        }
        else {
            throw new ClassCastException(activity.toString() + " must implemenet OnScrollChangeListner");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v(DEBUG_TAG, "onCreate");
        // Obtain the shared Tracker instance.
        MyApplication application = (MyApplication) getActivity().getApplication();
        mTracker = application.getDefaultTracker();

        // Created before any view exists so the loop in onDestroyView always has a list to walk.
        mAdvImageTaskList = new ArrayList<AdvertisementDownloadTask>();
        
        //receive message
        mMessageReceiver = new MessageReceiver();
        mMessageFilter = new IntentFilter();
        mMessageFilter.addAction("com.dallario.show.muse.BROADCAST_MSG_ADVERTISEMENT_DID_UPDATE");
        mMessageFilter.addAction("com.dallario.show.muse.BROADCAST_MSG_LESSON_DID_UPDATE");
        // Registered for the whole fragment lifetime, not just while the view exists; the matching
        // unregister is in onDestroy.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver, mMessageFilter);     
        
    }

    @SuppressLint({"JavascriptInterface", "NewApi"})
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.v(DEBUG_TAG, "onCreateView");
        View view = inflater.inflate(R.layout.fragment_category, container, false);

        // The banner fragment is added through the activity's fragment manager into a frame inside
        // this fragment's layout; commitAllowingStateLoss avoids an exception if state was already
        // saved, at the cost of the transaction being lost in that case.
        mAdvertisementFragment = new AdvertisementFragment();
        FragmentTransaction ft = this.getFragmentManager().beginTransaction();
        ft.replace(R.id.category_advertisement_frame, mAdvertisementFragment);
        ft.commitAllowingStateLoss();
        // Clicks on a banner item come back to onAdvertisementClicked on this fragment.
        mAdvertisementFragment.setOnAdvertisementClickListener(this);

        mCategoryGridView = (CategoryGridView) view.findViewById(R.id.category_wrapper);
        mProgressBar = (ProgressBar) view.findViewById(R.id.advertisement_progress_bar);
        mCategoryScrollView = (ScrollView) view.findViewById(R.id.category_scroll_view);
        mAdvertisementLayout = (RelativeLayout) view.findViewById(R.id.advertisement_banner_wrapper);
        mCategoryGridView.setFocusable(false);

        // set banner height based on screen width
        LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) mAdvertisementLayout.getLayoutParams();
        // Screen width, not the container width, drives the banner size; only the height is set,
        // the layout supplies the width.
        int mAdvertisementWidth = AppManager.getInstance(this.getActivity().getApplicationContext()).getDeviceScreenSize().x;
        int mAdvertisementHeight = (int) (mAdvertisementWidth / ADVERTISEMENT_XY_RATIO);
        p.height = mAdvertisementHeight;
        mAdvertisementLayout.setLayoutParams(p);

        // The adapter starts empty; rows appear only after loadCategories finishes and
        // displayCategories pushes data in.
        mAdapter = new CategorySummaryAdapter(getActivity());
        mCategoryGridView.setAdapter(mAdapter);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(DEBUG_TAG, "onStart");

        // from network and then local
        updateAdvertisementsFromServer();
        loadCategories();

    }

    @Override
    public void onResume() {
        super.onResume();

        // tendcloud
        TCAgent.onPageStart(getActivity(), SCREEN_NAME);

        // GA
        AnalyticsManager.getInstance();
        AnalyticsManager.sendScreensToAnalytics(mTracker, SCREEN_NAME);
    }

    @Override
    public void onPause() {
        super.onPause();

        // tendcloud
        TCAgent.onPageEnd(getActivity(), SCREEN_NAME);

    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(DEBUG_TAG, "onStop");
    }

    @Override
    public void onDestroyView() {
        // Download tasks can outlive the view; dropping their callbacks keeps a late completion
        // from calling into a fragment whose views are gone.
        for (AdvertisementDownloadTask task: mAdvImageTaskList) {
            task.setCallback(null);
        }

        // When the activity is finishing its fragment manager tears the child down with it, so the
        // explicit removal only happens for a view destroyed while the activity lives on.
        if (!this.getActivity().isFinishing()) {
            FragmentTransaction ft = this.getFragmentManager().beginTransaction();
            ft.remove(mAdvertisementFragment);
            ft.commitAllowingStateLoss();
        }

        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; after this no update broadcasts reach the
        // fragment.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /********************************************
     * Business Logic : Advertisement
     ********************************************/
    public void updateAdvertisementsFromServer() {

        // The progress bar stays visible until onAdvertisementUpdated runs, which happens only
        // when the advertisement broadcast arrives.
        showWebViewLoadingIndicator();
        AppManager.getInstance(this.getActivity()).getUpdatedAdvertisementsFromServer();

    }

    /**
     * Hides the indicator on success and failure alike; on failure the error is ignored and the
     * banner keeps whatever advertisements it already had.
     */
    public void onAdvertisementUpdated(boolean success, ApiError error) {
        hideWebViewLoadingIndicator();

        // On success the list is reread from local storage through AppManager rather than taken
        // from the broadcast, then handed to the banner and its timer is started.
        if (success) {
            mAdvertisements = AppManager.getInstance(this.getActivity()).loadAllAdvertisements();
            mAdvertisementFragment.setAdvertisements(mAdvertisements);
            mAdvertisementFragment.startTimer();
        }
    }

    /********************************************
     * Business Logic : Category
     ********************************************/
    public void onLessonUpdated(boolean success, ApiError error) {
        this.loadCategories();
    }

    public void loadCategories() {
        // The load runs off the main thread; onPostExecute runs on the UI thread, so updating
        // mCategories and the adapter there is allowed.
        AsyncTask<Void, Void, List<CategorySummary>> loadingTask = new AsyncTask<Void, Void, List<CategorySummary>>() {
            @Override
            protected List<CategorySummary> doInBackground(Void... params) {
                return AppManager.getInstance(CategoryFragment.this.getActivity()).loadAllCategories();
            }

            @Override
            protected void onPostExecute(List<CategorySummary> results) {
                mCategories = results;
                displayCategories();
            }
        };
        loadingTask.execute();
    }

    public void displayCategories() {
        // The adapter copies the list into its own, so later changes to mCategories do not show
        // until this is called again.
        mAdapter.updateData(mCategories);
    }

    public void showCelebrityDetails(int celebrityId) {
    }

    /********************************************
     * Customized Methods
     ********************************************/
    private void showWebViewLoadingIndicator() {
        // show indicator
        mProgressBar.setVisibility(View.VISIBLE);
    }

    private void hideWebViewLoadingIndicator() {
        // hide indicator
        mProgressBar.setVisibility(View.GONE);
    }

    /********************************************
     * Customized Classes
     ********************************************/
    private class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Actions are matched case-insensitively; a missing success extra counts as failure
            // and the error extra may be null.
            String action = intent.getAction();
            if (action.equalsIgnoreCase("com.dallario.show.muse.BROADCAST_MSG_ADVERTISEMENT_DID_UPDATE")) {
                boolean success = intent.getBooleanExtra("success", false);
                ApiError error = intent.getParcelableExtra("error");
                onAdvertisementUpdated(success, error);
            } else if (action.equalsIgnoreCase("com.dallario.show.muse.BROADCAST_MSG_LESSON_DID_UPDATE")) {
                boolean success = intent.getBooleanExtra("success", false);
                ApiError error = intent.getParcelableExtra("error");
                onLessonUpdated(success, error);
            }
        }
    }

    private class CategorySummaryAdapter extends BaseAdapter {

        /**
         * Owned by the adapter; filled only through updateData, which replaces its whole contents.
         */
        private List<CategorySummary> mCategorySummaries;

        public CategorySummaryAdapter(Context context) {
            mCategorySummaries = new ArrayList<CategorySummary>();
        }

        public void updateData(List<CategorySummary> categories) {
            if (mCategorySummaries == null) {
                mCategorySummaries = new ArrayList<CategorySummary>();
            }
            // Clear then addAll replaces rather than appends, so repeated reloads never duplicate
            // categories; notifyDataSetChanged makes the grid redraw with the new count.
            mCategorySummaries.clear();
            mCategorySummaries.addAll(categories);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mCategorySummaries.size();
        }

        @Override
        public CategorySummary getItem(int position) {
            return mCategorySummaries.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is the category's own id, so it is stable across reloads.
            return getItem(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view is cast back to CategorySummaryView, which holds because this
            // adapter creates no other view type.
            CategorySummaryView summaryView = (convertView == null) ? new CategorySummaryView(
                    getActivity()) : (CategorySummaryView) convertView;
            CategorySummary summary = getItem(position);
            CategorySummary tag = (CategorySummary) summaryView.getTag();
            // A recycled view is reconfigured only when it shows a different summary object, as
            // after a reload. Otherwise every getView would start a new thumbnail download for the
            // same category.
            if (tag != summary) {
                summaryView.configView(summary);
                summaryView.setClickable(true);
                summaryView.setTag(summary);
                // The listener is set inside the tag check too, which is enough because it is
                // always this fragment.
                summaryView.setListener(CategoryFragment.this);
            }

            return summaryView;
        }
    }

    @Override
    public void onCategorySummaryViewClicked(CategorySummary view) {
        Log.v(DEBUG_TAG,"coming soon: "+view.ismComingSoon() );
        if(view.ismComingSoon()){
            Intent intent = new Intent(getActivity(),ComingSoonActivity.class);
            intent.putExtra("coming_soon_words", view.getmComingSoonTxt());
            startActivity(intent);
        }else {
            String category = AppManager.getInstance(this.getActivity()).getLocalizedString(view.getName());
            mListener.onCategoryClicked(category);
        }
    }

    /********************************************
     * Callbacks
     ********************************************/
    // advertisement click callback
    @Override
    public void onAdvertisementClicked(final Advertisement adv) {
        // dispatch based on the type
        switch (adv.getType()) {
            case 1: {
                // web page
                Uri targetUrl = Uri.parse(adv.getParameter());
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, targetUrl);
                startActivity(browserIntent);
                break;
            }

            case 2:
                //view lesson
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ContentActivity activity = (ContentActivity) (getActivity());
                        activity.changeToLesson(adv.getParameter());
                    }
                });

                break;

            case 3:
                //view star
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ContentActivity activity = (ContentActivity) (getActivity());
                        activity.changeToCelebrity(adv.getParameter());
                    }
                });

                break;

            case 4: {
                Uri targetUrl = Uri.parse(adv.getParameter());
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, targetUrl);
                startActivity(browserIntent);

                break;
            }
            case 5: {
                //多个课程
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ContentActivity activity = (ContentActivity) (getActivity());
                        // The parameter is read as a package id and the lesson list is opened in
                        // PACKAGE mode.
                        activity.changeToLesson(Integer.parseInt(adv.getParameter()), LessonListFragment.Type.PACKAGE);
                    }
                });

                break;
            }

            case 6:
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent i = new Intent(getActivity(), LessonVideoActivity.class);
                        // The lesson is looked up locally by the parsed id and passed under the
                        // extra key "intentLesson".
                        i.putExtra("intentLesson", AppManager.getInstance(getActivity()).getLessonById(Integer.parseInt(adv.getParameter())));
                        startActivity(i);
                    }
                });

                break;

            default:
                // Unknown types do nothing beyond this log line.
                Log.v(DEBUG_TAG, "### Unsupported adv type: " + adv.getType());
        }
    }
}
