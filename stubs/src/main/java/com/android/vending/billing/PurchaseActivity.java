/* Stand-in for Google Play's purchase screen (not served): the billing stand-in (the app's
 * shop/IabHelper) starts it for a result with the answer to give, and it returns that answer at
 * once, as Play does when the user pays or backs out: RESULT_OK when RESPONSE_CODE is 0 (paid,
 * with the purchase data and signature), RESULT_CANCELED otherwise. The extras go back as they
 * came. */
package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PurchaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent answer = new Intent().putExtras(getIntent());
        setResult(getIntent().getIntExtra("RESPONSE_CODE", 1) == 0 ? RESULT_OK : RESULT_CANCELED, answer);
        finish();
    }
}
