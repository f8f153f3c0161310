/*
 * Stand-in for MobSDK (com.mob, not served), plain: the result of a MobSDK operation.
 */
package com.mob;

public abstract class OperationCallback<T> {

    public void onComplete(T data) {
    }

    public void onFailure(Throwable throwable) {
    }
}
