/*
 * Inflates a fixed row layout into itself and holds no other state or behaviour, so it can stand
 * as a placeholder row wherever a shop record list needs one.
 */
package com.dallario.show.muse.shop;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.dallario.show.muse.R;

public class ShopRecordLoadingRow extends FrameLayout {

    public ShopRecordLoadingRow(Context context) {
        this(context, null);
    }

    public ShopRecordLoadingRow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * All constructors end here, so the layout is inflated whichever constructor code or a layout
     * file uses.
     */
    public ShopRecordLoadingRow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupView();
    }

    private void setupView() {
        Context context = getContext();
        LayoutInflater layoutInflater = (LayoutInflater)context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.row_shop_record_loading, this, true);

    }
}
