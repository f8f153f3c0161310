package com.dallario.show.muse;

import android.os.Build;

import cn.jpush.android.api.JPushInterface;

import com.dallario.show.muse.chat.ChatManager;
import com.dallario.show.muse.main.AppManager;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.lzy.okhttputils.OkHttpUtils;
import com.tendcloud.tenddata.TCAgent;

import org.piwik.sdk.PiwikApplication;

/**
 * Application-wide setup: memory callbacks, the HTTP client, chat session, analytics and push are
 * started once per process in onCreate. The newer screens read their Piwik tracker from it.
 */
public class MyApplication extends PiwikApplication{
	 private Tracker mTracker;
	 private MemoryBoss mMemoryBoss;
		  
	/**
	 * Synchronized so that concurrent first callers share one lazily built tracker instead of each
	 * creating one.
	 */
	public synchronized Tracker getDefaultTracker() {
		if (mTracker == null) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			mTracker = analytics.newTracker("UA-XXXXXXXX-X");
		}
		return mTracker;
	}
		
	@Override
	public void onCreate() {
		super.onCreate();
		OkHttpUtils.init(this);
		
		// mMemoryBoss stays null below API 14, so the two background accessors below need API 14
		// or later.
		if (Build.VERSION.SDK_INT >= 14){
			mMemoryBoss = new MemoryBoss();
			this.registerComponentCallbacks(mMemoryBoss);
		}
		
		//========================
		// Init Quickblox SDK
		//========================
		
		ChatManager.getInstance(this).initQuickbloxFramework();
		// The framework is initialized before the session is created on it.
		ChatManager.getInstance(this).createQuickbloxSession();
		
		TCAgent.LOG_ON = true;
		TCAgent.init(this);
		TCAgent.setReportUncaughtExceptions(true);
		
		
		// Start JPush, with debug logging in development mode
		JPushInterface.setDebugMode(AppManager.isDevelopmentMode()); 	
		JPushInterface.init(this);     	
	}

	public boolean isAppWentToBackground() {
		return mMemoryBoss.isAppWentToBackground();
	}

	public void setAppWentToBackground(boolean isAppWentToBackground) {
		this.mMemoryBoss.setAppWentToBackground(isAppWentToBackground);
	}
}
