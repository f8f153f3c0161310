/*
 * Adds the bearer token before each request and converts a 200 body into T, returning it raw for a
 * String target or parsing it with Gson. Every other status throws an exception with the message
 * error. There is no network check and no login redirect.
 */
package com.dallario.show.muse.network.cache;

import android.text.TextUtils;

import com.dallario.show.muse.utils.PreferenceUtils;
import com.google.gson.Gson;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.AbsCallback;
import com.lzy.okhttputils.request.BaseRequest;

import java.lang.reflect.Type;

import okhttp3.Response;

public abstract class CacheCallback<T> extends AbsCallback<T> {
    private Class<T> clazz;
    private Type type;

    public CacheCallback(Class<T> clazz) {
        this.clazz = clazz;
    }

    @Override
    public void onBefore(BaseRequest request) {
        // Only the header is set here: there is no super.onBefore call and no offline toast,
        // unlike in JsonCallback.
        request.headers("Authorization", "Bearer " + PreferenceUtils.getString2(OkHttpUtils.getContext(), "login_access_token"));
    }

    @Override
    public T parseNetworkResponse(Response response) throws Exception {
        String body = response.body().string();
        // An empty 200 body returns null; an empty body with any other status throws below.
        if (TextUtils.isEmpty(body) && response.code() == 200) return null;
        int code = response.code();
        switch (code) {
            case 200:
                if (clazz == String.class) {
                    T t = (T) body;
                    return t;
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
            // With no break after the 200 case, a 200 whose clazz and type are both null falls
            // into this default and throws as well.
            default:
                throw new IllegalStateException("error");
        }
    }
}
