/*
 * Stand-in for the Sina Weibo SDK 3.x API (com.sina.weibo.sdk; the served 11.x differs), plain: sharing through the Weibo client.
 */
package com.sina.weibo.sdk.api.share;

import android.content.Intent;

public interface IWeiboShareAPI {

    boolean isWeiboAppInstalled();

    boolean registerApp();

    void registerWeiboDownloadListener(IWeiboDownloadListener listener);

    boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response response);

    boolean sendRequest(BaseRequest request);
}
