/*
 * Adds a bearer token from stored preferences to each request, warns with a toast when there is no
 * network, and turns the response into T. On status 200 it returns the raw body when the target
 * class is String, and otherwise parses the body with Gson using either the Class or the Type
 * given at construction. A 400 throws with the body as its message. A 401 launches the login
 * screen through a PendingIntent and then throws. Any other status logs the code and throws, so
 * callers see every non-200 reply as an exception.
 */
package com.dallario.show.muse.network;

import android.app.PendingIntent;
import android.content.Intent;
import android.text.TextUtils;

import com.apkfuns.logutils.LogUtils;
import com.dallario.show.muse.R;
import com.dallario.show.muse.utils.ApkUtils;
import com.dallario.show.muse.utils.PreferenceUtils;
import com.dallario.show.muse.utils.ToastUtils;
import com.google.gson.Gson;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.AbsCallback;
import com.lzy.okhttputils.request.BaseRequest;

import java.lang.reflect.Type;

import okhttp3.Response;

public abstract class JsonCallback<T> extends AbsCallback<T> {
    /**
     * Each constructor sets only one of clazz or type, so the other stays null and
     * parseNetworkResponse tries them in turn.
     */
    private Class<T> clazz;
    private Type type;

    public JsonCallback(Class<T> clazz) {
        this.clazz = clazz;
    }

    public JsonCallback(Type type) {
        this.type = type;
    }

    @Override
    public void onBefore(BaseRequest request) {
        super.onBefore(request);

        // The toast is only a warning: onBefore does not cancel anything, so the request is still
        // sent while offline.
        if (!ApkUtils.isNetworkAvailable()) {
            ToastUtils.showShortToast(OkHttpUtils.getContext(), OkHttpUtils.getContext().getString(R.string.network_error));
        }

        // The token is read again for every request, so a token saved after login is picked up on
        // the next call without rebuilding the callback.
        request.headers("Authorization", "Bearer " + PreferenceUtils.getString2(OkHttpUtils.getContext(), "login_access_token"));
    }

    @Override
    public T parseNetworkResponse(Response response) throws Exception {
        Response clone = response.newBuilder().build();
        String body = clone.body().string();
        // An empty 200 body returns null; an empty body with any other status throws below.
        if (TextUtils.isEmpty(body) && clone.code() == 200) return null;
        int code = clone.code();
        switch (code) {
            case 200:
                // A String target skips Gson, so the raw text comes back unparsed; only the Class
                // constructor can reach this check.
                if (clazz == String.class) {
                    return (T) body;
                }
                if (clazz != null) {
                    Gson gson = new Gson();
                    T t = gson.fromJson(body, clazz);
                    return t;
                }
                if (type != null) {
                    Gson gson = new Gson();
                    T t = gson.fromJson(body, type);
                    return t;
                }
                // Reached only when both clazz and type are null, for example when a constructor
                // was passed null; control then falls to the throw after the switch.
                break;
            case 400:
                LogUtils.b(body);
                throw new IllegalStateException(body);
            case 401:
                // The login screen is started before the throw, so the caller's error path still
                // runs afterwards.
                doLogin();
                LogUtils.b(code);
                throw new IllegalStateException("数据解析错误");
            default:
                LogUtils.b(code);
                throw new IllegalStateException("数据解析错误");
        }
        LogUtils.b(code);
        throw new IllegalStateException("数据解析错误");
    }


    /* 启动登录页*/
    private void doLogin() {
        Intent intent = new Intent("com.dallario.show.muse.login");
        intent.putExtra("fromeApp", "token provided");
        // NEW_TASK with CLEAR_TASK starts the login screen in a cleared task, so pressing back
        // does not return to the screens that made the request.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent
                .FLAG_ACTIVITY_CLEAR_TASK);

        // Because the request code 0x16 is fixed and the flags are 0, Android returns any existing
        // matching PendingIntent instead of creating a new one.
        PendingIntent toLogin = PendingIntent.getActivity(OkHttpUtils.getContext(), 0x16, intent, 0);
        try {
            toLogin.send();
        } catch (PendingIntent.CanceledException e) {
            // A cancelled PendingIntent only prints a stack trace, and parseNetworkResponse still
            // throws after doLogin returns.
            e.printStackTrace();
        }


    }
}
