/*
 * Groups string constants for Weibo feed data, namely keys such as statuses, user and created_at,
 * column names alongside a table name, and a timestamp pattern, together with one mutable page ID
 * and source value exposed through getters and setters.
 */
package com.dallario.show.muse.sns;

public class WeiboFeed {
	/**
	 * A java.text.SimpleDateFormat pattern: short day name, short month name, day, 24-hour time,
	 * numeric zone offset, then a four-digit year.
	 */
	public final static String WEIBO_FEED_TIMESTAMP_FORMAT = "EEE MMM dd HH:mm:ss Z yyyy";
	
	public final static String KEY_STATUSES = "statuses";
	public final static String KEY_SCREEN_NAME = "screen_name";
    public final static String KEY_ID = "id";
    public final static String KEY_CREATED_AT = "created_at";
    public final static String KEY_TEXT = "text";
    
	public final static String KEY_REPOSTS_COUNT = "reposts_count";
    public final static String KEY_COMMENTS_COUNT = "comments_count";
    public final static String KEY_ID_STR = "idstr";
    public final static String KEY_RETWEETED_STATUS = "retweeted_status";
    /**
     * The constant named for a thumbnail maps to the key "bmiddle_pic".
     */
    public final static String KEY_THUMBNAIL_PIC = "bmiddle_pic";
    public final static String KEY_ORIGINAL_PIC = "original_pic";
    
    public final static String KEY_USER = "user"; 
    public final static String KEY_ATTITUDES_COUNT = "attitudes_count";
   
    /**
     * COL_ID and KEY_ID share the value "id".
     */
    public final static String COL_ID = "id";
	public final static String COL_PAGE_ID = "page_id";
	public final static String COL_CREATED_TIME = "created_time";
	public final static String COL_MESSAGE = "message";
	public final static String COL_FROM_ID = "from_id"; 
	public final static String COL_FROM_NAME = "from_name";
	public final static String COL_SOURCE = "source"; 
	public final static String COL_THUMBNAIL = "thumbnail";
	public final static String COL_LIKE_COUNT = "like_count";
	public final static String COL_COMMENT_COUNT = "comment_count";
	public final static String COL_LIKED = "liked";
	public final static String COL_SHARE_COUNT = "share_count";
	public final static String COL_PICTURE = "picture";
	
	public final static String TABLE_NAME = "bzShowMuse_weibo_feed";

	/**
	 * Neither field has a default, so both getters return null until their setter is called.
	 */
	private String mPageId;
	private String mSourse;
	
	/**
	 * @return the pageId
	 */
	public String getPageId() {
		return mPageId;
	}

	/**
	 * @param pageId the pageId to set
	 */
	public void setPageId(String pageId) {
		this.mPageId = pageId;
	}
	
	/**
	 * @return the source
	 */
	public String getSourse() {
		return mSourse;
	}

	/**
	 * @param sourse the source to set
	 */
	public void setSourse(String sourse) {
		this.mSourse = sourse;
	}
}
