/*
 * Stand-in for BaseRecyclerViewAdapterHelper 2.x (not served), working replacement: a
 * RecyclerView adapter over one item layout and a data list, with a load-more footer (loading
 * view, failed view with retry, end of list). Members carry the names its callers use.
 */
package com.chad.library.adapter.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {

    /** View type of the load-more footer row. */
    public static final int LOADING_VIEW = 0x00000222;

    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }

    /** Context of the RecyclerView, set when the first row is created. */
    protected Context mContext;
    protected LayoutInflater mLayoutInflater;
    protected int mLayoutResId;
    protected List<T> mData;

    private View mLoadingView;
    private View mLoadMoreFailedView;
    private RequestLoadMoreListener mLoadMoreListener;
    /** False once the end of the list was reported; a new data set opens paging again. */
    private boolean mNextLoadEnable = true;
    /** True from a load-more request until its page, failure or end arrives. */
    private boolean mLoadingMore;
    private boolean mLoadMoreFailed;
    private boolean mFirstOnly = true;

    public BaseQuickAdapter(int layoutResId, List<T> data) {
        this.mLayoutResId = layoutResId;
        this.mData = data == null ? new ArrayList<T>() : data;
    }

    public BaseQuickAdapter(List<T> data) {
        this(0, data);
    }

    /** Binds one data row; adapters override it, by default it does nothing. */
    protected void convert(K helper, T item) {
    }

    // ---- data ----

    public List<T> getData() {
        return mData;
    }

    public T getItem(int position) {
        return position >= 0 && position < mData.size() ? mData.get(position) : null;
    }

    /** Replaces the data set; paging starts again. */
    public void setNewData(List<T> data) {
        this.mData = data == null ? new ArrayList<T>() : data;
        mNextLoadEnable = true;
        mLoadMoreFailed = false;
        notifyDataSetChanged();
    }

    /** Appends one page: the load-more request that asked for it is finished. */
    public void addData(List<T> newData) {
        mLoadingMore = false;
        mLoadMoreFailed = false;
        if (newData == null || newData.isEmpty()) {
            return;
        }
        int start = mData.size();
        mData.addAll(newData);
        notifyItemRangeInserted(getHeaderLayoutCount() + start, newData.size());
        // A footer still in sight after the page asks for the next one.
        notifyLoadMoreItem();
    }

    /** Replaces the item at position and redraws its row. */
    public void setData(int position, T item) {
        mData.set(position, item);
        notifyItemChanged(position);
    }

    /** Empties the data set; the caller sends the change notification. */
    public void clearData() {
        mData.clear();
    }

    // ---- load more ----

    public void setLoadingView(View loadingView) {
        this.mLoadingView = loadingView;
    }

    /** The footer's loading view, so a caller can show it again once pages arrive. */
    public View getLoadingView() {
        return mLoadingView;
    }

    public void setLoadMoreFailedView(View failedView) {
        this.mLoadMoreFailedView = failedView;
        failedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the failed footer asks for the same page again.
                mLoadMoreFailed = false;
                notifyLoadMoreItem();
            }
        });
    }

    public void setOnLoadMoreListener(RequestLoadMoreListener listener) {
        this.mLoadMoreListener = listener;
    }

    /** The running load is over; the footer may ask for the next page when it shows again. */
    public void loadComplete() {
        mLoadingMore = false;
    }

    /** No more pages: the footer goes away until a new data set is given. */
    public void loadMoreEnd() {
        mLoadingMore = false;
        boolean shown = getLoadMoreViewCount() == 1;
        mNextLoadEnable = false;
        if (shown) {
            notifyItemRemoved(getHeaderLayoutCount() + mData.size());
        }
    }

    /** The page request failed: the footer shows the failed view, which retries on a tap. */
    public void showLoadMoreFailedView() {
        mLoadingMore = false;
        mLoadMoreFailed = true;
        notifyLoadMoreItem();
    }

    /** Whether rows animate only on their first appearance (kept; no load animation is set). */
    public void isFirstOnly(boolean firstOnly) {
        this.mFirstOnly = firstOnly;
    }

    // ---- RecyclerView.Adapter ----

    public int getHeaderLayoutCount() {
        return 0;
    }

    public int getLoadMoreViewCount() {
        return mLoadMoreListener != null && mNextLoadEnable ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        return getHeaderLayoutCount() + mData.size() + getLoadMoreViewCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (position >= getHeaderLayoutCount() + mData.size()) {
            return LOADING_VIEW;
        }
        return getDefItemViewType(position - getHeaderLayoutCount());
    }

    protected int getDefItemViewType(int position) {
        return 0;
    }

    @SuppressWarnings("unchecked")
    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        this.mContext = parent.getContext();
        this.mLayoutInflater = LayoutInflater.from(mContext);
        if (viewType == LOADING_VIEW) {
            FrameLayout footer = new FrameLayout(mContext);
            footer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            return (K) new BaseViewHolder(footer);
        }
        return (K) new BaseViewHolder(mLayoutInflater.inflate(mLayoutResId, parent, false));
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        if (holder.getItemViewType() == LOADING_VIEW) {
            bindLoadMoreView(holder);
            return;
        }
        convert(holder, mData.get(position - getHeaderLayoutCount()));
    }

    private void bindLoadMoreView(K holder) {
        FrameLayout footer = (FrameLayout) holder.itemView;
        View shown = mLoadMoreFailed ? mLoadMoreFailedView : mLoadingView;
        footer.removeAllViews();
        if (shown != null) {
            if (shown.getParent() != null) {
                ((ViewGroup) shown.getParent()).removeView(shown);
            }
            footer.addView(shown);
        }
        // Under an empty list there is nothing to load "more" of: the loading view is hidden and
        // stays so until a caller shows it again.
        if (!mLoadMoreFailed && mLoadingView != null && mData.isEmpty()) {
            mLoadingView.setVisibility(View.GONE);
        }
        if (mLoadMoreFailed || mLoadingMore || mLoadMoreListener == null) {
            return;
        }
        mLoadingMore = true;
        // Asked after the layout pass, so the listener may change the data at once.
        footer.post(new Runnable() {
            @Override
            public void run() {
                if (mLoadMoreListener != null) {
                    mLoadMoreListener.onLoadMoreRequested();
                }
            }
        });
    }

    private void notifyLoadMoreItem() {
        if (getLoadMoreViewCount() == 1) {
            notifyItemChanged(getHeaderLayoutCount() + mData.size());
        }
    }
}
