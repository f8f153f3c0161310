/*
 * Carries the outcome of a coin purchase call on top of ApiResult: the in-app transaction record,
 * a coin count and a message. The KEY_ constants name the transaction, user and message parts of
 * the response.
 */
package com.dallario.show.muse.shop;

import com.dallario.show.muse.network.ApiResult;
import com.dallario.show.muse.user.Messages;

import org.json.JSONObject;

public class CoinPurchaseResult extends ApiResult {

    public final static String KEY_TRANSACTION = "transaction";
    public final static String KEY_USER = "user";
    public final static String KEY_MESSAGE = "message";

    private IapTransaction mTransaction;
    private Messages message;
    private int mCoins;

    public IapTransaction getTransaction() {
        return mTransaction;
    }

    public void setTransaction(IapTransaction transaction) {
        this.mTransaction = transaction;
    }

    public int getCoins() {
        return mCoins;
    }

    public void setCoins(int coins) {
        this.mCoins = coins;
    }

    public Messages getMessage() {
        return message;
    }

    public void setMessage(Messages message) {
        this.message = message;
    }

    /**
     * Wraps the raw JSON in a new Messages object, replacing any message set earlier.
     */
    public void setMessage(JSONObject message) {
        this.message = new Messages(message);
    }
}
