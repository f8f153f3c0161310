/* Stand-in for the lzy okhttputils library (not served): the callback a request hands its
 * outcome to. onBefore runs on the thread calling execute, parseNetworkResponse on okhttp's,
 * every other method on the main thread. */
package com.lzy.okhttputils.callback;

import com.lzy.okhttputils.request.BaseRequest;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

public abstract class AbsCallback<T> {

    /** Called before the request is built, so headers and params added here are sent. */
    public void onBefore(BaseRequest request) {
    }

    /** Turns an answer (any status but 404 and 5xx) into T; runs off the main thread. A throw goes to onError. */
    public abstract T parseNetworkResponse(Response response) throws Exception;

    public abstract void onSuccess(T t, Call call, Response response);

    /** The value parsed from the stored answer of the cache key, before the network answers. */
    public void onCacheSuccess(T t, Call call) {
    }

    /**
     * The call failed without an answer (no connection, timeout, broken body). By default this is
     * handed on to onError and onAfter; a callback overriding it takes that failure over.
     */
    public void parseNetworkFail(Call call, IOException e) {
        onError(call, null, e);
        onAfter(null, e);
    }

    /** A failed call, a 404 or 5xx answer, or a throw from parseNetworkResponse; response is null when nothing was received. */
    public void onError(Call call, Response response, Exception e) {
    }

    /** The stored answer could not be parsed. */
    public void onCacheError(Call call, Exception e) {
    }

    /** Called after onSuccess or onError of the network answer. */
    public void onAfter(T t, Exception e) {
    }
}
