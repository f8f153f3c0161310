/* Payment stand-in: the Alipay SDK is not available here, so this helper pays nothing. Every
 * payment answers unpaid (Alipay's result status 6001, cancelled by the user) and the coin
 * transaction ends unsuccessful. */
package com.dallario.show.muse.shop;

import android.app.Activity;
import android.content.Intent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.util.Log;

public class AliPayHelper {

    private static final String TAG = AliPayHelper.class.getSimpleName();

    public static final String RESULT_STATUS_SUCCESS = "9000";
    public static final String RESULT_STATUS_CANCELLED = "6001";

    private Activity mActivity;

    public AliPayHelper(Activity activity) {
        mActivity = activity;
    }

    public void pay(Activity activity, String title, String description, String price, String productKey) {
        Log.v(TAG, "pay: " + productKey + " | " + title + " | " + price);
        onPayResult(RESULT_STATUS_CANCELLED);
    }

    private void onPayResult(String resultStatus) {
        Log.v(TAG, "resultStatus: " + resultStatus);

        Intent intent = new Intent();
        intent.setAction("com.dallario.show.muse.BROADCAST_MSG_SHOP_COIN_TRANSACTION_DID_COMPLETE");
        intent.putExtra("success", RESULT_STATUS_SUCCESS.equals(resultStatus));
        LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);
    }
}
