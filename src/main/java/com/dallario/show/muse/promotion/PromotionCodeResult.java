/*
 * Extends ApiResult with a success string, a coin count, a lesson progress and a lesson
 * transaction. Nothing here reads JSON, so every value stays at its default until a setter fills
 * it.
 */
package com.dallario.show.muse.promotion;

import com.dallario.show.muse.lesson.LessonProgress;
import com.dallario.show.muse.lesson.LessonTransaction;
import com.dallario.show.muse.network.ApiResult;

public class PromotionCodeResult extends ApiResult
{
	public static final String KEY_TRANSACTION = "transaction";
	public static final String KEY_PROGRESS = "progress";
	public static final String KEY_USER = "user";
	public static final String KEY_SUCCESS = "success";
	/**
	 * Kept as text, not a flag, and null until set.
	 */
	private String mSuccess;
	/**
	 * Zero until set.
	 */
	private int mCoins;
	private LessonProgress mProgress;
	private LessonTransaction mTransaction;

	public LessonTransaction getmTransaction()
	{
		return mTransaction;
	}

	public void setmTransaction(LessonTransaction mTransaction)
	{
		this.mTransaction = mTransaction;
	}

	public LessonProgress getmProgress()
	{
		return mProgress;
	}

	public void setmProgress(LessonProgress mProgress)
	{
		this.mProgress = mProgress;
	}

	public int getmCoins()
	{
		return mCoins;
	}

	public void setmCoins(int mCoins)
	{
		this.mCoins = mCoins;
	}

	public String getmSuccess()
	{
		return mSuccess;
	}

	public void setmSuccess(String mSuccess)
	{
		this.mSuccess = mSuccess;
	}
}
