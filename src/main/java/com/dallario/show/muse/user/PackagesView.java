/*
 * Builds a vertical list of package titles once, in the constructor: a heading, then one row per
 * package, each made by the inner adapter and wired to the callback. The adapter serves only as a
 * row factory and is not attached to a list view. The rows therefore reflect the list as it was
 * given, and later changes to it add or remove no rows. The callback may be set after
 * construction, because each row reads it when tapped.
 */
package com.dallario.show.muse.user;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallario.show.muse.R;

import java.util.List;

/**
 * Profile section listing the lesson packages offered to the user. Every row shows a package
 * title and a tap hands the package, with its id, to the callback.
 */
public class PackagesView extends LinearLayout {

    public interface ProfilePackageViewCallback {
        void onPackageClick(MessageItemInList lessonPackage);
    }

    /**
     * Its count and rows come from the package list given to the constructor.
     */
    public BaseAdapter adapter;

    private List<MessageItemInList> mPackages;
    private ProfilePackageViewCallback mCallback;

    public PackagesView(Context context, List<MessageItemInList> packages) {
        super(context);
        mPackages = packages;
        adapter = new PackageAdapter();
        // Must follow the adapter's creation, since setupView asks the adapter for its rows.
        setupView();
    }

    public void setCallback(ProfilePackageViewCallback callback) {
        mCallback = callback;
    }

    private void setupView() {
        setOrientation(VERTICAL);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        setPadding(padding, padding, padding, padding);

        TextView titleTextView = new TextView(getContext());
        titleTextView.setText(R.string.PROFILE_PACKAGES_TITLE);
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        addView(titleTextView);

        // A null package list gives a count of 0, leaving just the heading.
        for (int i = 0; i < adapter.getCount(); i++) {
            // Captured for each row, so the callback gets that row's item, whose getPackageId
            // carries the package id.
            final MessageItemInList item = (MessageItemInList) adapter.getItem(i);
            // With no convertView, the adapter creates a fresh TextView for each row.
            View row = adapter.getView(i, null, this);
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCallback != null) {
                        mCallback.onPackageClick(item);
                    }
                }
            });
            addView(row);
        }
    }

    private class PackageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mPackages == null ? 0 : mPackages.size();
        }

        @Override
        public Object getItem(int position) {
            return mPackages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A reused view must be a TextView from this adapter, or the cast fails.
            TextView row = (TextView) convertView;
            if (row == null) {
                row = new TextView(getContext());
                // 8 dp of vertical padding, e.g. 16 px at density 2.
                int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
                row.setPadding(0, padding, 0, padding);
            }
            row.setText(mPackages.get(position).getTitle());
            return row;
        }
    }
}
