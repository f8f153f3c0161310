/*
 * Plain data holder that groups the account, notification, data cache, about and promotion section
 * forms with a flag for showing logout. It has only getters and setters and no logic of its own.
 */
package com.dallario.show.muse.settings;

public class SettingsForm {
	private AccountForm mAccount;
	private NotificationForm mNotification;
	private DataCacheForm mDataCache;
	private AboutForm mAbout;

	private PromotionForm mPromotionForm;

	/**
	 * Defaults to false, so logout is hidden until setShowLogout(true) is called.
	 */
	private boolean mShowLogout;

	public AccountForm getAccount() {
		return mAccount;
	}

	public void setAccount(AccountForm account) {
		this.mAccount = account;
	}

	public NotificationForm getNotification() {
		return mNotification;
	}

	public void setNotification(NotificationForm notification) {
		this.mNotification = notification;
	}

	public DataCacheForm getDataCache() {
		return mDataCache;
	}

	public void setDataCache(DataCacheForm dataCache) {
		this.mDataCache = dataCache;
	}

	public AboutForm getAbout() {
		return mAbout;
	}

	public void setAbout(AboutForm about) {
		this.mAbout = about;
	}

	public boolean isShowLogout() {
		return mShowLogout;
	}

	public void setShowLogout(boolean showLogout) {
		mShowLogout = showLogout;
	}

	public PromotionForm getmPromotionForm() {
		return mPromotionForm;
	}

	public void setmPromotionForm(PromotionForm mPromotionForm) {
		this.mPromotionForm = mPromotionForm;
	}

}
