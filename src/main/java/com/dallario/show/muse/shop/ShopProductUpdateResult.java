/*
 * Extends ApiResult with a product list and a time stamp string; KEY_PRODUCTS and KEY_TIME_STAMP
 * name the matching response keys.
 */
package com.dallario.show.muse.shop;

import com.dallario.show.muse.network.ApiResult;

import java.util.List;

public class ShopProductUpdateResult extends ApiResult {

    public static final String KEY_PRODUCTS = "products";
    public static final String KEY_TIME_STAMP = "time_stamp";

    /**
     * The wildcard type lets any product list be stored, so readers must cast the elements to the
     * type they expect.
     */
    private List<?> mProducts;
    private String mTimeStamp;

    public List<?> getProducts() {
        return mProducts;
    }

    public void setProducts(List<?> products) {
        this.mProducts = products;
    }

    public String getTimeStamp() {
        return mTimeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.mTimeStamp = timeStamp;
    }
}
