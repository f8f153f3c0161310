/*
 * Stand-in for the MoPub SDK, old API (com.mopub; the served 5.x differs), plain: wraps a list adapter to place ads among its rows. No ads are loaded, so it shows the
 * wrapped adapter's rows unchanged and passes on its change notifications.
 */
package com.mopub.nativeads;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

public class MoPubAdAdapter extends BaseAdapter {

    private final Adapter originalAdapter;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            notifyDataSetInvalidated();
        }
    };

    public MoPubAdAdapter(Context context, Adapter originalAdapter) {
        this.originalAdapter = originalAdapter;
        originalAdapter.registerDataSetObserver(observer);
    }

    /**
     * Ignored in this stub, so no ad can ever be drawn; the MoPub SDK keeps the renderer to draw
     * native ads.
     */
    public void registerAdRenderer(MoPubNativeAdRenderer adRenderer) {
    }

    /**
     * Does nothing in this stub; in the MoPub SDK it requests ads and places them among the
     * wrapped rows.
     */
    public void loadAds(String adUnitId, RequestParameters requestParameters) {
    }

    /**
     * Always answers the same position here because no ads take rows; the MoPub SDK shifts it past
     * any ads placed before it.
     */
    public int getAdjustedPosition(int originalPosition) {
        return originalPosition;
    }

    public void destroy() {
        originalAdapter.unregisterDataSetObserver(observer);
    }

    @Override
    public int getCount() {
        return originalAdapter.getCount();
    }

    @Override
    public Object getItem(int position) {
        return originalAdapter.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return originalAdapter.getItemId(position);
    }

    @Override
    public boolean hasStableIds() {
        return originalAdapter.hasStableIds();
    }

    @Override
    public int getItemViewType(int position) {
        return originalAdapter.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        return originalAdapter.getViewTypeCount();
    }

    @Override
    public boolean isEmpty() {
        return originalAdapter.isEmpty();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return !(originalAdapter instanceof ListAdapter) || ((ListAdapter) originalAdapter).areAllItemsEnabled();
    }

    @Override
    public boolean isEnabled(int position) {
        return !(originalAdapter instanceof ListAdapter) || ((ListAdapter) originalAdapter).isEnabled(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return originalAdapter.getView(position, convertView, parent);
    }
}
