/* Stand-in for the lzy okhttputils library (not served): a DELETE with a form or JSON body. */
package com.lzy.okhttputils.request;

public class DeleteRequest extends BaseBodyRequest<DeleteRequest> {

    public DeleteRequest(String url) {
        super(url, "DELETE");
    }
}
