/*
 * Stand-in for BaseRecyclerViewAdapterHelper 2.x (not served), working replacement: the row
 * holder with view lookup and chained setters. Shrunk names as its callers use them:
 * a(id, text) sets text, b(id, visible) shows or hides, b(id, resId) sets an image, c(id) makes a
 * child view report clicks to OnItemChildClickListener, d(id) finds a view, d() is the row's
 * position, A() is the row view.
 */
package com.chad.library.adapter.base;

import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.LinkedHashSet;
import java.util.Set;

public class BaseViewHolder extends RecyclerView.ViewHolder {

    private final SparseArray<View> views = new SparseArray<View>();
    private final Set<Integer> childClickViewIds = new LinkedHashSet<Integer>();

    public BaseViewHolder(View view) {
        super(view);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }

    public <T extends View> T d(int viewId) {
        return getView(viewId);
    }

    public View getConvertView() {
        return itemView;
    }

    public View A() {
        return getConvertView();
    }

    /** Position of this row in the adapter's list. */
    public int d() {
        return getLayoutPosition();
    }

    public BaseViewHolder setText(int viewId, CharSequence value) {
        TextView view = getView(viewId);
        view.setText(value);
        return this;
    }

    public BaseViewHolder a(int viewId, CharSequence value) {
        return setText(viewId, value);
    }

    public BaseViewHolder setVisible(int viewId, boolean visible) {
        View view = getView(viewId);
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public BaseViewHolder b(int viewId, boolean visible) {
        return setVisible(viewId, visible);
    }

    public BaseViewHolder setImageResource(int viewId, int imageResId) {
        ImageView view = getView(viewId);
        view.setImageResource(imageResId);
        return this;
    }

    public BaseViewHolder b(int viewId, int imageResId) {
        return setImageResource(viewId, imageResId);
    }

    /** Taps on this child view go to the RecyclerView's OnItemChildClickListener. */
    public BaseViewHolder addOnClickListener(int viewId) {
        childClickViewIds.add(viewId);
        return this;
    }

    public BaseViewHolder c(int viewId) {
        return addOnClickListener(viewId);
    }

    public Set<Integer> getChildClickViewIds() {
        return childClickViewIds;
    }
}
