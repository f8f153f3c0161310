/*
 * Holds one parsed view-count API result: a view count, an int bonus value, two integer lists of
 * bonus counts and bonus amounts, and an over-a-week flag. Each value is read and written through
 * its own getter and setter, and the class extends ApiResult. The KEY_ constants are the string
 * names paired with these values.
 */
package com.dallario.show.muse.viewcount;

import com.dallario.show.muse.network.ApiResult;

import java.util.List;

//ViewCount 查看次数
public class ViewCountResult extends ApiResult {

    public static final String KEY_VIEW_COUNT = "view_count";
    public static final String KEY_BONUS_COUNT = "bonus_count";
    public static final String KEY_BONUS = "bonus";
    public static final String KEY_BONUS_AMOUNT = "bonus_amount";
    public static final String KEY_OVER_A_WEEK = "over_a_week";

    private int mViewCount;
    private List<Integer> mBonusCount;
    private int mBonus;
    private List<Integer> mBonusAmount;
    private boolean overAWeek;

    public int getViewCount() {
        return mViewCount;
    }

    public void setViewCount(int viewCount) {
        this.mViewCount = viewCount;
    }

    /**
     * Returns the stored list itself rather than a copy, so a caller's edits change this result;
     * it is null until setBonusCount is called.
     */
    public List<Integer> getBonusCount() {
        return mBonusCount;
    }

    public void setBonusCount(List<Integer> bonusCount) {
        this.mBonusCount = bonusCount;
    }

    public int getmBonus() {
        return mBonus;
    }

    public void setmBonus(int bonus) {
        this.mBonus = bonus;
    }

    public List<Integer> getmBonusAmount() {
        return mBonusAmount;
    }

    public void setmBonusAmount(List<Integer> bonusAmmount) {
        this.mBonusAmount = bonusAmmount;
    }

    public boolean isOverAWeek() {
        return overAWeek;
    }

    public void setOverAWeek(boolean isOverAWeek) {
        this.overAWeek = isOverAWeek;
    }

    /**
     * Lets a numeric flag be stored without the caller converting it: any nonzero value becomes
     * true, e.g. 1 or -1 gives true and 0 gives false.
     */
    public void setOverAWeek(int isOverAWeek) {
        this.overAWeek = isOverAWeek != 0;
    }
}
