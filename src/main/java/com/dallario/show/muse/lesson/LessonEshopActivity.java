/*
 * Shows an online shop page for one lesson inside a WebView. onCreate resolves the lesson's cell
 * data from the launching intent, registers a local broadcast receiver, then asks AppManager for
 * the shop link by lesson id. The link comes back later as a broadcast, and MessageReceiver hands
 * it to setupWebView, which loads it and shows a progress bar until WebClientCallback reports the
 * page finished. Header button clicks move through the WebView history or close the screen, and
 * resume and pause report screen start and end to two analytics services.
 */
package com.dallario.show.muse.lesson;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.dallario.show.muse.MyApplication;
import com.dallario.show.muse.R;
import com.dallario.show.muse.analytics.AnalyticsManager;
import com.dallario.show.muse.header.HeaderFragment;
import com.dallario.show.muse.main.AppManager;
import com.google.android.gms.analytics.Tracker;
import com.tendcloud.tenddata.TCAgent;

public class LessonEshopActivity extends Activity implements HeaderFragment.OnButtonClickListener {
	private static final String SCREEN_NAME = "OnlineShopScreen";
	private static final String DEBUG_TAG = LessonEshopActivity.class.getSimpleName();
	
	private HeaderFragment mHeaderFragment;
	private MessageReceiver mMessageReceiver;
	private IntentFilter mMessageFilter;
	private WebView mWebView;
	private LessonCellData mLessonCellData;
	private ProgressBar mProgressBar;
	private Tracker mTracker;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// GA
		MyApplication application = (MyApplication) getApplication();
		// The tracker is kept for onResume, which sends the screen view each time the activity
		// comes to the foreground.
		mTracker = application.getDefaultTracker();
		
		mMessageReceiver = new MessageReceiver();
		mMessageFilter = new IntentFilter();
		// This action string must match the one checked in MessageReceiver.onReceive, which
		// ignores any other action.
		mMessageFilter.addAction("com.dallario.show.muse.BROADCAST_MSG_ESHOP_LINK_IS_CREATED");
	
		setContentView(R.layout.activity_lesson_eshop);
		
		mWebView = (WebView)findViewById(R.id.lesson_eshop_webview);
		mProgressBar = (ProgressBar)findViewById(R.id.lesson_eshop_loading_bar);
		
		mHeaderFragment = (HeaderFragment) getFragmentManager().findFragmentById(R.id.lesson_eshop_header);
		mHeaderFragment.setLeftButton(1);
		mHeaderFragment.setRightButton(14);
		mHeaderFragment.setRight2ndButton(13);
		mHeaderFragment.setHeaderTitle(getResources().getString(R.string.LESSON_ESHOP_TITLE));
		
		// Cell data is used directly when passed; otherwise it is looked up from a Lesson extra.
		// One of the two must give non-null data, because getEshopLink reads its lesson id right
		// after.
		mLessonCellData = (LessonCellData)getIntent().getParcelableExtra("intentCellData");
		if(mLessonCellData == null) {
			Lesson lesson = (Lesson)getIntent().getParcelableExtra("intentLesson");
			mLessonCellData = AppManager.getInstance(this).getLessonCellDataByLesson(lesson);
		}
		
		//Register the broadcast receiver for listening to server response; it stays registered
		// until onDestroy, so a link that arrives while the activity is paused still loads the page.
		LocalBroadcastManager.getInstance(this)
		.registerReceiver(mMessageReceiver, mMessageFilter);
		
		// Called only after the receiver is registered, so the reply broadcast already has a
		// listener.
		getEshopLink();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		Log.v(DEBUG_TAG, "onStart");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Page start here and page end in onPause bracket each foreground period under the same
		// screen name.
		TCAgent.onPageStart(this, SCREEN_NAME);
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
		Log.v(DEBUG_TAG, "onStop");
	}
	
	@Override
	public void onDestroy() {
		// Pairs with the registration in onCreate; a link broadcast sent after this point no
		// longer reaches this activity.
		super.onDestroy();
		//Unregister the broadcast receiver
		LocalBroadcastManager.getInstance(this)
		.unregisterReceiver(mMessageReceiver);
		Log.v(DEBUG_TAG, "onDestroy");
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
		// Applied after super finishes the activity, so the exit slides out to the right.
		overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
	}
	
	private void getEshopLink() {
		// Only starts the request; the result arrives later as the link broadcast, which calls
		// setupWebView.
		AppManager.getInstance(this).getEshopLink(mLessonCellData.getLesson().getLessonId());
	}
	
	private void setupWebView(final String eshoplink) {
		// The client is set before loading so onPageFinished can hide the progress bar, and it
		// keeps link navigation inside the WebView.
		mWebView.setWebViewClient(new WebClientCallback());
		mWebView.getSettings().setJavaScriptEnabled(true);
		// The posted load runs from the view's message queue after this method returns, so the
		// cache mode and the visible progress bar set below are already in place when loading
		// starts.
		mWebView.post(new Runnable() {
			@Override
			public void run() {
				mWebView.postUrl(eshoplink, null);
			}
		});
		Log.v(DEBUG_TAG, AppManager.getInstance(this).getApiUrlString("API_CONSTANT_PATH_START_ESHOP", null));
	    // On KitKat and later, cached resources are used whenever present, even if expired, and
	    // the network is used only on a cache miss.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
	        mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
	    }
	    showLoadingIndicator();
	}
	
	public void hideLoadingIndicator() {
		mProgressBar.setVisibility(View.INVISIBLE);
	}
	
	public void showLoadingIndicator() {
		mProgressBar.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onHeaderButtonClick(int tag) {
		switch(tag) {
		case 14:
			if(mWebView.canGoForward()) mWebView.goForward();
			break;
		case 1:
			onBackPressed();
			break;
		case 13:
			if(mWebView.canGoBack()) mWebView.goBack();
			break;
		}
	}
	
	private class WebClientCallback extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning false lets the WebView load each clicked link itself, which builds the
			// history used by the header's back and forward buttons.
			return false;
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			// Runs for every finished page, including later navigations, and only hides the bar.
			hideLoadingIndicator();
		}
	}
	
	private class MessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equalsIgnoreCase("com.dallario.show.muse.BROADCAST_MSG_ESHOP_LINK_IS_CREATED")) {
				// The link is read from the "dataObject" extra and passed on unchanged.
				String eshoplink = intent.getStringExtra("dataObject");
				setupWebView(eshoplink);
			}
		}
	}
}
