/*
 * Carries a success flag and an e-shop link on top of ApiResult's fields; this class has no
 * parsing code of its own, so both values arrive only through the setters.
 */
package com.dallario.show.muse.lesson;

import com.dallario.show.muse.network.ApiResult;

public class EshopLinkResult extends ApiResult {
    public static final String KEY_SUCCESS = "success";
    public static final String KEY_ESHOP_LINK = "eshop_link";

    private boolean mSuccess;
    private String mEshopLink;

    public boolean isSuccess() {
	return mSuccess;
    }

    public void setSuccess(boolean mSuccess) {
	this.mSuccess = mSuccess;
    }

    public String getEshopLink() {
	return mEshopLink;
    }

    public void setEshopLink(String mEshopLink) {
	this.mEshopLink = mEshopLink;
    }
}
