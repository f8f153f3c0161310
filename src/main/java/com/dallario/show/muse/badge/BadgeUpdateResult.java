/*
 * Holds a parsed badge-sync response, adding the badge list and the server time stamp to
 * ApiResult. BadgeManager saves both only when getError() returns null.
 */
package com.dallario.show.muse.badge;

import com.dallario.show.muse.network.ApiResult;

import java.util.List;

public class BadgeUpdateResult extends ApiResult {

	public static final String KEY_BADGES = "badges";
	public static final String KEY_TIME_STAMP = "time_stamp";

	private List<Badge> mBadges;
	private String mTimeStamp;

	public BadgeUpdateResult() {
		// The time stamp starts empty and the badge list stays null until it is set.
		mTimeStamp = "";
	}

	public List<Badge> getBadges() {
		return mBadges;
	}

	public void setBadges(List<Badge> mBadges) {
		this.mBadges = mBadges;
	}

	public String getTimeStamp() {
		return mTimeStamp;
	}

	public void setTimeStamp(String timeStamp) {
		mTimeStamp = timeStamp;
	}
}
