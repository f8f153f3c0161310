/*
 * Holds the account screen state: a username, a registration string, a show-info flag and which
 * login action is pending.
 */
package com.dallario.show.muse.settings;

public class AccountForm
{
	/**
	 * NONE means no action has been chosen yet.
	 */
	private enum Action {NONE, REGISTER, LOGIN;}

	/**
	 * Both text fields start empty rather than null, so they can be read before any setter runs.
	 */
	private String mUsername = "";
	private String mRegistration = "";

	private boolean mShowInfo;

	private Action mLoginAction = Action.NONE;

	public String getUsername()
	{
		return mUsername;
	}

	public void setUsername(String username)
	{
		this.mUsername = username;
	}

	public String getRegistration()
	{
		return mRegistration;
	}

	public void setRegistration(String registration)
	{
		this.mRegistration = registration;
	}

	public boolean isShowInfo()
	{
		return mShowInfo;
	}

	public void setShowInfo(boolean showInfo)
	{
		this.mShowInfo = showInfo;
	}

	public Action getLoginAction()
	{
		return mLoginAction;
	}

	public void setLoginAction(Action loginAction)
	{
		this.mLoginAction = loginAction;
	}
}
