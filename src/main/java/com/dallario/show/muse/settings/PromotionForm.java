/*
 * Holds a promotion string and a promotion code, both null until set.
 */
package com.dallario.show.muse.settings;

public class PromotionForm
{
	private String mPromotion;

	public String getmPromotion()
	{
		return mPromotion;
	}

	public String getmPromotionCode()
	{
		return mPromotionCode;
	}

	public void setmPromotion(String mPromotion)
	{
		this.mPromotion = mPromotion;
	}

	public void setmPromotionCode(String mPromotionCode)
	{
		this.mPromotionCode = mPromotionCode;
	}

	/**
	 * Declared after the methods that use it, which Java allows for fields.
	 */
	private String mPromotionCode;

}
