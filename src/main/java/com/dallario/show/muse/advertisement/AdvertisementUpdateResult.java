/*
 * Parses an advertisement update response into a list of Advertisement objects and a timestamp
 * string, after parseCommonData handles the shared fields. Without JSON it holds an empty list and
 * an empty timestamp.
 */
package com.dallario.show.muse.advertisement;

import com.dallario.show.muse.network.ApiResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdvertisementUpdateResult extends ApiResult {
	public static final String KEY_TIME_STAMP = "time_stamp";
	public static final String KEY_ADVERTISEMENTS = "advertisements";
	
	private List<Advertisement> mAdvertisements;
	private String mTimestamp;
	
	public AdvertisementUpdateResult() {
		mAdvertisements = new ArrayList<Advertisement>();
		mTimestamp = "";
	}
	
	public AdvertisementUpdateResult(final JSONObject jsonObject) {
		this();
		// A null object keeps the defaults from this(): an empty list and an empty timestamp.
		if (jsonObject != null) {
			parseCommonData(jsonObject);
			mAdvertisements = new ArrayList<Advertisement>();
			JSONArray advertisementsJsonArray = jsonObject.optJSONArray(KEY_ADVERTISEMENTS);
			// A missing or non-array "advertisements" value makes the array null here, and the
			// loop then adds nothing.
			for (int i = 0; advertisementsJsonArray != null && i < advertisementsJsonArray.length(); ++i) {
				final JSONObject advertisementJsonObject = advertisementsJsonArray.optJSONObject(i);
				final Advertisement advertisement = new Advertisement(advertisementJsonObject);
				mAdvertisements.add(advertisement);
			}
			// optString returns an empty string when "time_stamp" is absent.
			mTimestamp = jsonObject.optString(KEY_TIME_STAMP);
		}
	}

	/**
	 * Returns the internal list itself, so edits by the caller change this result.
	 */
	public List<Advertisement> getAdvertisements() {
		return mAdvertisements;
	}

	public void setAdvertisement(List<Advertisement> advertisements) {
		mAdvertisements = advertisements;
	}

	public String getTimestamp() {
		return mTimestamp;
	}

	public void setTimestamp(String timestamp) {
		mTimestamp = timestamp;
	}	
}
