/*
 * Builds the settings screen from the XML preference resource, keeps its values in a named private
 * shared-preferences file, and wires each entry to AppManager, UserManager, DialogUtils or an
 * activity intent. onCreate registers a local broadcast receiver, inflates the preferences, looks
 * each one up by its string-resource key, then runs reloadForm and fills summaries; onDestroy
 * unregisters the receiver. Login and logout broadcasts rebuild the form. Promotion redemption is
 * a small state machine spread over the broadcast handlers: three shared flags make sure the
 * success dialog appears only after the promotion, the lesson refresh and the user sync have all
 * reported success.
 */
package com.dallario.show.muse.settings;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.beyondz.android.library.BZDevice;
import com.dallario.show.muse.MyApplication;
import com.dallario.show.muse.R;
import com.dallario.show.muse.analytics.AnalyticsManager;
import com.dallario.show.muse.main.AppManager;
import com.dallario.show.muse.network.ApiError;
import com.dallario.show.muse.user.User;
import com.dallario.show.muse.user.UserManager;
import com.dallario.show.muse.utils.DialogUtils;
import com.google.android.gms.analytics.Tracker;
import com.tendcloud.tenddata.TCAgent;

public class SettingFragment extends PreferenceFragment {

	/**
	 * Page name given to TCAgent and to the analytics tracker in onResume and onPause.
	 */
	public static final String SCREEN_NAME = "SettingScreen";

	private static final String DEBUG_TAG = SettingFragment.class.getSimpleName();

	/**
	 * These preference fields are filled by findPreference in onCreate, and the setup methods call
	 * them without null checks, so each key must exist in the settings XML.
	 */
	private PreferenceCategory mAccountPrefCat;
	private Preference mUsernamePref;
	private Preference mRegisterPref;

	private PreferenceCategory mSubripPrefCat;
	private Preference mSubripPref;

	private PreferenceCategory mNotificationPrefCat;
	private Preference mReceiveNotificationPref;
	private Preference mAlertSoundPreference;

	private PreferenceCategory mCachePrefCat;
	private Preference mClearCachePref;

	private PreferenceCategory mPromotion;
	private Preference mPromotionCode;

	private PreferenceCategory mAboutPrefCat;
	private Preference mFaqPref;
	private Preference mTutorPref;
	private Preference mRatePref;
	private Preference mVersionPref;

	private Preference mLogoutPref;

	private Tracker mTracker;

	private IntentFilter mMessageFilter;
	private MessageReceiver mMessageReceiver;
	/**
	 * Redemption flags: promotionProcessed is set when the server accepts a code, and the other
	 * two are set as their broadcasts succeed; isRedemptionProcessDone needs all three.
	 */
	private boolean promotionProcessed = false;
	private boolean lessonUpdated = false;
	private boolean userSynced = false;
	/**
	 * Message from the promotion broadcast, kept until the lesson and user replies arrive and then
	 * shown in the success dialog.
	 */
	private String successMSG = "";

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.d(DEBUG_TAG, "onAttach");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(DEBUG_TAG, "onCreate");

		MyApplication application = (MyApplication) getActivity()
				.getApplication();
		mTracker = application.getDefaultTracker();

		mMessageReceiver = new MessageReceiver();
		mMessageFilter = new IntentFilter();
		// The receiver compares actions with equalsIgnoreCase, so each string here must match one
		// of its branches to have any effect.
		mMessageFilter.addAction("com.dallario.show.muse.BROADCAST_MSG_USER_DID_LOGIN");
		mMessageFilter.addAction("com.dallario.show.muse.BROADCAST_MSG_USER_DID_LOGOUT");
		mMessageFilter
				.addAction("com.dallario.show.muse.BROADCAST_MSG_PROMOTION_PROCESS_COMPLETE");
		mMessageFilter.addAction("com.dallario.show.muse.BROADCAST_MSG_USER_DATA_DID_SYNC");
		mMessageFilter.addAction("com.dallario.show.muse.BROADCAST_MSG_LESSON_DID_UPDATE");
		// This receiver is unregistered in onDestroy.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				mMessageReceiver, mMessageFilter);

		// The name and mode are set before addPreferencesFromResource, so the inflated preferences
		// read and write this file rather than the default shared preferences.
		PreferenceManager prefMgrManager = getPreferenceManager();
		prefMgrManager.setSharedPreferencesName(getString(R.string.APP_PREFS));
		prefMgrManager.setSharedPreferencesMode(Context.MODE_PRIVATE);

		addPreferencesFromResource(R.xml.settings);

		mAccountPrefCat = (PreferenceCategory) findPreference(getString(R.string.SETTINGS_KEY_SECTION_ACCOUNT));
		mUsernamePref = (Preference) findPreference(getString(R.string.SETTINGS_KEY_USER_NAME));
		mRegisterPref = (Preference) findPreference(getString(R.string.SETTINGS_KEY_REGISTER));

		mSubripPrefCat = (PreferenceCategory) findPreference(getString(R.string.SETTINGS_KEY_SECTION_SUBRIP));
		mSubripPref = (Preference) findPreference(getString(R.string.SETTINGS_KEY_SUBRIP));

		mNotificationPrefCat = (PreferenceCategory) findPreference(getString(R.string.SETTINGS_KEY_SECTION_PUSH_NOTIFICATION));
		mReceiveNotificationPref = (Preference) findPreference(getString(R.string.SETTINGS_KEY_NOTIFICATION));
		mAlertSoundPreference = (Preference) findPreference(getString(R.string.SETTINGS_KEY_NOTIFICATION_SOUND));

		mCachePrefCat = (PreferenceCategory) findPreference(getString(R.string.SETTINGS_KEY_SECTION_DATA_CACHE));
		mClearCachePref = (Preference) findPreference(getString(R.string.SETTINGS_KEY_CLEAR_CACHE));

		mPromotion = (PreferenceCategory) findPreference(getString(R.string.SETTINGS_KEY_PROMOTION));
		mPromotionCode = (Preference) findPreference(getString(R.string.SETTINGS_KEY_PROMOTION_CODE));

		mAboutPrefCat = (PreferenceCategory) findPreference(getString(R.string.SETTINGS_KEY_SECTION_ABOUT));
		mFaqPref = (Preference) findPreference(getString(R.string.SETTINGS_KEY_FAQ));

		mTutorPref = (Preference) findPreference(getString(R.string.SETTINGS_KEY_TUTORIAL));

		mRatePref = (Preference) findPreference(getString(R.string.SETTINGS_KEY_RATE_THIS_APP));
		mVersionPref = (Preference) findPreference(getString(R.string.SETTINGS_KEY_VERSION));

		mLogoutPref = (Preference) findPreference(getString(R.string.SETTINGS_KEY_LOGOUT));

		// reloadForm runs first so that listeners and dynamic summaries are set before the
		// EditTextPreference summaries are filled.
		reloadForm();

		// Only top-level children are iterated here; initSettingValues descends into categories
		// itself.
		for (int i = 0; i < getPreferenceScreen().getPreferenceCount(); i++) {
			initSettingValues(getPreferenceScreen().getPreference(i));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);

		Log.d(DEBUG_TAG, "onCreateView");
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.d(DEBUG_TAG, "onStart");
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(DEBUG_TAG, "onResume");

		// Paired with onPageEnd in onPause, so each visible period of the screen is reported as
		// one page view.
		TCAgent.onPageStart(getActivity(), SCREEN_NAME);
		AnalyticsManager.getInstance().sendScreensToAnalytics(mTracker,
				SCREEN_NAME);
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.d(DEBUG_TAG, "onPause");

		TCAgent.onPageEnd(getActivity(), SCREEN_NAME);
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.d(DEBUG_TAG, "onStop");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.d(DEBUG_TAG, "onDestroyView");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(DEBUG_TAG, "onDestroy");

		// Matches the registration in onCreate; without it, broadcasts would keep reaching a
		// fragment that no longer has an activity.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
				mMessageReceiver);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		Log.d(DEBUG_TAG, "onDetach");
	}

	/**
	 * Recurses through categories at any depth and copies each EditTextPreference's current text
	 * into its summary. Other preference types are left unchanged.
	 */
	private void initSettingValues(Preference p) {
		if (p instanceof PreferenceCategory) {
			PreferenceCategory pCat = (PreferenceCategory) p;
			for (int i = 0; i < pCat.getPreferenceCount(); i++) {
				initSettingValues(pCat.getPreference(i));
			}
		} else if (p instanceof EditTextPreference) {
			EditTextPreference editTextPref = (EditTextPreference) p;
			p.setSummary(editTextPref.getText());
		}
	}

	/**
	 * Called from onCreate, after a successful login and after logout. Each call replaces the
	 * listeners and recomputes the username, register entry and cache size from the current state.
	 */
	private void reloadForm() {
		setupUsernameButton();
		setupRegisterButton();
		setupSubripButton();

		setupReceiveNotificationSwitch();
		setupNotificationSoundSwitch();

		setupClearCacheButton();

		setupPromotionCodeButton();

		setupFaqButton();
		setupTutorialButton();
		setupRateThisAppButton();
		setupVersionButton();

		setupLogoutButton();
	}

	private void setupUsernameButton() {

		User currentUser = AppManager.getInstance(getActivity())
				.getCurrentUser();
		// With no current user, the summary is an empty string.
		String username = (currentUser != null) ? currentUser.getUsername() : "";
		mUsernamePref.setSummary(username);
	}

	private void setupRegisterButton() {
		mRegisterPref
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

					@Override
					public boolean onPreferenceClick(Preference preference) {

						// Asks another part of the app to show login through a local broadcast
						// with two boolean extras. Returning false leaves the click to default
						// handling.
						Intent intent = new Intent();
						intent.setAction("com.dallario.show.muse.BROADCAST_MSG_REQUEST_USER_LOGIN");
						intent.putExtra("dataObject",
								false);
						intent.putExtra(
								"dataObjectSecond",
								true);
						LocalBroadcastManager.getInstance(getActivity())
								.sendBroadcast(intent);

						return false;
					}

				});

		User currentUser = AppManager.getInstance(getActivity())
				.getCurrentUser();
		// login type 0 means the user has not registered an account yet
		if (currentUser != null && currentUser.getLoginType() != 0) {
			// The register entry appears only when there is no user or the user's login type is 0;
			// otherwise it is taken out of the account category.
			mAccountPrefCat.removePreference(mRegisterPref);
		} else {
			mAccountPrefCat.addPreference(mRegisterPref);
		}

	}

	private void setupSubripButton() {
		mSubripPref
				.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

					@Override
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						// The cast requires a two-state preference such as a checkbox or switch.
						// Returning true lets the new value be saved to the preferences file.
						Boolean isShow = (Boolean) newValue;

						AppManager.getInstance(getActivity()).setShowSubrip(
								isShow);

						return true;
					}
				});
	}

	private void setupReceiveNotificationSwitch() {
		mReceiveNotificationPref
				.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

					@Override
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {

						boolean isReceive = ((Boolean) newValue).booleanValue();
						// Only switching on has a side effect (GCM registration through
						// AppManager); switching off only changes the stored value.
						if (isReceive) {
							AppManager.getInstance(getActivity())
									.registerGcmIfNeeded(true);
						}

						return true;
					}

				});
	}

	private void setupNotificationSoundSwitch() {

	}

	private void setupClearCacheButton() {
		// The summary shows the size string from AppManager. clearCache recomputes it after
		// clearing.
		String size = AppManager.getInstance(getActivity())
				.calculateCacheSize();
		mClearCachePref.setSummary(size);

		mClearCachePref
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

					@Override
					public boolean onPreferenceClick(Preference preference) {
						confirmClearCache();

						return false;
					}

				});
	}

	private void setupPromotionCodeButton() {
		mPromotionCode
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

					@Override
					public boolean onPreferenceClick(Preference preference) {
						inputPromotionCode();
						return false;
					}

				});
	}

	private void setupFaqButton() {
		mFaqPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {

				Intent intent = new Intent(getActivity(), FaqActivity.class);
				startActivity(intent);

				getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);

				return false;
			}
		});
	}

		private void setupTutorialButton(){

			mTutorPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {

					AppManager.getInstance(getActivity()).showTutorial(getActivity());

					return false;
				}
			});
		}


	private void setupRateThisAppButton() {
		mRatePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				String url = "market://details?id="
						+ getActivity().getPackageName();
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				// NO_HISTORY keeps the store page off the back stack, and MULTIPLE_TASK with
				// NEW_DOCUMENT opens it as its own task.
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
						| Intent.FLAG_ACTIVITY_MULTIPLE_TASK
						| Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					// Open web url
					url = "http://play.google.com/store/apps/details?id="
							+ getActivity().getPackageName();

					Intent webIntent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(url));
					webIntent
							.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
									| Intent.FLAG_ACTIVITY_MULTIPLE_TASK
									| Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
					startActivity(webIntent);
				}
				return false;
			}
		});
	}

	private void setupVersionButton() {
		String label = BZDevice.getAppVersionString(getActivity(), "%s");
		mVersionPref.setSummary(label);
	}

	private void setupLogoutButton() {
		mLogoutPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {

				// The progress dialog stays up while UserManager logs out. The result arrives as
				// the logout broadcast, which reloads the form and clears the cache.
				DialogUtils.showProgressDialog(getActivity(), null);

				UserManager.getInstance(getActivity()).userLogout();

				return false;
			}
		});
	}

	private void confirmClearCache() {
		String message = getString(R.string.SETTINGS_CONFIRM_CLEAR_CACHE);
		String laYes = getString(R.string.COMMON_YES);
		String laNo = getString(R.string.COMMON_NO);

		DialogUtils.showDialog(getActivity(), null, message, laYes, laNo,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only the positive button clears the cache; any other button just closes
						// the dialog.
						if (which == DialogInterface.BUTTON_POSITIVE) {
							clearCache();
						}
					}

				});
	}

	private void inputPromotionCode() {
		String title = getString(R.string.SETTINGS_PROMOTION);
		String message = getString(R.string.SETTINGS_INPUT_PROMOTION_CODE);
		String laContinue = getString(R.string.COMMON_CONTINUE);
		String laCancel = getString(R.string.COMMON_CANCEL);

		DialogUtils.showInputDialog(getActivity(), title, message, laContinue,
				laCancel, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == DialogInterface.BUTTON_POSITIVE) {
							// DialogUtils.getInputValue reads the text typed into the input dialog
							// just shown.
							String inputValue = DialogUtils.getInputValue();

							approvePromotionCode(inputValue);
						}
					}

				});
	}

	private void clearCache() {
		AppManager.getInstance(getActivity()).clearCache();

		String size = AppManager.getInstance(getActivity())
				.calculateCacheSize();
		mClearCachePref.setSummary(String.valueOf(size));
	}

	private void approvePromotionCode(String inputValue) {
		Log.v(DEBUG_TAG, "input Value: " + inputValue);
		// This progress dialog is hidden only by the promotion, lesson or sync handlers, when a
		// step fails or all three succeed.
		DialogUtils.showProgressDialog(getActivity(), null);
		AppManager.getInstance(getActivity()).verifyPromotionCodeToServer(
				inputValue);
	}

	private void onUserLoggedIn(boolean success) {
		Log.d(DEBUG_TAG, "onUserLoggedIn: " + success);
		if (success) {
			reloadForm();
		}
	}

	/**
	 * The success flag is not checked: the form is reloaded and the cache cleared whatever the
	 * result.
	 */
	private void onUserLoggedOut(boolean success) {
		reloadForm();
		clearCache();
	}

	/**
	 * A failure hides the progress dialog and logs error.getMessage(), so the broadcast must carry
	 * an ApiError when success is false. On success the two follow-up flags are reset, then the
	 * lesson refresh and the user sync are requested; their replies may come back in either order.
	 */
	private void onPromotionProcessCompleted(boolean success, ApiError error, String successMSG) {
		if (!success) {
			DialogUtils.hideProgressDialog();
			Log.e(DEBUG_TAG, error.getMessage());
			showPromotionFailDialog();
		} else {
			lessonUpdated = false;
			userSynced = false;
			promotionProcessed = true;
			AppManager.getInstance(getActivity()).getUpdatedLessonsFromServer();
			AppManager.getInstance(getActivity())
					.syncUserFromServer(false);
			this.successMSG = successMSG;
		}
	}

	private void onLessonUpdated(boolean success, ApiError error) {
		// Lesson updates that were not started by a redemption are ignored here.
		if (!promotionProcessed) {
			return;
		}
		if(success){
			lessonUpdated = true;
			isRedemptionProcessDone();
		}else{
			// Clearing promotionProcessed makes the handler for the other pending reply return
			// early, so at most one fail dialog is shown per redemption.
			promotionProcessed = false;
			DialogUtils.hideProgressDialog();
			Log.e(DEBUG_TAG, error.getMessage());
			showPromotionFailDialog();
		}


	}

	private void onUserSynced(boolean success, ApiError error) {
		// User syncs that were not started by a redemption are ignored here.
		if (!promotionProcessed) {
			return;
		}
		if(success){
			userSynced = true;
			isRedemptionProcessDone();
		}else{
			// Mirrors the lesson failure branch: the remaining pending reply is ignored once
			// promotionProcessed is cleared.
			promotionProcessed = false;
			DialogUtils.hideProgressDialog();
			Log.e(DEBUG_TAG, error.getMessage());
			showPromotionFailDialog();
		}
	}

	/**
	 * Trace: after promotion success the flags (promotionProcessed, lessonUpdated, userSynced) are
	 * (true, false, false). After lesson success they are (true, true, false) and nothing happens.
	 * After sync success they are (true, true, true), so the dialog is shown and
	 * promotionProcessed is cleared, which makes later lesson or sync broadcasts no-ops.
	 */
	private void isRedemptionProcessDone(){
		if(promotionProcessed&&lessonUpdated&&userSynced){
			promotionProcessed = false;
			DialogUtils.hideProgressDialog();
			String title = getResources().getString(R.string.PROMOTION_SUCCESS_TITLE);
			String buttonTitle = getString(R.string.COMMON_CONFIRM);
			DialogUtils.showConfirmDialog(getActivity(), title, successMSG, buttonTitle,
					null);
		}
	}

	private void showPromotionFailDialog() {
		String title = getResources().getString(R.string.PROMOTION_FAIL_TITLE);
		String reason = getString(R.string.PROMOTION_FAIL_MAIN);
		String buttonTitle = getString(R.string.COMMON_CONFIRM);

		DialogUtils.showConfirmDialog(getActivity(), title, reason, buttonTitle,
				null);
	}

	/**
	 * Sends each action to its handler. The "success" extra defaults to false when absent, and
	 * "error" is read as an ApiError parcelable.
	 */
	private class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action
					.equalsIgnoreCase("com.dallario.show.muse.BROADCAST_MSG_USER_DID_LOGIN")) {
				boolean success = intent.getBooleanExtra(
						"success", false);

				onUserLoggedIn(success);

			} else if (action
					.equalsIgnoreCase("com.dallario.show.muse.BROADCAST_MSG_USER_DID_LOGOUT")) {
				boolean success = intent.getBooleanExtra(
						"success", false);

				onUserLoggedOut(success);

			} else if (action
					.equalsIgnoreCase("com.dallario.show.muse.BROADCAST_MSG_PROMOTION_PROCESS_COMPLETE")) {
				boolean success = intent.getBooleanExtra(
						"success", false);
				ApiError error = intent
						.getParcelableExtra("error");

				// The success message is stored under an extra key that is the action string
				// itself.
				String successMSG = intent.getStringExtra("com.dallario.show.muse.BROADCAST_MSG_PROMOTION_PROCESS_COMPLETE");

				onPromotionProcessCompleted(success, error, successMSG);

			} else if (action
					.equalsIgnoreCase("com.dallario.show.muse.BROADCAST_MSG_LESSON_DID_UPDATE")) {
				boolean success = intent.getBooleanExtra(
						"success", false);
				ApiError error = intent
						.getParcelableExtra("error");

				onLessonUpdated(success, error);

			} else if (action
					.equalsIgnoreCase("com.dallario.show.muse.BROADCAST_MSG_USER_DATA_DID_SYNC")) {
				boolean success = intent.getBooleanExtra(
						"success", false);
				ApiError error = intent
						.getParcelableExtra("error");

				onUserSynced(success, error);
			}
		}

	}
}
