package com.dallario.show.muse.wxapi;

import com.dallario.show.muse.main.JSONParser;

import org.json.JSONObject;

/**
 * WeChat's user info answer: the union id that names the user across the maker's apps, and the
 * nickname.
 */
public class WeChatInfoResult {

    public static final String KEY_UNION_ID = "unionid";
    public static final String KEY_NICK_NAME = "nickname";

    private String mUnionId;
    private String mNickName;

    public WeChatInfoResult(JSONObject json) {
        mUnionId = JSONParser.optString(json, KEY_UNION_ID, "");
        mNickName = JSONParser.optString(json, KEY_NICK_NAME, "");
    }

    public String getUnionId() {
        return mUnionId;
    }

    public String getNickName() {
        return mNickName;
    }
}
