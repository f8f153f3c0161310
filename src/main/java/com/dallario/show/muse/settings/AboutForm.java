/*
 * Holds two display strings for an about screen, both null until set.
 */
package com.dallario.show.muse.settings;

public class AboutForm
{
	private String mRateThisApp;
	private String mVersion;

	public String getRateThisApp()
	{
		return mRateThisApp;
	}

	public void setRateThisApp(String rateThisApp)
	{
		this.mRateThisApp = rateThisApp;
	}

	public String getVersion()
	{
		return mVersion;
	}

	public void setVersion(String version)
	{
		this.mVersion = version;
	}
}
