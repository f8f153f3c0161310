/*
 * Holds a cache size and a clear label as plain strings, both null until set.
 */
package com.dallario.show.muse.settings;

public class DataCacheForm
{
	private String mCacheSize;
	private String mClear;

	public String getClear()
	{
		return mClear;
	}

	public void setClear(String clear)
	{
		this.mClear = clear;
	}

	public String getCacheSize()
	{
		return mCacheSize;
	}

	public void setCacheSize(String cacheSize)
	{
		this.mCacheSize = cacheSize;
	}
}
