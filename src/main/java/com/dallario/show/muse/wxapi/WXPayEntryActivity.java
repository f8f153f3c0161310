/*
 * Receives WeChat's answer to a payment request and turns it into an EventBus post. onCreate must
 * run before onResume, because it builds the API object that onResume uses to pass this activity's
 * launching intent to onReq or onResp. onResp posts on success a ShopWechatBean carrying the
 * stored premiumTime number as text, and on any other result a WxCancelBean, and then closes the
 * screen.
 */
package com.dallario.show.muse.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.dallario.show.muse.bean.ShopWechatBean;
import com.dallario.show.muse.bean.WxCancelBean;
import com.dallario.show.muse.utils.PreferenceUtils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

/**
 * WeChat's pay answer: ShopActivity hears of a paid order through ShopWechatBean, of a cancelled
 * or failed one through WxCancelBean.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String TAG = WXPayEntryActivity.class.getSimpleName();

    private IWXAPI iwxapi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        iwxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The intent that started this activity carries WeChat's answer, and handleIntent passes
        // it to onReq or onResp below.
        iwxapi.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        Log.e(TAG, "onReq-WX: " + baseReq.transaction);
    }

    @Override
    public void onResp(BaseResp baseResp) {
        Log.d(TAG, "onResp: " + baseResp.errCode);

        // Answers that are not pay results post nothing, but they still close the screen.
        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
                // When premiumTime was never stored, getInt gives 0, so the event carries "0".
                EventBus.getDefault().post(new ShopWechatBean(String.valueOf(PreferenceUtils.getInt(this, "premiumTime"))));
            } else {
                // A cancel by the user and every other error code post the same event.
                EventBus.getDefault().post(new WxCancelBean("again"));
            }
        }
        // Runs for every answer, so the screen closes whatever the outcome.
        finish();
    }
}
