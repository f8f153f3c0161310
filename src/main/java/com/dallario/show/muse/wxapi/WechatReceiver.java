/*
 * Receives broadcasts meant for the WeChat SDK. For each broadcast it creates an IWXAPI and passes
 * the intent to it, with this receiver as the event handler. The onReq and onResp callbacks only
 * show a toast for certain request and response types. They draw on the Context that the latest
 * onReceive saved in a static field.
 */
package com.dallario.show.muse.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WechatReceiver extends BroadcastReceiver implements IWXAPIEventHandler {

  /**
   * The field is written before handleIntent runs because the callbacks take no Context of their
   * own.
   */
  private static Context context;
  @Override
  public void onReceive(Context c, Intent intent) {
     context=c;
    IWXAPI api = WXAPIFactory.createWXAPI(c, "YOUR_WECHAT_APP_ID", true);
    // The toast appears only when the SDK reports that it handled the intent.
    if(api.handleIntent(intent, this)) {
      Toast.makeText(c,"handleIntent is good!!",Toast.LENGTH_LONG).show();
    }
  }

  @Override
  public void onReq(BaseReq baseReq) {
    // Types not matched below fall through to the default case and are ignored.
    switch (baseReq.getType()) {
      // get message from WeChat
      case 3:
        Toast.makeText(context,"get message from wx, processed here",Toast.LENGTH_LONG).show();
        break;
      // show message from WeChat
      case 4:
        Toast.makeText(context,"show message from wx, processed here",Toast.LENGTH_LONG).show();
        break;
      default:
        break;
    }
  }

  @Override
  public void onResp(BaseResp baseResp) {
    // Responses are also told apart only by type; the response's result code is not examined.
    switch (baseResp.getType()) {
      // auth response
      case 1:
        Toast.makeText(context,"get auth resp, processed here",Toast.LENGTH_LONG).show();
        break;
      // send message to WeChat response
      case 2:
        Toast.makeText(context,"send messsage to wx resp, processed here",Toast.LENGTH_LONG).show();
        break;
      default:
        break;
    }
  }
}
