/*
 * Holds profile-level state: a static instance field, a context, the app data version, language
 * and server settings, basic request headers, a queue of file download tasks, and mute and
 * subtitle flags.
 */
package com.dallario.show.muse.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.dallario.show.muse.main.AppSetting;
import com.dallario.show.muse.network.FileDownloadTask;

import java.util.Map;
import java.util.Vector;

public class ProfileManager
{
	private static final String DEBUG_TAG = ProfileManager.class.getSimpleName();

	private static final String PREFS_APP_SERVER = "server";

	private static ProfileManager sProfileManager;

	private Context mContext;

	private float mAppDataVersion;
	private AppSetting.Language mAppLanguage;
	private AppSetting.Server mAppServer;
	private Map<String, String> mBasicRequestHeaders;

	private MessageReceiver mMessageReceiver;
	private IntentFilter mMessageFilter;

	private Vector<FileDownloadTask> mFileDownloadQueue;

	private boolean mIsMute;
	private boolean mShowSubrip;

	/**
	 * Logs the action of each intent it receives at info level and does nothing else with it.
	 */
	private class MessageReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();

			Log.i(DEBUG_TAG, "onReceive: " + action);
		}
	}
}
