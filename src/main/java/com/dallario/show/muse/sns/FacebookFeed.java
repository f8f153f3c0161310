package com.dallario.show.muse.sns;

/**
 * Holds the page id and source of one Facebook feed; the twin of WeiboFeed for the feed methods
 * of DataManager.
 */
public class FacebookFeed {

	public final static String TABLE_NAME = "bzShowMuse_facebook_feed";

	private String mPageId;
	private String mSourse;

	public String getPageId() {
		return mPageId;
	}

	public void setPageId(String pageId) {
		this.mPageId = pageId;
	}

	public String getSourse() {
		return mSourse;
	}

	public void setSourse(String sourse) {
		this.mSourse = sourse;
	}
}
