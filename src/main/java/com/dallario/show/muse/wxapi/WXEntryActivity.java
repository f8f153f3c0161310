/*
 * Drives the WeChat login handshake from an Activity. onCreate registers with the WeChat SDK; on
 * the first pass it may start authorization through SocialManager and then finishes. A later
 * instance sees the static isProcessing flag already set and stays open, so onResume can hand its
 * intent to the SDK, which calls back onResp. onResp turns the result code into an app-wide
 * broadcast and finishes the activity. getReadyForWechatLogin must be called before each new login
 * so the next instance starts authorization again.
 */
package com.dallario.show.muse.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.dallario.show.muse.R;
import com.dallario.show.muse.main.AppManager;
import com.dallario.show.muse.main.SocialManager;
import com.dallario.show.muse.utils.DialogUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String TAG = WXEntryActivity.class.getSimpleName();

    /**
     * Static, so it is shared by every instance of this activity; it is set after the first pass
     * and cleared only by getReadyForWechatLogin.
     */
    private static boolean isProcessing = false;

    private IWXAPI iwxapi;

    public static final int WECHAT_LOGIN_REQ_CODE = 112;

    /**
     * Used both as the intent extra key and as the value it must hold for a login to start.
     */
    public static final String LOGIN_REQ = "login";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wxentry);

        iwxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);

        regToWX();
    }

    private void regToWX() {
        // When registration fails, the user sees a toast and listeners get the login-failed
        // broadcast, so nothing waits for a response.
        if (iwxapi.registerApp("YOUR_WECHAT_APP_ID")) {
            Log.d(TAG, "iwxapi.registerApp(ApiConstant.WECHAT_APP_ID##");
            if (!isProcessing) {
                // The null check guards equalsIgnoreCase against a missing extra; the match
                // ignores case, so "LOGIN" also starts authorization.
                if (getIntent().getStringExtra(LOGIN_REQ) != null && getIntent().getStringExtra(LOGIN_REQ).equalsIgnoreCase(LOGIN_REQ)) {
                    //login request
                    SocialManager.getInstance(this).wechatAuthorize();
                }
                // The flag is set even when the intent carried no login request, so the next
                // instance handles a response instead of starting a login.
                isProcessing = true;
                //processing login or login status check

                finish();
                Log.d(TAG, "isProcessing##");
            }

        } else {
            Toast.makeText(this, getString(R.string.WECHAT_IS_NOT_AVAILABLE), Toast.LENGTH_LONG).show();
            AppManager.getInstance(this).broadcastMessage("com.dallario.show.muse.BROADCAST_MSG_WECHAT_LOGIN_FAILED", true, null);

            finish();
            Log.d(TAG, "iwxapi.registerApp(ApiConstant.WECHAT_APP_ID elseELSE##");
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The SDK parses the intent and calls back onReq or onResp on this activity.
        iwxapi.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        Log.e(TAG, "onReq-WX: " + baseReq.transaction);
        Toast.makeText(this, "onReq-WX!", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onResp(BaseResp baseResp) {

        Log.e(TAG, "onResp!!!!!!!!!!!!!!!!!##### " + baseResp.transaction);

        // Only ERR_OK sends the submitted broadcast; every other code sends the login-failed
        // broadcast, and every branch finishes the activity.
        switch (baseResp.errCode) {

            case BaseResp.ErrCode.ERR_OK:
                Log.d(TAG, "BaseResp.ErrCode.ERR_OK##");
                // The auth code is exchanged only for SendAuth responses, yet the submitted
                // broadcast below is sent for any successful response.
                if (baseResp instanceof SendAuth.Resp) {
                    //code
                    String code = ((SendAuth.Resp) baseResp).code;

                    WeChatHelper.getInstance(this).getAccessTokenAndWeChatLogin(code);
                }

                AppManager.getInstance(this).broadcastMessage("com.dallario.show.muse.BROADCAST_MSG_WECHAT_LOGIN_SUMBITTED", true, null);
                finish();
                break;

            case BaseResp.ErrCode.ERR_USER_CANCEL:
                Log.d(TAG, "BaseResp.ErrCode.ERR_USER_CANCEL## ");
                // Only the cancel branch hides the progress dialog.
                DialogUtils.hideProgressDialog();
                AppManager.getInstance(this).broadcastMessage("com.dallario.show.muse.BROADCAST_MSG_WECHAT_LOGIN_FAILED", true, null);
                finish();
                break;

            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                Log.d(TAG, "BaseResp.ErrCode.ERR_AUTH_DENIED## ");
                AppManager.getInstance(this).broadcastMessage("com.dallario.show.muse.BROADCAST_MSG_WECHAT_LOGIN_FAILED", true, null);
                finish();
                break;

            default:
                Log.d(TAG, "default case## ");
                AppManager.getInstance(this).broadcastMessage("com.dallario.show.muse.BROADCAST_MSG_WECHAT_LOGIN_FAILED", true, null);
                finish();
                break;
        }
    }

    public static void getReadyForWechatLogin() {
        isProcessing = false;
    }
}
