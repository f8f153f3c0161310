/* Billing stand-in (Google Play In-app Billing is not available here; see IabHelper): a paid
 * purchase. Only a purchase that a test armed with IabHelper.setNextPurchasePaid exists. */
package com.dallario.show.muse.shop;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {

    private String mSku;
    private String mOrderId;
    private String mToken;
    private String mDeveloperPayload;
    private String mPackageName;
    private long mPurchaseTime;

    Purchase(String sku, String orderId, String token, String developerPayload, String packageName) {
        mSku = sku;
        mOrderId = orderId;
        mToken = token;
        mDeveloperPayload = developerPayload;
        mPackageName = packageName;
        mPurchaseTime = System.currentTimeMillis();
    }

    public String getSku() {
        return mSku;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public String getToken() {
        return mToken;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    /**
     * The purchase as Play's purchase data JSON (purchaseState 0: purchased).
     */
    public String getOriginalJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("orderId", mOrderId);
            json.put("packageName", mPackageName);
            json.put("productId", mSku);
            json.put("purchaseTime", mPurchaseTime);
            json.put("purchaseState", 0);
            json.put("developerPayload", mDeveloperPayload);
            json.put("purchaseToken", mToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Nothing signs the stand-in's purchases, so the signature is empty.
     */
    public String getSignature() {
        return "";
    }
}
