/*
 * Holds one coin pack, filled from a JSON object through the JSONParser helpers. The JSON
 * constructor reads the creation and update times, id, key, title, description, price, coin value
 * and availability. Display order and localized price are not read from JSON, so they keep their
 * defaults (0 and empty) until their setters run. String fields start as empty strings, so a
 * default-built object returns empty text rather than null until a setter stores something else.
 */
package com.dallario.show.muse.shop;

import com.dallario.show.muse.main.JSONParser;

import org.json.JSONObject;

public class CoinProduct {

    /**
     * The COL_ constants below double as the JSON keys that the JSON constructor reads.
     */
    public static final String TABLE_NAME = "bzShowMuse_coin_product";

    public static final String COL_CREATION_TIME = "creation_time";
    public static final String COL_UPDATE_TIME = "update_time";
    public static final String COL_PRODUCT_ID = "id";
    public static final String COL_PRODUCT_KEY = "product_key";
    public static final String COL_TITLE = "title";
    public static final String COL_DESCRIPTION = "description";
    public static final String COL_PRICE = "price";
    public static final String COL_AVAILABLE = "available";
    public static final String COL_DISPLAY_ORDER = "display_order";
    public static final String COL_COIN_VALUE = "coin_value";
    public static final String COL_LOCALIZED_PRICE = "localized_price";

    private String mCreationTime = "";
    private String mUpdateTime = "";
    private int mProductId;
    private String mProductKey = "";
    private String mTitle = "";
    private String mProductDescription = "";
    private float mPrice;
    private boolean mAvailable;
    private int mDisplayOrder;
    private int mCoinValue;
    private String mLocalizedPrice = "";

    public CoinProduct() {

    }

    /**
     * Numeric fields fall back to the default 0 passed here. Price is read as a double and
     * narrowed to float, so a value such as 0.99 keeps only float precision.
     */
    public CoinProduct(JSONObject jsonCoinProduct) {
        setCreationTime(JSONParser.optString(jsonCoinProduct, COL_CREATION_TIME));
        setUpdateTime(JSONParser.optString(jsonCoinProduct, COL_UPDATE_TIME));
        setProductId(JSONParser.optInt(jsonCoinProduct, COL_PRODUCT_ID, 0));
        setProductKey(JSONParser.optString(jsonCoinProduct, COL_PRODUCT_KEY));
        setTitle(JSONParser.optString(jsonCoinProduct, COL_TITLE));
        setProductDescription(JSONParser.optString(jsonCoinProduct, COL_DESCRIPTION));
        setPrice((float) JSONParser.optDouble(jsonCoinProduct, COL_PRICE, 0));
        setCoinValue(JSONParser.optInt(jsonCoinProduct, COL_COIN_VALUE, 0));
        // Availability arrives as an int and goes through setAvailable(int), so any nonzero value
        // (1 or 2, for example) becomes true and only 0 becomes false.
        setAvailable(JSONParser.optInt(jsonCoinProduct, COL_AVAILABLE, 0));
    }

    public String getCreationTime() {
        return mCreationTime;
    }

    public void setCreationTime(String creationTime) {
        this.mCreationTime = creationTime;
    }

    public String getUpdateTime() {
        return mUpdateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.mUpdateTime = updateTime;
    }

    public int getProductId() {
        return mProductId;
    }

    public void setProductId(int productId) {
        this.mProductId = productId;
    }

    public String getProductKey() {
        return mProductKey;
    }

    public void setProductKey(String productKey) {
        this.mProductKey = productKey;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public String getProductDescription() {
        return mProductDescription;
    }

    public void setProductDescription(String productDescription) {
        this.mProductDescription = productDescription;
    }

    public float getPrice() {
        return mPrice;
    }

    public void setPrice(float price) {
        this.mPrice = price;
    }

    public boolean isAvailable() {
        return mAvailable;
    }

    /**
     * Returns the flag in the 0/1 form that setAvailable(int) accepts, so a round trip turns true
     * into 1 and false into 0.
     */
    public int isAvailableIntValue() {
        return mAvailable ? 1 : 0;
    }

    public void setAvailable(boolean available) {
        this.mAvailable = available;
    }

    public void setAvailable(int available) {
        this.mAvailable = available != 0;
    }

    public int getDisplayOrder() {
        return mDisplayOrder;
    }

    public void setDisplayOrder(int displayOrder) {
        this.mDisplayOrder = displayOrder;
    }

    public int getCoinValue() {
        return mCoinValue;
    }

    public void setCoinValue(int coinValue) {
        this.mCoinValue = coinValue;
    }

    public String getLocalizedPrice() {
        return mLocalizedPrice;
    }

    /**
     * Only set here, since the JSON constructor leaves it empty. CoinProductView shows this string
     * as the price when the locale is not China.
     */
    public void setLocalizedPrice(String localizedPrice) {
        this.mLocalizedPrice = localizedPrice;
    }
}
