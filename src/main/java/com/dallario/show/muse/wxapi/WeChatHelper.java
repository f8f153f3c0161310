/*
 * Completes a WeChat login in two chained GET requests. getAccessTokenAndWeChatLogin sends the
 * auth code and app credentials to exchange them for an access token. On success it calls
 * getUserInfoAndWeChatLoginJSONObject, which fetches the user's profile using the token and openid
 * and logs the user in through UserManager. Both request URLs are built by getApiUrlString from
 * base addresses stored in preferences. A failure at either step broadcasts the user-did-login
 * action with false. The helper is a singleton that keeps an application context.
 */
package com.dallario.show.muse.wxapi;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.dallario.show.muse.R;
import com.dallario.show.muse.main.AppManager;
import com.dallario.show.muse.main.JSONParser;
import com.dallario.show.muse.main.PreferenceUtils;
import com.dallario.show.muse.network.NetworkManager;
import com.dallario.show.muse.user.User;
import com.dallario.show.muse.user.UserManager;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.json.JSONObject;

public class WeChatHelper {

    private static final String TAG = WeChatHelper.class.getSimpleName();

    private Context mContext;
    private static WeChatHelper sWeChatHelper;

    private WeChatHelper(Context context) {
        Log.v(TAG, "Init: " + context);
        mContext = context;
    }

    public static WeChatHelper getInstance(Context context) {
        if (sWeChatHelper != null) {
            return sWeChatHelper;
        }
        // The application context is stored rather than the caller's context, so the singleton
        // does not hold on to the activity that asked first. Contexts passed on later calls are
        // ignored.
        sWeChatHelper = new WeChatHelper(context.getApplicationContext());
        return sWeChatHelper;
    }

    public void getAccessTokenAndWeChatLogin(final String wechatAuthCode) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("appid", "YOUR_WECHAT_APP_ID");
        params.put("secret", "YOUR_WECHAT_APP_SECRET");
        params.put("code", wechatAuthCode);

        // The grant type comes from a string resource rather than a literal.
        params.put("grant_type", mContext.getResources().getString(R.string.API_WECHAT_GRANT_TYPE_AUTHORIZATION_CODE));

        // The name is a preference key whose stored value is the base URL, not a URL itself.
        String url = getApiUrlString("API_CONSTANT_PATH_GET_ACCESS_TOKEN_WECHAT", params);

        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        WeChatAccessTokenResult accessTokenResult = JSONParser.parseWeChatAccessTokenResult(response);
                        // The chain continues with the JSONObject-based request, which gets its
                        // body already parsed by Volley.
                        getUserInfoAndWeChatLoginJSONObject(accessTokenResult);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(TAG, "### getAccessTokenAndWeChatLogin: " + error);
                        // A failure is reported on the same action a login would use, with false,
                        // so listeners need only one receiver for both outcomes.
                        AppManager.getInstance(mContext).broadcastMessage("com.dallario.show.muse.BROADCAST_MSG_USER_DID_LOGIN", false, null);
                    }
                })
        {
                    @Override
                    public Priority getPriority() {
                        // IMMEDIATE makes Volley dispatch this request ahead of queued requests of
                        // lower priority.
                        return Priority.IMMEDIATE;
                    }
                };

        NetworkManager.getInstance(mContext).startRequest(stringRequest);

    }

    public void getUserInfoAndWeChatLogin(final WeChatAccessTokenResult result) {
        HashMap<String, String> params = new HashMap<String, String>();
        // The token and openid both come from the first step's result, captured through the final
        // parameter.
        params.put("access_token", result.getAccessToken());
        params.put("openid", result.getOpenid());

        String url = getApiUrlString("API_CONSTANT_PATH_GET_USER_INFO_WECHAT", params);

        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        String str = "";
                        try {
                            // Turns the response back into the bytes it was read from as Latin-1
                            // and decodes them as UTF-8, which recovers non-ASCII text such as
                            // nicknames. For example, "é" arrives as the bytes C3 A9, reads as
                            // "Ã©" in Latin-1, and comes back as "é".
                            str = new String(response.getBytes("ISO-8859-1"), "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        WeChatInfoResult infoResult = JSONParser.parseWeChatInfoResult(str);


                        // The account id is the union id with "wx" in front, e.g. "abc" gives
                        // "wxabc". The raw union id and the first step's access token are passed
                        // alongside it.
                        UserManager.getInstance(mContext).userLogin("wx"+infoResult.getUnionId(), infoResult.getNickName(),infoResult.getUnionId(), result.getAccessToken(), User.LoginType.WECHAT);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(TAG, "### getAccessTokenAndWeChatLogin: " + error);
                        AppManager.getInstance(mContext).broadcastMessage("com.dallario.show.muse.BROADCAST_MSG_USER_DID_LOGIN", false, null);
                    }
                })
        {
            @Override
            public Priority getPriority() {
                return Priority.IMMEDIATE;
            }
        };

        NetworkManager.getInstance(mContext).startRequest(stringRequest);
    }

    public void getUserInfoAndWeChatLoginJSONObject(final WeChatAccessTokenResult result) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("access_token", result.getAccessToken());
        params.put("openid", result.getOpenid());

        String url = getApiUrlString("API_CONSTANT_PATH_GET_USER_INFO_WECHAT", params);

        JsonObjectRequest stringRequest = new JsonObjectRequest(Request.Method.GET,
                url,
                null,
                new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // No charset re-decoding happens here, unlike the string-based
                            // variant.
                            WeChatInfoResult infoResult = JSONParser.parseWeChatInfoResult(response);
                            UserManager.getInstance(mContext).userLogin("wx"+infoResult.getUnionId(), infoResult.getNickName(),infoResult.getUnionId(), result.getAccessToken(), User.LoginType.WECHAT);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.e(TAG, "### getAccessTokenAndWeChatLogin: " + error);
                            AppManager.getInstance(mContext).broadcastMessage("com.dallario.show.muse.BROADCAST_MSG_USER_DID_LOGIN", false, null);
                        }
                    })
        {
            @Override
            public Priority getPriority() {
                return Priority.IMMEDIATE;
            }
        }

        ;
        NetworkManager.getInstance(mContext).startRequest(stringRequest);
    }

    /**
     * Reads the base URL from preferences under urlName and appends "?" plus the parameters
     * encoded by NetworkManager. With null params the stored value is returned unchanged.
     */
    public String getApiUrlString(String urlName, HashMap<String, String> params) {
        String urlString;

        PreferenceUtils prefs = PreferenceUtils.getInstance(mContext);
        urlString = prefs.getStringValue(urlName);

        if (params != null) {
            String parsedParams = NetworkManager.getInstance(mContext).encodeParams(params);
            urlString += "?" + parsedParams;
        }

        return urlString;
    }

}
