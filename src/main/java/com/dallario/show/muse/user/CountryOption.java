/*
 * Holds an ISO country code with its display name, both empty by default.
 */
package com.dallario.show.muse.user;

public class CountryOption {
	private String mIsoCountryCode = "";
	private String mDisplayName = "";

	public String getISOCountryCode() {
		return mIsoCountryCode;
	}

	public void setISOCountryCode(String isoCountryCode) {
		mIsoCountryCode = isoCountryCode;
	}

	public String getDisplayName() {
		return mDisplayName;
	}

	public void setDisplayName(String displayName) {
		mDisplayName = displayName;
	}

	/**
	 * Returns the display name, the same value as getDisplayName.
	 */
	public String getFieldDescription() {
		return mDisplayName;
	}
}
