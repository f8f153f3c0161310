/* Stand-in working replacement for QuickBlox 2.x (not served): the callback every request of the
 * in-process QuickBlox server answers. A request with a result calls onSuccess(result, params), a
 * request without one calls onSuccess(), a refused request calls onError(errors). Answers come on
 * the caller's thread, before the request method returns. */
package com.quickblox.core;

import android.os.Bundle;

import java.util.List;

public class QBEntityCallbackImpl<T> {

    public void onSuccess(T result, Bundle params) {
    }

    public void onSuccess() {
    }

    public void onError(List<String> errors) {
    }
}
