/*
 * Stand-in for the Sina Weibo SDK 3.x API (com.sina.weibo.sdk; the served 11.x differs), plain: reads a user's profile (see AbsOpenAPI: reports onWeiboException).
 */
package com.sina.weibo.sdk.openapi;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;

public class UsersAPI extends AbsOpenAPI {

    public UsersAPI(Oauth2AccessToken accessToken) {
        super(accessToken);
    }

    public void show(long uid, RequestListener listener) {
        unreachable(listener);
    }
}
