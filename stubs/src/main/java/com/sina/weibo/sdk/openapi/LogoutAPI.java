/*
 * Stand-in for the Sina Weibo SDK 3.x API (com.sina.weibo.sdk; the served 11.x differs), plain: revokes the token on the server (see AbsOpenAPI: reports onWeiboException).
 */
package com.sina.weibo.sdk.openapi;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;

public class LogoutAPI extends AbsOpenAPI {

    public LogoutAPI(Oauth2AccessToken accessToken) {
        super(accessToken);
    }

    public void logout(RequestListener listener) {
        unreachable(listener);
    }
}
