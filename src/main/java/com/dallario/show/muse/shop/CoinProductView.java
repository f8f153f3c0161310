/*
 * Shows a scrollable list of coin packs with a progress bar and reports which pack the user tapped
 * to buy. A caller sets the product list, calls startLoading to show the spinner, then calls
 * reloadData to hide it and bind the list. The first reloadData builds the adapter from a copy of
 * the list, and later calls refill that copy. Each row's purchase button carries its position as a
 * tag; the shared click listener uses it to index the view's own list, stores the chosen product
 * and hands it to the listener until cancelPurchase clears it.
 */
package com.dallario.show.muse.shop;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.dallario.show.muse.R;
import com.dallario.show.muse.main.AppManager;

import java.util.ArrayList;
import java.util.List;

public class CoinProductView extends RelativeLayout {

    public interface CoinProductViewClickListener {

        public void onCoinProductSelected(CoinProductView coinProductView,
                CoinProduct coinProduct);
    }

    private CoinProductViewClickListener mListener;

    private boolean mFirstLoaded;

    private ProgressBar mProgressBar;

    private ListView mListView;
    private ProductListAdapter mListAdapter;

    private List<CoinProduct> mProductList;
    private CoinProduct mSelectedCoinProduct;

    // click listener
    private View.OnClickListener mPurchaseClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            // get purchasing id index
            int index = (Integer)view.getTag();
            mSelectedCoinProduct = mProductList.get(index);

            // The selection is stored even when no listener is set, so getSelectedCoinProduct
            // still reports it.
            if (mListener != null) {
                mListener.onCoinProductSelected(CoinProductView.this, mSelectedCoinProduct);
            }
        }
    };

    public CoinProductView(Context context) {
        this(context, null);
    }

    public CoinProductView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CoinProductView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupView();
    }

    public List<CoinProduct> getCoinProductList() {
        return mProductList;
    }

    public void setCoinProductList(List<CoinProduct> productList) {
        this.mProductList = productList;
    }

    public boolean isFirstLoaded() {
        return mFirstLoaded;
    }

    public void setFirstLoaded(boolean firstLoaded) {
        this.mFirstLoaded = firstLoaded;
    }

    public CoinProductViewClickListener getListener() {
        return mListener;
    }

    public void setListener(CoinProductViewClickListener listener) {
        this.mListener = listener;
    }

    public CoinProduct getSelectedCoinProduct() {
        return mSelectedCoinProduct;
    }

    private void setupView() {
        Context context = getContext();
        LayoutInflater layoutInflater = (LayoutInflater)context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.view_coin_product, this, true);
        mListView = (ListView)findViewById(R.id.coin_product_list_view);
        mProgressBar = (ProgressBar)findViewById(R.id.coin_product_progress_bar);
    }

    public void startLoading() {

        mProgressBar.setVisibility(View.VISIBLE);
    }

    /**
     * setCoinProductList must have been called with a non-null list first, because the adapter
     * copies that list with new ArrayList and updateProductList calls addAll on it.
     */
    public void reloadData() {
        // hide progress and show the loaded products
        mProgressBar.setVisibility(View.GONE);
        // The adapter is created once and reused; later calls swap its contents, so the ListView
        // keeps the same adapter.
        if (mListAdapter == null) {
            mListAdapter = new ProductListAdapter(mProductList);
            mListView.setAdapter(mListAdapter);
        } else {
            mListAdapter.updateProductList(mProductList);
        }
    }

    public void cancelPurchase() {
        mSelectedCoinProduct = null;
    }

    /**
     * Keeps its own copy of the products, so changes to the caller's list appear only after
     * reloadData refills this copy.
     */
    private class ProductListAdapter extends BaseAdapter {

        private List<CoinProduct> mList;

        public ProductListAdapter(List<CoinProduct> list) {
            mList = new ArrayList<CoinProduct>(list);
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public CoinProduct getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so item ids cannot tell rows apart.
            return 0;
        }

        @Override
        public boolean isEnabled(int position) {
            // No row is clickable as a list item; purchases go only through each row's purchase
            // button.
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A new row gets the click listener once and recycled rows keep it, so only the tag
            // needs refreshing below.
            if (convertView == null) {
                CoinProductRow row = new CoinProductRow(parent.getContext());
                row.getPurchaseButtonView().setOnClickListener(mPurchaseClickListener);
                convertView = row;
            }

            CoinProduct coinProduct = getItem(position);
            CoinProductRow coinProductRow = (CoinProductRow)convertView;
            coinProductRow.setTitle(coinProduct.getTitle());
            // When AppManager reports a China locale, the float price is formatted here. Otherwise
            // the localized price string is shown, which is empty unless setLocalizedPrice was
            // called.
            if (AppManager.isLocaleChina()) {
                coinProductRow.setPrice(getChinesePriceInString(coinProduct.getPrice()));
            } else {
                coinProductRow.setPrice(coinProduct.getLocalizedPrice());
            }
            Log.d("CPV", "getLocalizedPrice: " + coinProduct.getLocalizedPrice());
            // Reset on every bind, so a recycled row reports its current position rather than the
            // one it was built for.
            coinProductRow.getPurchaseButtonView().setTag(position);

            return convertView;
        }

        public void updateProductList(List<CoinProduct> list) {
            // Clearing and refilling keeps the same list object the adapter reads from;
            // notifyDataSetChanged then redraws the rows.
            mList.clear();
            mList.addAll(list);
            notifyDataSetChanged();
        }
    }

    /**
     * Uses plain float-to-string concatenation, so a price of 6 shows as 6.0 followed by the yuan
     * character.
     */
    public String getChinesePriceInString(float price) {
        return price + "元";
    }

}
