/*
 * Stand-in for the Sina Weibo SDK 3.x API (com.sina.weibo.sdk; the served 11.x differs), plain: the answer of an open API call.
 */
package com.sina.weibo.sdk.net;

import com.sina.weibo.sdk.exception.WeiboException;

public interface RequestListener {

    void onComplete(String response);

    void onWeiboException(WeiboException e);
}
