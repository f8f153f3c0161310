/*
 * Stand-in for the MoPub SDK, old API (com.mopub; the served 5.x differs), plain: ad targeting of a request.
 */
package com.mopub.nativeads;

public class RequestParameters {

    private RequestParameters() {
    }

    public static final class Builder {

        public RequestParameters build() {
            return new RequestParameters();
        }
    }
}
