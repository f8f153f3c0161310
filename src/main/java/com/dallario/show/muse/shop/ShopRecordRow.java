/*
 * Shows one shop record line with a date, an action and a signed number. The layout is inflated
 * once in the constructor, and references to the three text views are kept for the setters.
 */
package com.dallario.show.muse.shop;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dallario.show.muse.R;

public class ShopRecordRow extends FrameLayout {

    private TextView mDateTextView;
    private TextView mActionTextView;
    private TextView mNumberTextView;

    public ShopRecordRow(Context context) {
        this(context, null);
    }

    public ShopRecordRow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShopRecordRow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupView();
    }

    private void setupView() {
        Context context = getContext();
        LayoutInflater layoutInflater = (LayoutInflater)context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.row_shop_record, this, true);

        mDateTextView = (TextView)findViewById(R.id.shop_record_text_date);
        mActionTextView = (TextView)findViewById(R.id.shop_record_text_action);
        mNumberTextView = (TextView)findViewById(R.id.shop_record_number);
    }

    public void setDate(String date) {
        mDateTextView.setText(date);
    }

    public void setAction(String action) {
        mActionTextView.setText(action);
    }

    /**
     * Only numbers above zero get the positive color; zero and negative numbers share the other
     * color. For example, 5 shows in the positive color, while 0 and -3 do not.
     */
    public void setNumber(int number) {
        // Integer.toString keeps the minus sign, so -3 is shown as -3.
        mNumberTextView.setText(Integer.toString(number));
        if(number > 0){
            mNumberTextView.setTextColor(getResources().getColor(R.color.shop_record_positive));
        }else {
            mNumberTextView.setTextColor(getResources().getColor(R.color.shop_record_negetive));
        }
    }

}
