/*
 * Holds the outcome of a sticker purchase call, on top of what ApiResult carries: the purchase
 * transaction and a coin count.
 */
package com.dallario.show.muse.shop;

import com.dallario.show.muse.network.ApiResult;

public class StickerPurchaseResult extends ApiResult {
	
	public static final String KEY_TRANSACTION = "transaction";
	public static final String KEY_USER        = "user";
	
	private StickerTransaction mTransaction;
	/**
	 * Coin balance from the response; stays 0 until a caller sets it.
	 */
	private int mCoins;
	
	public StickerPurchaseResult() { }

	public StickerTransaction getTransaction() {
		return mTransaction;
	}

	public void setTransaction(StickerTransaction mTransaction) {
		this.mTransaction = mTransaction;
	}

	public int getCoins() {
		return mCoins;
	}

	public void setCoins(int mCoins) {
		this.mCoins = mCoins;
	}

}
