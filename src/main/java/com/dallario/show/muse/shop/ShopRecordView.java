/*
 * Keeps the records in two places: mTransactionList, which callers set or extend, and the
 * adapter's own copy, which only reloadData refreshes. Changes to the list therefore appear on
 * screen only after reloadData runs. A page load typically runs startLoading, then addTransactions
 * and setHasMoreRecord, then reloadData. When more records exist, the adapter adds one loading row
 * after the records, and a tap on that row goes to the listener's onLoadMoreClick.
 */
package com.dallario.show.muse.shop;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the coin transaction records in a list with a progress bar. While the server has more
 * records, a loading row ends the list; a tap on it asks the listener for the next page.
 */
public class ShopRecordView extends RelativeLayout implements AdapterView.OnItemClickListener {

	private ListView              mListView;
	private ProgressBar           mProgressBar;
	private RecordListAdapter     mListAdapter;
	/**
	 * This is the caller-side list, which may stay null until it is set or added to. The adapter
	 * treats null as an empty list.
	 */
	private List<CoinTransaction> mTransactionList;
	private boolean               mHasMoreRecord;
	/**
	 * Only stored and returned for callers; nothing in this class reads it.
	 */
	private boolean               mFirstLoaded;
	private ShopRecordViewClickListener mListener;

	public interface ShopRecordViewClickListener {
		void onLoadMoreClick(ShopRecordView view);
	}

	public List<CoinTransaction> getTransactionList() {
		return mTransactionList;
	}

	/**
	 * Nothing is shown until reloadData copies this list into the adapter.
	 */
	public void setTransactionList(List<CoinTransaction> transactionList) {
		this.mTransactionList = transactionList;
	}

	/**
	 * The list is created on first use, so even a null argument leaves an empty list behind. New
	 * records are appended after the existing ones, in the order given.
	 */
	public void addTransactions(List<CoinTransaction> transactions) {
		if (mTransactionList == null) {
			mTransactionList = new ArrayList<CoinTransaction>();
		}
		if (transactions != null) {
			mTransactionList.addAll(transactions);
		}
	}

	public void setHasMoreRecord(boolean hasMoreRecord) {
		this.mHasMoreRecord = hasMoreRecord;
	}

	public boolean isFirstLoaded() {
		return mFirstLoaded;
	}

	public void setFirstLoaded(boolean firstLoaded) {
		this.mFirstLoaded = firstLoaded;
	}

	public void setListener(ShopRecordViewClickListener listener) {
		this.mListener = listener;
	}

	public ShopRecordView(Context context) {
		this(context, null);
	}

	public ShopRecordView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ShopRecordView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setupView();
	}

	private void setupView() {
		mListView = new ListView(getContext());
		mListView.setOnItemClickListener(this);
		// The list fills the layout. The progress bar is added after it, so the bar is drawn on
		// top, centred.
		addView(mListView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		mProgressBar = new ProgressBar(getContext());
		// Hidden until startLoading is called.
		mProgressBar.setVisibility(View.GONE);
		LayoutParams progressParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		progressParams.addRule(CENTER_IN_PARENT);
		addView(mProgressBar, progressParams);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only the loading row at the end reacts.
		if (view instanceof ShopRecordLoadingRow && mListener != null) {
			// This class starts no fetch of its own. The new page appears only once the caller has
			// updated the list and called reloadData.
			mListener.onLoadMoreClick(this);
		}
	}

	private class RecordListAdapter extends BaseAdapter {

		private static final int VIEWTYPE_RECORD = 0;
		private static final int VIEWTYPE_LOADING = 1;

		private List<CoinTransaction> mList = new ArrayList<CoinTransaction>();
		private boolean mShowLoadingRow;

		@Override
		public int getCount() {
			// For example, 20 records with more on the server give 21 rows, and the last of those
			// is the loading row.
			return mList.size() + (mShowLoadingRow ? 1 : 0);
		}

		@Override
		public CoinTransaction getItem(int position) {
			// Returns null at the loading row's position.
			return (position < mList.size()) ? mList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public int getViewTypeCount() {
			// With two view types, ListView hands getView only a recycled view of the same type as
			// the position. The cast to ShopRecordRow relies on this.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return (position < mList.size()) ? VIEWTYPE_RECORD : VIEWTYPE_LOADING;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (getItemViewType(position) == VIEWTYPE_LOADING) {
				// The loading row has no data to bind, so a recycled one is returned unchanged.
				return (convertView != null) ? convertView : new ShopRecordLoadingRow(parent.getContext());
			}

			ShopRecordRow row = (convertView != null) ? (ShopRecordRow) convertView : new ShopRecordRow(parent.getContext());
			CoinTransaction transaction = getItem(position);
			row.setDate(transaction.getCreationTime());
			row.setAction(transaction.getAction());
			row.setNumber(transaction.getDelta());
			return row;
		}

		public void updateRecordList(List<CoinTransaction> list, boolean showLoadingRow) {
			// Copies the list instead of keeping a reference to it. Later edits to
			// mTransactionList stay off screen until the next reloadData.
			mList.clear();
			if (list != null) {
				mList.addAll(list);
			}
			mShowLoadingRow = showLoadingRow;
			notifyDataSetChanged();
		}
	}

	/**
	 * Only shows the spinner over the list. The data stays untouched until reloadData hides the
	 * spinner again.
	 */
	public void startLoading() {
		mProgressBar.setVisibility(View.VISIBLE);
	}

	/**
	 * Hides the spinner from startLoading and shows the current list, with the loading row while
	 * the server has more records.
	 */
	public void reloadData() {
		mProgressBar.setVisibility(View.GONE);

		// The adapter is created on the first reload, so before that the ListView has no rows and
		// receives no taps.
		if (mListAdapter == null) {
			mListAdapter = new RecordListAdapter();
			mListView.setAdapter(mListAdapter);
		}
		mListAdapter.updateRecordList(mTransactionList, mHasMoreRecord);
	}
}
