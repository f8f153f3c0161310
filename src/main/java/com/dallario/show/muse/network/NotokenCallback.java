/*
 * Parses responses like JsonCallback but sends no Authorization header, because onBefore only
 * calls the base class. A 200 body is returned raw for a String target or parsed with Gson. A 400
 * body is read as JSON and its error_description becomes the exception message. Every other
 * status, including 401, is logged and thrown without opening the login screen.
 */
package com.dallario.show.muse.network;

import android.text.TextUtils;

import com.apkfuns.logutils.LogUtils;
import com.google.gson.Gson;
import com.lzy.okhttputils.callback.AbsCallback;
import com.lzy.okhttputils.request.BaseRequest;

import java.lang.reflect.Type;

import okhttp3.Response;

import org.json.JSONObject;

public abstract class NotokenCallback<T> extends AbsCallback<T> {
    private Class<T> clazz;
    private Type type;

    public NotokenCallback(Class<T> clazz) {
        this.clazz = clazz;
    }

    @Override
    public void onBefore(BaseRequest request) {
        super.onBefore(request);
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
                } else if (clazz != null) {
                    Gson gson = new Gson();
                    T t = gson.fromJson(body, clazz);
                    return t;
                } else if (type != null) {
                    Gson gson = new Gson();
                    T t = gson.fromJson(body, type);
                    return t;
                }
                break;
            case 400:

                // The 400 body must be a JSON object, or a JSONException escapes
                // parseNetworkResponse instead.
                JSONObject jsonObject = new JSONObject(body);
                // optString gives an empty string when the key is missing, so the thrown exception
                // can carry an empty message.
                String error_description = jsonObject.optString("error_description");
                throw new IllegalStateException(error_description);
        }
        // Any status other than 200 or 400 ends here with the message onError, as does a 200 with
        // neither clazz nor type set.
        LogUtils.b(code);
        throw new IllegalStateException("onError");
    }

}
