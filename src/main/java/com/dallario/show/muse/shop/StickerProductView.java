/*
 * Shows the shop's sticker products in a list, with a progress bar while they load. Callers first
 * store a product list and call startLoading. Once data is ready they call reloadData, which hides
 * the progress bar and fills the list from the stored products. A tap on a row goes to the
 * registered listener with the tapped product.
 */
package com.dallario.show.muse.shop;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.dallario.show.muse.R;

import java.util.ArrayList;
import java.util.List;

public class StickerProductView extends RelativeLayout implements AdapterView.OnItemClickListener {
	
	private ListView             mListView;
	private ProgressBar          mProgressBar;
	private ProductListAdapter   mListAdapter;
	private List<StickerProduct> mProductList;
	private boolean              mFirstLoaded;
	/**
	 * Optional. When it is null, row taps are ignored.
	 */
	private StickerProductViewClickListener mListener;
	
	/**
	 * Callback for a tap on a product row, passing the tapped product and the view that showed it.
	 */
	public interface StickerProductViewClickListener {
		void onStickerProductSelected(StickerProductView stickerProductView, StickerProduct stickerProduct);
	}
	
	public List<StickerProduct> getStickerProductList() {
		return mProductList;
	}

	public void setStickerProductList(List<StickerProduct> mProductList) {
		this.mProductList = mProductList;
	}
	
	public boolean isFirstLoaded() {
		return mFirstLoaded;
	}

	public void setFirstLoaded(boolean mFirstLoaded) {
		this.mFirstLoaded = mFirstLoaded;
	}
	
	public StickerProductViewClickListener getListener() {
		return mListener;
	}

	public void setListener(StickerProductViewClickListener listener) {
		this.mListener = listener;
	}

	public StickerProductView(Context context) {
		this(context, null);
	}
	
	public StickerProductView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public StickerProductView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setupView();
	}

	private void setupView() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_sticker_product, this, true);
		
		mListView = (ListView) findViewById(R.id.sticker_product_list_view);
		mListView.setOnItemClickListener(this);
		
		mProgressBar = (ProgressBar) findViewById(R.id.sticker_product_progress_bar);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Takes the product from the adapter, not from mProductList, because the adapter holds its
		// own copy of the list.
		StickerProduct stickerProduct = (StickerProduct) parent.getAdapter().getItem(position);
		if (mListener != null) {
			mListener.onStickerProductSelected(this, stickerProduct);
		}
	}

	/**
	 * Keeps a private copy of the products, so changes to the view's list show up only after
	 * reloadData.
	 */
	private class ProductListAdapter extends BaseAdapter {
		
		private List<StickerProduct> mList;
		
		public ProductListAdapter(List<StickerProduct> list) {
			// The list passed in must not be null, since the ArrayList copy constructor reads from
			// it.
			mList = new ArrayList<StickerProduct>(list);
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public StickerProduct getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			
			// Reuses a recycled row when the list offers one and creates a StickerProductRow only
			// otherwise.
			if (view == null) {
				view = new StickerProductRow(parent.getContext());
			}
			
			StickerProduct stickerProduct = getItem(position);
			
			StickerProductRow row = (StickerProductRow) view;
			row.setTitle(stickerProduct.getTitle());
			
			row.setSubTitle(stickerProduct.getSubTitle());
			// The price is shown as a plain integer string; a price of 120 is displayed as "120".
			row.setPrice(Integer.toString(stickerProduct.getPrice()));
			// Starts a new image download every time a row is bound, including recycled rows.
			row.loadStickerMainImage(stickerProduct);
			
			return view;
		}
		
		/**
		 * Refills the same list object in place and then tells the ListView to redraw its rows.
		 */
		public void updateProductList(List<StickerProduct> list) {
			mList.clear();
			mList.addAll(list);
			notifyDataSetChanged();
		}
		
	}
	
	public void startLoading() {
		mProgressBar.setVisibility(View.VISIBLE);
	}
	
	/**
	 * The first call creates the adapter and attaches it. Later calls keep that adapter and swap
	 * its contents.
	 */
	public void reloadData() {
		mProgressBar.setVisibility(View.GONE);
		
		if (mListAdapter == null) {
			mListAdapter = new ProductListAdapter(mProductList);
			mListView.setAdapter(mListAdapter);
		} else {
			mListAdapter.updateProductList(mProductList);
		}
	}

}
