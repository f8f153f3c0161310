/*
 * Shows a payment method screen and returns the choice to the activity that started it. Each
 * handler puts ALIPAY or WECHATPAY under KEY_PAY in a result Intent, sets RESULT_OK and finishes
 * the activity.
 */
package com.dallario.show.muse.shop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dallario.show.muse.R;

public class PaymentSelect  extends Activity{

    public final static  String KEY_PAY = "paymentClicked";
    public final static String ALIPAY = "alipay";
    public final static  String WECHATPAY = "wechatpay";

    public final static int REQUEST_CODE = 666;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_select);


    }

    /**
     * Public, returns void and takes a single View: the form Android requires for handlers named
     * in a layout's onClick attribute.
     */
    public void onAliPayClicked(View view){
        Intent intent = new Intent();
        intent.putExtra(KEY_PAY,ALIPAY);

        setResult(RESULT_OK,intent);
        this.finish();
    }

    public void onWeChatPayClicked(View view){
        Intent intent = new Intent();
        intent.putExtra(KEY_PAY,WECHATPAY);
        setResult(RESULT_OK,intent);
        this.finish();
    }

}
