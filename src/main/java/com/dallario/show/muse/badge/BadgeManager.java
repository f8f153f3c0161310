/*
 * A singleton that holds the application context and serves the badge code. It builds cache file
 * paths and server URLs from preference and AppManager strings, and reads badge progress through
 * DataManager. It also opens the badge details screen and syncs badges. getUpdatedBadgesFromServer
 * sends a Volley GET with the stored time stamp. On a response, it records awards through
 * notifyBadgeAwards, saves the badges and the new stamp only when there is no error, and then
 * broadcasts BADGE_DID_UPDATE. mContext is static, so every instance reads the context stored by
 * the latest context constructor.
 */
package com.dallario.show.muse.badge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.beyondz.android.library.BZFile;
import com.beyondz.android.library.BZUtils;
import com.dallario.show.muse.R;
import com.dallario.show.muse.database.DataManager;
import com.dallario.show.muse.main.AppManager;
import com.dallario.show.muse.main.JSONParser;
import com.dallario.show.muse.main.PreferenceUtils;
import com.dallario.show.muse.network.NetworkManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BadgeManager {

	// private constants
	// ------------------------------------------------------------------------
	private static final String DEBUG_TAG = BadgeManager.class.getSimpleName();

	private static final String FILE_BADGE_DATA_ROOT = "APP_MANAGER_FILE_BADGE_DATA_ROOT";
	private static final String FILE_BADGE_COMPLETE_FORMAT = "APP_MANAGER_FILE_BADGE_COMPLETE_FORMAT";
	private static final String FILE_BADGE_INCOMPLETE_FORMAT = "APP_MANAGER_FILE_BADGE_INCOMPLETE_FORMAT";

	// static data and singleton
	// ------------------------------------------------------------------------
	private static BadgeManager sBadgeManager;

	/**
	 * The first call creates the instance with the application context. Later calls ignore their
	 * argument and return that same instance.
	 */
	public static BadgeManager getInstance(Context context) {
		if (sBadgeManager != null) {
			return sBadgeManager;
		} else {
			sBadgeManager = new BadgeManager(context.getApplicationContext());
			return sBadgeManager;
		}
	}

	// member variables
	// ------------------------------------------------------------------------
	private static Context mContext;

	// constructor
	// ------------------------------------------------------------------------
	public BadgeManager() {
	}

	// constructor
	public BadgeManager(Context context) {
		// Writes the shared static field. The no-argument constructor leaves it unchanged.
		mContext = context;
	}

	// badge notification
	// ------------------------------------------------------------------------
	public void notifyBadgeAwards(List<UserBadge> userBadges) {
		// verify user badges
		if (userBadges == null || userBadges.size() == 0) {
			// A null or empty list causes no database write and no broadcast.
			return;
		}

		// update badge data
		DataManager.getInstance(mContext).updateUserBadges(userBadges);

		// check if any badge has been completed
		boolean badgeCompleted = false;
		for (UserBadge userBadge : userBadges) {
			// A badge counts as completed only when its progress is exactly 100. One such badge is
			// enough to switch the broadcast to the award message.
			if (userBadge.getProgress() == 100) {
				badgeCompleted = true;
			}
		}

		// get updated badges
		List<String> badgeIds = new ArrayList<String>();
		for (UserBadge badge : userBadges) {
			badgeIds.add(String.valueOf(badge.getBadgeId()));
		}
		// Reads the same badges back from DataManager as BadgeProgress objects, so listeners
		// receive badge data together with progress instead of raw UserBadge items.
		List<BadgeProgress> updatedProgressList = DataManager.getInstance(
				mContext).getBadgeWithUserProgressByBadgeIds(badgeIds);
		// Copied into an ArrayList because Bundle.putParcelableArrayList only accepts an
		// ArrayList.
		ArrayList<BadgeProgress> updatedList = new ArrayList<BadgeProgress>(
				updatedProgressList);

		// broadcast message
		Bundle dataBundle = new Bundle();
		dataBundle.putParcelableArrayList(
				"dataObject", updatedList);
		//add user id
		dataBundle.putInt("dataObjectSecond", AppManager.getInstance(mContext).mCurrentUser.getUserId());

		// send with different messages when badge completed
		if (badgeCompleted) {
			// Both messages carry the same bundle: the list under "dataObject" and the current
			// user id under "dataObjectSecond".
			AppManager.getInstance(mContext).broadcastMessage(
					"com.dallario.show.muse.BROADCAST_MSG_BADGE_DID_AWARD", true, dataBundle);
		} else {
			AppManager.getInstance(mContext).broadcastMessage(
					"com.dallario.show.muse.BROADCAST_MSG_BADGE_DID_UPDATE", true, dataBundle);
		}
	}

	// utility methods
	// ------------------------------------------------------------------------
	public String getBadgeImageCachePath(int badgeId, boolean complete) {
		// get folder root path
		String folderRootPath = PreferenceUtils.getInstance(mContext)
				.getStringValue(FILE_BADGE_DATA_ROOT);

		// get file name
		String fileFormat;
		if (complete) {
			fileFormat = PreferenceUtils.getInstance(mContext).getStringValue(
					FILE_BADGE_COMPLETE_FORMAT);
		} else {
			fileFormat = PreferenceUtils.getInstance(mContext).getStringValue(
					FILE_BADGE_INCOMPLETE_FORMAT);

		}
		// badgeId is substituted into the file-name format read from preferences. The complete and
		// incomplete formats give separate files for the same badge.
		String fileName = String.format(fileFormat, badgeId);

		// construct file path
		String filePath = BZFile.makeFilePathInAppDataFolder(mContext,
				BZUtils.stringByAppendingPathComponent(folderRootPath, fileName));
		return filePath;
	}

	public String getBadgeImageRequestPath(int badgeId) {
		// Gets the badge-image API path template with no query parameters and inserts badgeId into
		// it.
		String pathFormat = AppManager.getInstance(mContext).getApiUrlString(
				"API_CONSTANT_PATH_GET_BADGE_IMAGE", null);
		String path = String.format(pathFormat, badgeId);
		return path;
	}

	public String getBadgeShareUrl(Badge badge) {
		// combine host and RESTful url
		String hostUrl = AppManager.getInstance(mContext).getServerHost();
		// The share URL is the server host followed by the badge-info path, with the badge id and
		// name formatted in. The name is inserted as is.
		String pathFormat = mContext
				.getString(R.string.API_CONSTANT_PATH_BADGE_INFO);
		String restfulUrl = String.format(pathFormat, badge.getBadgeId(),
				badge.getName());

		return hostUrl + restfulUrl;
	}

	// data manipulation
	// ------------------------------------------------------------------------
	public List<BadgeProgress> getCurrentUserBadges() {
		// Runs the same query as getBadgeWithProgressByCourseId, using course id 0 for the current
		// user.
		List<BadgeProgress> badgeProgressList = DataManager.getInstance(
				mContext).getBadgeWithUserProgress(
				AppManager.getInstance(mContext).mCurrentUser.getUserId(), 0);
		return badgeProgressList;
	}

	/**
	 * badges must not be null. Ids are passed to DataManager as strings.
	 */
	public List<BadgeProgress> getUserBadgesByBadges(List<Badge> badges) {
		List<String> badgeIds = new ArrayList<String>();
		for (Badge badge : badges) {
			badgeIds.add(String.valueOf(badge.getBadgeId()));
		}
		List<BadgeProgress> badgeProgressList = DataManager.getInstance(
				mContext).getBadgeWithUserProgressByBadgeIds(badgeIds);
		return badgeProgressList;
	}
	
	public List<BadgeProgress> getBadgeWithUserProgressByBadgeProgressArray (List<BadgeProgress> badgeProgress) {
		List<BadgeProgress> badgeProgressList = DataManager.getInstance(
				mContext).getBadgeWithUserProgressByBadgeProgressArray(badgeProgress);
		return badgeProgressList;
	}

	public void showBadgePopup(Activity activity, BadgeProgress source, int mode) {
		// construct intent
		Intent intent = new Intent(activity, BadgeDetailsActivity.class);
		// The detail screen receives the BadgeProgress under "dataObject" and the mode int under
		// "currentUser".
		intent.putExtra("dataObject", source);
		intent.putExtra("currentUser", mode);

		// start activity
		activity.startActivity(intent);
		// Must be called right after startActivity. The new screen fades in, and 0 means no exit
		// animation.
		activity.overridePendingTransition(R.anim.fade_in, 0);
	}
	
	/**
	 * get badge from database
	 * @param courseid
	 */
	public List<BadgeProgress> getBadgeWithProgressByCourseId(int courseid){
		List<BadgeProgress> badgeProgressList = DataManager.getInstance(mContext).getBadgeWithUserProgress(AppManager.getInstance(mContext).mCurrentUser.getUserId(), courseid);
		return badgeProgressList;
	}

	// server side operations
	// ------------------------------------------------------------------------
	public void getUpdatedBadgesFromServer() {
		// prepare time stamp
		String timeStamp = PreferenceUtils.getInstance(mContext)
				.getStringValue("badge_stamp");
		// Before any sync has stored "badge_stamp", the default time stamp from preferences is
		// sent.
		if (BZUtils.isNullOrEmptyString(timeStamp)) {
			timeStamp = PreferenceUtils.getInstance(mContext).getStringValue(
					"APP_SETTING_DEFAULT_TIME_STAMP");
		}

		// prepare parameters
		HashMap<String, String> parameterMap = new HashMap<String, String>();
		parameterMap.put("time_stamp",
				timeStamp);
		parameterMap.put("multi_lang",
				"1");

		// construct url string
		String urlString = AppManager.getInstance(mContext).getApiUrlString(
				"API_CONSTANT_PATH_GET_BADGE_DATA", parameterMap);

		// construct string request
		StringRequest request = new StringRequest(
				Request.Method.GET,
				urlString,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// parse response
						BadgeUpdateResult updateResult = JSONParser
								.parseBadgeUpdateResult(response);
						// Awards are recorded before the error is checked, so awards in a response
						// that also carries an error are still stored and broadcast.
						BadgeManager.getInstance(mContext).notifyBadgeAwards(
								updateResult.getAwards());

						// process result by saving data and broadcast messages
						boolean success = false;
						// Badges are saved and the stamp is advanced only when there is no error.
						// A failed sync therefore repeats from the old stamp the next time.
						if (updateResult.getError() == null) {
							DataManager.getInstance(mContext).updateBadges(
									updateResult.getBadges());
							PreferenceUtils.getInstance(mContext)
									.saveValueForKey("badge_stamp",
											updateResult.getTimeStamp());
							success = true;
						}

						// On success the bundle stays null. On an error it carries the ApiResult
						// error under "error".
						Bundle dataBundle = null;
						if (updateResult.getError() != null) {
							dataBundle = new Bundle();
							dataBundle
									.putParcelable(
											"error",
											updateResult.getError());
						}

						AppManager.getInstance(mContext).broadcastMessage(
								"com.dallario.show.muse.BROADCAST_MSG_BADGE_DID_UPDATE",
								success, dataBundle);
					}
				}, new Response.ErrorListener() {					
					@Override
					public void onErrorResponse(VolleyError error) {
						// send broadcast message
						Log.e(DEBUG_TAG, "### getUpdatedBadgesFromServer: "
								+ error);
						// A network failure broadcasts the same update message with false and no
						// bundle.
						AppManager.getInstance(mContext).broadcastMessage(
								"com.dallario.show.muse.BROADCAST_MSG_BADGE_DID_UPDATE",
								false, null);
					}
				}) {
			@Override
			public Priority getPriority() {
				// IMMEDIATE priority lets Volley dispatch this request ahead of requests with
				// lower priority.
				return Priority.IMMEDIATE;
			}
		};

		// enqueue request
		NetworkManager.getInstance(mContext).startRequest(request);
	}
}
