/* Billing stand-in: Google Play In-app Billing is not available here, so this helper pays
 * nothing. Setup succeeds, the inventory owns nothing, and a purchase flow answers that the user
 * cancelled, unless a test's own call to setNextPurchasePaid makes the next purchase report a paid
 * Purchase. No purchase screen is started, so no activity result belongs to it. */
package com.dallario.show.muse.shop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class IabHelper {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
    public static final int IABHELPER_USER_CANCELLED = -1005;

    public static final String ITEM_TYPE_INAPP = "inapp";

    /** Order id and token of the paid purchase a test armed, or null. */
    private static String[] sNextPaidPurchase;
    /** Paid purchases not consumed yet, by sku. */
    private static final Map<String, Purchase> sOwnedPurchases = new HashMap<String, Purchase>();

    private Context mContext;
    private String mSignatureBase64;

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /**
     * Test hook: the next purchase flow reports a paid purchase with this order id and token.
     */
    public static synchronized void setNextPurchasePaid(String orderId, String token) {
        sNextPaidPurchase = new String[] {orderId, token};
    }

    public IabHelper(Context context, String base64PublicKey) {
        mContext = context.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        Inventory inventory;
        synchronized (IabHelper.class) {
            inventory = new Inventory(sOwnedPurchases);
        }
        listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) throws IabAsyncInProgressException {
        Purchase purchase = null;
        synchronized (IabHelper.class) {
            if (sNextPaidPurchase != null) {
                purchase = new Purchase(ITEM_TYPE_INAPP, sku, sNextPaidPurchase[0], sNextPaidPurchase[1],
                        extraData, mContext.getPackageName());
                sNextPaidPurchase = null;
                sOwnedPurchases.put(sku, purchase);
            }
        }

        if (purchase == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
        } else {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        }
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
        boolean owned;
        synchronized (IabHelper.class) {
            owned = sOwnedPurchases.remove(purchase.getSku()) != null;
        }

        if (owned) {
            listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku()));
        } else {
            listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned: " + purchase.getSku()));
        }
    }

    /**
     * No purchase screen is ever started, so no activity result is the helper's.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
