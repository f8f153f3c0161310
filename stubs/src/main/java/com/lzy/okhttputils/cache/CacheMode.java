/* Stand-in for the lzy okhttputils library (not served): the cache modes the app asks for. */
package com.lzy.okhttputils.cache;

public enum CacheMode {
    /** Always ask the network, keep nothing. */
    NO_CACHE,
    /** Hand the stored answer of the cache key to the callback first, then ask the network and store its answer. */
    FIRST_CACHE_THEN_REQUEST
}
