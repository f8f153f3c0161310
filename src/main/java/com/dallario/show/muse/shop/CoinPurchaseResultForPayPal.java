package com.dallario.show.muse.shop;

import com.dallario.show.muse.network.ApiResult;

/**
 * Server reply to a PayPal coin purchase: the user id and the new coin balance.
 */
public class CoinPurchaseResultForPayPal extends ApiResult {

    private String mUserId;
    private int mCoins;

    public String getUser_id() {
        return mUserId;
    }

    public void setUser_id(String userId) {
        this.mUserId = userId;
    }

    public int getCoins() {
        return mCoins;
    }

    public void setCoins(int coins) {
        this.mCoins = coins;
    }
}
