/* Billing stand-in (Google Play In-app Billing is not available here; see IabHelper): what the
 * user owns, which is nothing unless a test armed a paid purchase that was not consumed yet. */
package com.dallario.show.muse.shop;

import java.util.HashMap;
import java.util.Map;

public class Inventory {

    private Map<String, Purchase> mPurchases;

    Inventory(Map<String, Purchase> purchases) {
        mPurchases = new HashMap<String, Purchase>(purchases);
    }

    /**
     * The purchase of this sku, or null when it is not owned.
     */
    public Purchase getPurchase(String sku) {
        return mPurchases.get(sku);
    }
}
