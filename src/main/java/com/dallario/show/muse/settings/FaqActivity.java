/*
 * Shows the FAQ as a PDF read from a file path that AppManager supplies. onCreate binds the header
 * and the views, then starts the load. A progress bar stays visible until the PDF view reports
 * that loading is done. The resume and pause hooks report the screen to two analytics services.
 * Back, from the header or the device, closes the screen with a slide-out animation.
 */
package com.dallario.show.muse.settings;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.dallario.show.muse.MyApplication;
import com.dallario.show.muse.R;
import com.dallario.show.muse.analytics.AnalyticsManager;
import com.dallario.show.muse.header.HeaderFragment;
import com.dallario.show.muse.main.AppManager;
import com.google.android.gms.analytics.Tracker;
import com.joanzapata.pdfview.PDFView;
import com.joanzapata.pdfview.listener.OnLoadCompleteListener;
import com.tendcloud.tenddata.TCAgent;

import java.io.File;

public class FaqActivity extends Activity 
implements HeaderFragment.OnButtonClickListener{
	
	private static final String SCREEN_NAME = "FAQScreen";
	private static final String DEBUG_TAG = FaqActivity.class.getSimpleName();
	private Tracker mTracker;
	private HeaderFragment mHeaderFragment;
	private PDFView mPDFView;
	private ProgressBar       mProgressBar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Log.v(DEBUG_TAG, "onCreate");
		
		// The cast requires the app's Application class to be MyApplication.
		MyApplication application = (MyApplication) getApplication();
		mTracker = application.getDefaultTracker();
		
		setContentView(R.layout.activity_faq);
		
		mHeaderFragment = (HeaderFragment) getFragmentManager().findFragmentById(R.id.faq_header);
		mHeaderFragment.setHeaderTitle(getString(R.string.SETTINGS_FAQ));
		// Tag 1 must match the case that onHeaderButtonClick treats as back.
		mHeaderFragment.setLeftButton(1);
		
		mPDFView = (PDFView) findViewById(R.id.faq_pdfview);
		mPDFView.setSwipeVertical(true);
		mProgressBar = (ProgressBar) findViewById(R.id.faq_progress_bar);

		// Must run after the views are bound, because it uses both mPDFView and mProgressBar.
		loadFaq();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		Log.d(DEBUG_TAG, "onStart");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		Log.d(DEBUG_TAG, "onResume");
		// Screens
		AnalyticsManager.getInstance();
		AnalyticsManager.sendScreensToAnalytics(mTracker, SCREEN_NAME);
		// TalkingData Screen Record
		TCAgent.onPageStart(this, SCREEN_NAME);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		Log.d(DEBUG_TAG, "onPause");
		// TalkingData Screen Record
		TCAgent.onPageEnd(this, SCREEN_NAME);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		Log.d(DEBUG_TAG, "onStop");
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		Log.d(DEBUG_TAG, "onDestroy");
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
		// Runs after super, which finishes the activity, so the exit uses the slide animation.
		overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
	}

	@Override
	public void onHeaderButtonClick(int tag) {
		switch(tag) {
		case 1:
			onBackPressed();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Builds a loader for the FAQ file, shows the progress bar and starts the load. The completion
	 * callback hides the bar and logs the page count.
	 */
	private void loadFaq() {
		String faqPath = AppManager.getInstance(this).getFaqFilePath();
		PDFView.Configurator configurator = mPDFView.fromFile((new File(faqPath)));
				configurator.showMinimap(true);			
				configurator.swipeVertical(true);
				configurator.onLoad(new OnLoadCompleteListener() {
 
			            @Override
			            public void loadComplete(int nbPages) {
			            	Log.d(DEBUG_TAG, "loadComplete: " + nbPages);
			                mProgressBar.setVisibility(View.GONE);
			            }
			        });
				configurator.load();
				mProgressBar.setVisibility(View.VISIBLE);
                        
	}
}
