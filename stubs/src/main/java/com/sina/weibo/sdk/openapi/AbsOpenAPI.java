/*
 * Stand-in for the Sina Weibo SDK 3.x API (com.sina.weibo.sdk; the served 11.x differs), plain: open API calls. No Weibo server is reachable from here, so each call reports
 * onWeiboException on the main thread.
 */
package com.sina.weibo.sdk.openapi;

import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

public abstract class AbsOpenAPI {

    protected final Oauth2AccessToken mAccessToken;

    protected AbsOpenAPI(Oauth2AccessToken accessToken) {
        this.mAccessToken = accessToken;
    }

    protected void unreachable(final RequestListener listener) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onWeiboException(new WeiboException("Weibo server is not reachable"));
            }
        });
    }
}
