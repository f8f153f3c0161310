/* Stand-in for the lzy okhttputils library (not served): a PUT with a form or JSON body. */
package com.lzy.okhttputils.request;

public class PutRequest extends BaseBodyRequest<PutRequest> {

    public PutRequest(String url) {
        super(url, "PUT");
    }
}
