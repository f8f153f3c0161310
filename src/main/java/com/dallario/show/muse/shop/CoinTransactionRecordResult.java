/*
 * Holds one page of coin transaction records plus a flag saying whether more pages exist, and can
 * be passed through a Parcel. The parcel format is ApiResult's own fields first, then the
 * transaction list, then the next flag as an int.
 */
package com.dallario.show.muse.shop;

import android.os.Parcel;
import android.os.Parcelable;

import com.dallario.show.muse.network.ApiResult;

import java.util.ArrayList;
import java.util.List;

public class CoinTransactionRecordResult extends ApiResult {

    public static final String KEY_TRANSACTIONS = "transactions";
    public static final String KEY_NEXT = "next";

    private List<CoinTransaction> mTransactions;
    private boolean mNext;

    public CoinTransactionRecordResult() {

    }

    /**
     * super(parcel) must read ApiResult's fields before the list, matching writeToParcel, which
     * writes them first.
     */
    public CoinTransactionRecordResult(Parcel parcel) {
        super(parcel);
        readFromParcel(parcel);
    }

    public List<CoinTransaction> getTransactions() {
        return mTransactions;
    }

    public void setTransactions(List<CoinTransaction> transactions) {
        this.mTransactions = transactions;
    }

    public boolean hasNext() {
        return mNext;
    }

    /**
     * The flag travels through the Parcel as 1 or 0 and comes back through setNext(int), where any
     * nonzero value means true.
     */
    public int hasNextIntValue() {
        return mNext ? 1 : 0;
    }

    public void setNext(boolean next) {
        this.mNext = next;
    }

    public void setNext(int next) {
        this.mNext = next != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        super.writeToParcel(dest, flags);
        // writeList stores each CoinTransaction as a Parcelable, so readList later needs
        // CoinTransaction's class loader to rebuild them.
        dest.writeList(mTransactions);
        dest.writeInt(hasNextIntValue());
    }

    private void readFromParcel(Parcel in) {
        // readList fills an existing list, so one must be present
        if (mTransactions == null) {
            mTransactions = new ArrayList<CoinTransaction>();
        }
        in.readList(mTransactions, CoinTransaction.class.getClassLoader());
        setNext(in.readInt());
    }

    public static final Parcelable.Creator<CoinTransactionRecordResult> CREATOR = new Parcelable.Creator<CoinTransactionRecordResult>() {

        @Override
        public CoinTransactionRecordResult createFromParcel(Parcel source) {
            return new CoinTransactionRecordResult(source);
        }

        @Override
        public CoinTransactionRecordResult[] newArray(int size) {
            return new CoinTransactionRecordResult[size];
        }
    };
}
