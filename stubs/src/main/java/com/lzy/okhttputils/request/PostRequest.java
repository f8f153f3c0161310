/* Stand-in for the lzy okhttputils library (not served): a POST with a form or JSON body. */
package com.lzy.okhttputils.request;

public class PostRequest extends BaseBodyRequest<PostRequest> {

    public PostRequest(String url) {
        super(url, "POST");
    }
}
