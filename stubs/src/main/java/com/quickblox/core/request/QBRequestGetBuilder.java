/* Stand-in working replacement for QuickBlox 2.x (not served): paging and order of a list request
 * to the in-process QuickBlox server (skip, limit, sort field and direction). */
package com.quickblox.core.request;

public class QBRequestGetBuilder {

    private int mSkip = 0;
    private int mLimit = 0;
    private String mSortField;
    private boolean mSortDescending;

    public void setPagesSkip(int skip) {
        mSkip = skip;
    }

    public void setPagesLimit(int limit) {
        mLimit = limit;
    }

    public void sortDesc(String field) {
        mSortField = field;
        mSortDescending = true;
    }

    public int getPagesSkip() {
        return mSkip;
    }

    /** 0 means no limit. */
    public int getPagesLimit() {
        return mLimit;
    }

    public String getSortField() {
        return mSortField;
    }

    public boolean isSortDescending() {
        return mSortDescending;
    }
}
