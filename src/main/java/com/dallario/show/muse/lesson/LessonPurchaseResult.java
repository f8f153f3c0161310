/*
 * Extends ApiResult with a lesson purchase payload: a LessonTransaction, a LessonProgress and a
 * coin count. The class parses nothing itself; it returns only what its setters stored, and the
 * three KEY_ constants simply hold string keys. The two objects stay null until set.
 */
package com.dallario.show.muse.lesson;

import com.dallario.show.muse.network.ApiResult;

public class LessonPurchaseResult extends ApiResult {

    public static final String KEY_TRANSACTION  = "transaction";
    public static final String KEY_PROGRESS     = "progress";
    public static final String KEY_USER         = "user";

    private LessonTransaction  mTransaction;
    private LessonProgress     mProgress;
    private int                mCoins;

    public LessonPurchaseResult() {
        super();
    }

    public LessonTransaction getTransaction() {
        return mTransaction;
    }

    public void setTransaction(LessonTransaction transaction) {
        this.mTransaction = transaction;
    }

    public LessonProgress getProgress() {
        return mProgress;
    }

    public void setProgress(LessonProgress progress) {
        this.mProgress = progress;
    }

    public int getCoins() {
        return mCoins;
    }

    public void setCoins(int coins) {
        this.mCoins = coins;
    }

}
