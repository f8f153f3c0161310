/*
 * Draws one coin pack row. It inflates the row layout into itself and exposes text setters plus
 * the purchase button, so a list adapter can bind data and attach a click handler.
 */
package com.dallario.show.muse.shop;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dallario.show.muse.R;

public class CoinProductRow extends FrameLayout {

    private TextView mCoinValueTextView;
    private View mPurchaseButtonView;
    private TextView mPriceTextView;

    public CoinProductRow(Context context) {
        this(context, null);
    }

    public CoinProductRow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * All constructors funnel here, so the layout is inflated and the child views are looked up
     * exactly once per row, whichever constructor is used.
     */
    public CoinProductRow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupView();
    }

    public View getPurchaseButtonView() {
        return mPurchaseButtonView;
    }

    private void setupView() {
        Context context = getContext();
        LayoutInflater layoutInflater = (LayoutInflater)context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the inflated children become children of this FrameLayout and
        // the findViewById calls below can reach them.
        layoutInflater.inflate(R.layout.row_coin_product, this, true);
        mCoinValueTextView = (TextView)findViewById(R.id.coin_product_text_value);
        mPurchaseButtonView = findViewById(R.id.coin_product_layout_button_purchase);
        mPriceTextView = (TextView)findViewById(R.id.coin_product_text_price);
    }

    /**
     * Sets the text of the coin value view; CoinProductView passes the product title here.
     */
    public void setTitle(String title) {
        mCoinValueTextView.setText(title);
    }

    public void setPrice(String price) {
        mPriceTextView.setText(price);
    }
}
