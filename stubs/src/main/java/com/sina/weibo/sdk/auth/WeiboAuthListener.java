/*
 * Stand-in for the Sina Weibo SDK 3.x API (com.sina.weibo.sdk; the served 11.x differs), plain: the result of a Weibo sign-in.
 */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

public interface WeiboAuthListener {

    void onComplete(Bundle values);

    void onWeiboException(WeiboException e);

    void onCancel();
}
