/* Billing stand-in: Google Play In-app Billing is not available here, so this helper pays
 * nothing. Setup succeeds, the inventory owns nothing, and a purchase flow answers that the user
 * cancelled, unless a test's own call to setNextPurchasePaid makes the next purchase report a paid
 * Purchase. As with Play, the answer comes back as the activity result of the purchase screen (the
 * stand-in com.android.vending.billing.PurchaseActivity), which the activity hands to
 * handleActivityResult; only then is the purchase listener called. */
package com.dallario.show.muse.shop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.android.vending.billing.PurchaseActivity;

import java.util.HashMap;
import java.util.Map;

public class IabHelper {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
    public static final int IABHELPER_USER_CANCELLED = -1005;

    /** Order id and token of the paid purchase a test armed, or null. */
    private static String[] sNextPaidPurchase;
    /** Paid purchases not consumed yet, by sku. */
    private static final Map<String, Purchase> sOwnedPurchases = new HashMap<String, Purchase>();

    private Context mContext;
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;
    private Purchase mPendingPurchase;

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
                purchase = new Purchase(sku, sNextPaidPurchase[0], sNextPaidPurchase[1],
                        extraData, mContext.getPackageName());
                sNextPaidPurchase = null;
                sOwnedPurchases.put(sku, purchase);
            }
        }

        mRequestCode = requestCode;
        mPurchaseListener = listener;
        mPendingPurchase = purchase;
        Intent intent = new Intent(activity, PurchaseActivity.class);
        if (purchase == null) {
            intent.putExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_USER_CANCELED);
        } else {
            intent.putExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
            intent.putExtra("INAPP_PURCHASE_DATA", purchase.getOriginalJson());
            intent.putExtra("INAPP_DATA_SIGNATURE", purchase.getSignature());
        }
        activity.startActivityForResult(intent, requestCode);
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
     * True when the result is the purchase screen's: the purchase listener then gets the paid
     * purchase, or a user-cancelled failure.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != mRequestCode || mPurchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;
        if (resultCode == Activity.RESULT_OK && data != null
                && data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK) == BILLING_RESPONSE_RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), mPendingPurchase);
        } else {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
        }
        return true;
    }
}
