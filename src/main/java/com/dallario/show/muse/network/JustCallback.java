/*
 * Attaches the bearer token and returns the raw response text cast to T when the status is 200,
 * with no Gson parsing and no network check. A 401 launches the login screen and throws. A 405 is
 * logged and then falls through to the same throw as every other status.
 */
package com.dallario.show.muse.network;

import android.app.PendingIntent;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.apkfuns.logutils.LogUtils;
import com.dallario.show.muse.utils.PreferenceUtils;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.AbsCallback;
import com.lzy.okhttputils.request.BaseRequest;

import okhttp3.Call;
import okhttp3.Response;

public abstract class JustCallback<T> extends AbsCallback<T> {
    private Class<T> clazz;

    public JustCallback(Class<T> clazz) {
        this.clazz = clazz;
    }

    @Override
    public void onBefore(BaseRequest request) {
        request.headers("Authorization", "Bearer " + PreferenceUtils.getString2(OkHttpUtils.getContext(), "login_access_token"));

    }

    @Override
    public T parseNetworkResponse(Response response) throws Exception {
        String body = response.body().string();
        // An empty 200 body returns null before the cast, so callers must handle a null result.
        if (TextUtils.isEmpty(body) && response.code() == 200) return null;
        int code = response.code();
        switch (code) {
            case 200:
                // Erasure makes this cast unchecked, so the text passes through unchanged and T is
                // expected to be String.
                T t = (T) body;
                return t;
            case 405:
                Log.i("JustCallback", "405");
                // The break leads to the shared throw after the switch, so a 405 still ends in an
                // exception.
                break;
            case 401:
                doLogin();
                LogUtils.b(code);
                throw new IllegalStateException("数据解析错误");
        }
        LogUtils.b(code);
        throw new IllegalStateException("数据解析错误");

    }

    @Override
    public void onError(Call call, Response response, Exception e) {
        super.onError(call, response, e);

    }

    /**
     * Sends the same login intent as JsonCallback, with request code 0x16 and flags 0, so a
     * matching PendingIntent is reused.
     */
    private void doLogin() {

        Intent intent = new Intent("com.dallario.show.muse.login");
        intent.putExtra("fromeApp", "token provided");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent
                .FLAG_ACTIVITY_CLEAR_TASK);

        PendingIntent toLogin = PendingIntent.getActivity(OkHttpUtils.getContext(), 0x16, intent, 0);
        try {
            toLogin.send();
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }
    }
}
