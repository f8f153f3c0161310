/*
 * Stand-in for the Sina Weibo SDK 3.x API (com.sina.weibo.sdk; the served 11.x differs), plain: a user profile read from the JSON answer of UsersAPI.show.
 */
package com.sina.weibo.sdk.openapi.models;

import org.json.JSONException;
import org.json.JSONObject;

public class User {

    public String id;
    public String screen_name;
    public String name;

    /** Null when the text is not a JSON object. */
    public static User parse(String jsonString) {
        if (jsonString == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(jsonString);
            User user = new User();
            user.id = json.optString("idstr", json.optString("id", ""));
            user.screen_name = json.optString("screen_name", "");
            user.name = json.optString("name", "");
            return user;
        } catch (JSONException e) {
            return null;
        }
    }
}
