package com.dallario.show.muse.wxapi;

import com.dallario.show.muse.main.JSONParser;

import org.json.JSONObject;

/**
 * WeChat's answer to the code-for-token exchange: the access token and the user's open id.
 */
public class WeChatAccessTokenResult {

    public static final String KEY_ACCESS_TOKEN = "access_token";
    public static final String KEY_OPENID = "openid";

    private String mAccessToken;
    private String mOpenid;

    public WeChatAccessTokenResult(JSONObject json) {
        mAccessToken = JSONParser.optString(json, KEY_ACCESS_TOKEN, "");
        mOpenid = JSONParser.optString(json, KEY_OPENID, "");
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public String getOpenid() {
        return mOpenid;
    }
}
