/*
 * Represents one coin balance change, built either from a JSON object using the COL_ keys or from
 * a Parcel, so it can be passed between Android components. writeToParcel and readFromParcel
 * handle the five fields in the same order: creation time, id, user id, action, delta. Changing
 * the order in one without the other shifts every field read after that point. Unlike the other
 * shop models, the string fields start as null when the default constructor is used.
 */
package com.dallario.show.muse.shop;

import android.os.Parcel;
import android.os.Parcelable;

import com.dallario.show.muse.main.JSONParser;

import org.json.JSONObject;

public class CoinTransaction implements Parcelable {

    public static final String TABLE_NAME = "bzShowMuse_coin_transaction";

    public static final String COL_CREATION_TIME = "creation_time";
    public static final String COL_TRANSACTION_ID = "id";
    public static final String COL_USER_ID = "user_id";
    public static final String COL_ACTION = "action";
    public static final String COL_DELTA = "delta";

    private String mCreationTime;
    private int mTransactionId;
    private int mUserId;
    private String mAction;
    private int mDelta;

    public CoinTransaction() {

    }

    /**
     * Missing numeric keys use the default 0 passed here.
     */
    public CoinTransaction(JSONObject jsonTransaction) {
        setCreationTime(JSONParser.optString(jsonTransaction, COL_CREATION_TIME));
        setTransactionId(JSONParser.optInt(jsonTransaction, COL_TRANSACTION_ID, 0));
        setUserId(JSONParser.optInt(jsonTransaction, COL_USER_ID, 0));
        setAction(JSONParser.optString(jsonTransaction, COL_ACTION));
        setDelta(JSONParser.optInt(jsonTransaction, COL_DELTA, 0));
    }

    /**
     * Used by CREATOR to rebuild an instance from the data that writeToParcel wrote.
     */
    public CoinTransaction(Parcel parcel) {
        readFromParcel(parcel);
    }

    public String getCreationTime() {
        return mCreationTime;
    }

    public void setCreationTime(String mCreationTime) {
        this.mCreationTime = mCreationTime;
    }

    public int getTransactionId() {
        return mTransactionId;
    }

    public void setTransactionId(int transactionId) {
        this.mTransactionId = transactionId;
    }

    public int getUserId() {
        return mUserId;
    }

    public void setUserId(int userId) {
        this.mUserId = userId;
    }

    public String getAction() {
        return mAction;
    }

    public void setAction(String action) {
        this.mAction = action;
    }

    public int getDelta() {
        return mDelta;
    }

    public void setDelta(int delta) {
        this.mDelta = delta;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // writeString also accepts null, so a default-built transaction with null strings can
        // still be written.
        dest.writeString(mCreationTime);
        dest.writeInt(mTransactionId);
        dest.writeInt(mUserId);
        dest.writeString(mAction);
        dest.writeInt(mDelta);
    }

    /**
     * Reads must follow the exact write order above, because a Parcel stores no field names.
     */
    private void readFromParcel(Parcel in) {
        setCreationTime(in.readString());
        setTransactionId(in.readInt());
        setUserId(in.readInt());
        setAction(in.readString());
        setDelta(in.readInt());
    }

    /**
     * Required by Parcelable. Android finds it by the name CREATOR to rebuild this type, including
     * inside lists read with readList.
     */
    public static final Parcelable.Creator<CoinTransaction> CREATOR = new Parcelable.Creator<CoinTransaction>() {

        @Override
        public CoinTransaction createFromParcel(Parcel source) {
            return new CoinTransaction(source);
        }

        @Override
        public CoinTransaction[] newArray(int size) {
            return new CoinTransaction[size];
        }
    };
}
