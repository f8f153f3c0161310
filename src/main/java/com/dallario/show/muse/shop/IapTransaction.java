/*
 * Models an in-app purchase transaction: who bought which product key, the receipt, the creation
 * and completion times, and a state from IapTransactionState. The JSON constructor reads each
 * column by its COL_ key. The numeric state goes through setState(int), which maps the number to
 * the enum constant carrying that value.
 */
package com.dallario.show.muse.shop;

import com.dallario.show.muse.main.JSONParser;

import org.json.JSONObject;

public class IapTransaction {

    public static final String TABLE_NAME = "bzShowMuse_iap_transaction";

    public static final String COL_CREATION_TIME = "creation_time";
    public static final String COL_TRANSACTION_ID = "id";
    public static final String COL_USER_ID = "user_id";
    public static final String COL_PRODUCT_KEY = "product_key";
    public static final String COL_STATE = "state";
    public static final String COL_COMPLETION_TIME = "completion_time";
    public static final String COL_RECEIPT = "receipt";

    /**
     * Each state has a fixed int code: failure states are negative, UNKNOWN is 0, and the progress
     * states rise from STARTED at 1 to COMPLETED at 3.
     */
    public enum IapTransactionState {
        INVALID_RECEPIT(-2), CANCELED(-1), UNKNOWN(0), STARTED(1), VERIFYING(2), COMPLETED(3);

        private final int numVal;

        IapTransactionState(int numVal) {
            this.numVal = numVal;
        }

        /**
         * Private to the enum, yet setState can call it, because an enclosing class can use the
         * private members of its nested types.
         */
        private int getNumVal() {
            return numVal;
        }
    }

    private String mCreationTime = "";
    private int mTransactionId;
    private int mUserId;
    private String mProductKey = "";
    /**
     * Starts null and stays null until a setState call finds a match.
     */
    private IapTransactionState mState;
    private String mCompletionTime = "";
    private String mReceipt = "";

    public IapTransaction() {

    }

    public IapTransaction(JSONObject json) {
        setCreationTime(JSONParser.optString(json, COL_CREATION_TIME));
        setTransactionId(JSONParser.optInt(json, COL_TRANSACTION_ID, 0));
        setUserId(JSONParser.optInt(json, COL_USER_ID, 0));
        setProductKey(JSONParser.optString(json, COL_PRODUCT_KEY));
        // The default passed here is 0, which maps to UNKNOWN.
        setState(JSONParser.optInt(json, COL_STATE, 0));
        setCompletionTime(JSONParser.optString(json, COL_COMPLETION_TIME));
        setReceipt(JSONParser.optString(json, COL_RECEIPT));
    }

    public String getCreationTime() {
        return mCreationTime;
    }

    public void setCreationTime(String creationTime) {
        this.mCreationTime = creationTime;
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

    public String getProductKey() {
        return mProductKey;
    }

    public void setProductKey(String productKey) {
        this.mProductKey = productKey;
    }

    public IapTransactionState getState() {
        return mState;
    }

    public void setState(IapTransactionState state) {
        this.mState = state;
    }

    /**
     * Runs a linear search over the enum constants. For example, 3 sets COMPLETED and -2 sets
     * INVALID_RECEPIT. A number with no matching constant, such as 4, leaves the current state
     * unchanged.
     */
    public void setState(int state) {
        IapTransactionState[] values = IapTransactionState.values();
        for (IapTransactionState v : values) {
            if (v.getNumVal() == state) {
                this.mState = v;
                break;
            }
        }
    }

    public String getCompletionTime() {
        return mCompletionTime;
    }

    public void setCompletionTime(String completionTime) {
        this.mCompletionTime = completionTime;
    }

    public String getReceipt() {
        return mReceipt;
    }

    public void setReceipt(String receipt) {
        this.mReceipt = receipt;
    }
}
