/* Stand-in for the lzy okhttputils library (not served): a request being built. Its setters
 * return the request itself (R), and execute runs it on okhttp's dispatcher and hands the outcome
 * to the callback on the main thread: a failure without an answer goes to parseNetworkFail, 404 and
 * 5xx go to onError unparsed, every other status goes through the callback's parseNetworkResponse
 * to onSuccess (a throw there goes to onError). A cancelled call reports nothing. */
package com.lzy.okhttputils.request;

import android.os.Handler;

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.cache.CacheManager;
import com.lzy.okhttputils.cache.CacheMode;
import com.lzy.okhttputils.callback.AbsCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public abstract class BaseRequest<R extends BaseRequest> {
    protected final String url;
    protected Object tag;
    protected final Map<String, String> headers = new LinkedHashMap<>();
    protected final Map<String, List<String>> params = new LinkedHashMap<>();
    protected String cacheKey;
    protected CacheMode cacheMode = CacheMode.NO_CACHE;

    public BaseRequest(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    @SuppressWarnings("unchecked")
    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R headers(String key, String value) {
        headers.put(key, value != null ? value : "");
        return (R) this;
    }

    /** Replaces the values of key, or adds one more when isReplace is given as false. */
    @SuppressWarnings("unchecked")
    public R params(String key, String value, boolean... isReplace) {
        if (key == null) return (R) this;
        List<String> values = params.get(key);
        if (values == null || isReplace.length == 0 || isReplace[0]) {
            values = new ArrayList<>();
            params.put(key, values);
        }
        values.add(value != null ? value : "");
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R cacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R cacheMode(CacheMode cacheMode) {
        this.cacheMode = cacheMode;
        return (R) this;
    }

    /** The okhttp request for the url, params, headers and tag set so far. */
    public abstract Request generateRequest();

    protected Request.Builder newBuilder() {
        Request.Builder builder = new Request.Builder();
        for (Map.Entry<String, String> header : headers.entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        if (tag != null) builder.tag(tag);
        return builder;
    }

    public <T> void execute(final AbsCallback<T> callback) {
        final OkHttpUtils utils = OkHttpUtils.getInstance();
        final Handler delivery = utils.getDelivery();
        callback.onBefore(this);
        final Request request;
        try {
            request = generateRequest();
        } catch (RuntimeException e) {
            deliverError(delivery, callback, null, null, e);
            return;
        }
        final Call call = utils.getOkHttpClient().newCall(request);
        // Only FIRST_CACHE_THEN_REQUEST reads or writes the cache in this stub; the library's
        // other cache modes, such as DEFAULT, REQUEST_FAILED_READ_CACHE and IF_NONE_CACHE_REQUEST,
        // do not exist here.
        final boolean cached = cacheMode == CacheMode.FIRST_CACHE_THEN_REQUEST;
        final String key = cacheKey != null ? cacheKey : request.url().toString();
        if (cached) {
            // Posted before the call is queued, so the stored value reaches the callback before the network's.
            delivery.post(new Runnable() {
                @Override
                public void run() {
                    CacheManager.Entry entry = utils.getCacheManager().get(key);
                    if (entry == null || call.isCanceled()) return;
                    T t;
                    try {
                        t = callback.parseNetworkResponse(cachedResponse(request, entry));
                    } catch (Exception e) {
                        callback.onCacheError(call, e);
                        return;
                    }
                    callback.onCacheSuccess(t, call);
                }
            });
        }
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (call.isCanceled()) return;
                deliverFail(delivery, callback, call, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                MediaType type;
                byte[] body;
                try {
                    type = response.body().contentType();
                    body = response.body().bytes();
                } catch (IOException e) {
                    if (!call.isCanceled()) deliverFail(delivery, callback, call, e);
                    return;
                } finally {
                    response.close();
                }
                int code = response.code();
                if (code == 404 || code >= 500) {
                    deliverError(delivery, callback, call, copy(response, type, body),
                            new IllegalStateException("HTTP " + code + " " + response.message()));
                    return;
                }
                T t;
                try {
                    t = callback.parseNetworkResponse(copy(response, type, body));
                } catch (Exception e) {
                    deliverError(delivery, callback, call, copy(response, type, body), e);
                    return;
                }
                if (cached && t != null && response.isSuccessful()) {
                    utils.getCacheManager().put(key, new CacheManager.Entry(code, response.message(),
                            type != null ? type.toString() : null, body));
                }
                if (call.isCanceled()) return;
                deliverSuccess(delivery, callback, call, copy(response, type, body), t);
            }
        });
    }

    private static Response copy(Response response, MediaType type, byte[] body) {
        return response.newBuilder().body(ResponseBody.create(type, body)).build();
    }

    private static Response cachedResponse(Request request, CacheManager.Entry entry) {
        MediaType type = entry.contentType != null ? MediaType.parse(entry.contentType) : null;
        return new Response.Builder()
                .request(request)
                .protocol(Protocol.HTTP_1_1)
                .code(entry.code)
                .message(entry.message != null ? entry.message : "")
                .body(ResponseBody.create(type, entry.body))
                .build();
    }

    private static <T> void deliverSuccess(Handler delivery, final AbsCallback<T> callback, final Call call,
                                           final Response response, final T t) {
        delivery.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(t, call, response);
                callback.onAfter(t, null);
            }
        });
    }

    private static <T> void deliverFail(Handler delivery, final AbsCallback<T> callback, final Call call,
                                        final IOException e) {
        delivery.post(new Runnable() {
            @Override
            public void run() {
                callback.parseNetworkFail(call, e);
            }
        });
    }

    private static <T> void deliverError(Handler delivery, final AbsCallback<T> callback, final Call call,
                                         final Response response, final Exception e) {
        delivery.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(call, response, e);
                callback.onAfter(null, e);
            }
        });
    }
}
