/*
 * Holds two on/off settings, notifications and notification sound, both false until set.
 */
package com.dallario.show.muse.settings;

public class NotificationForm
{
	private boolean _notificationOn;
	private boolean _notificationSoundOn;

	public boolean isNotificationOn()
	{
		return _notificationOn;
	}

	public void setNotificationOn(boolean notificationOn)
	{
		this._notificationOn = notificationOn;
	}

	public boolean isNotificationSoundOn()
	{
		return _notificationSoundOn;
	}

	public void setNotificationSoundOn(boolean notificationSoundOn)
	{
		this._notificationSoundOn = notificationSoundOn;
	}
}
