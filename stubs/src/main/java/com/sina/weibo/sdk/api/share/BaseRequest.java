/*
 * Stand-in for the Sina Weibo SDK 3.x API (com.sina.weibo.sdk; the served 11.x differs), plain: a request to the Weibo client.
 */
package com.sina.weibo.sdk.api.share;

public abstract class BaseRequest {

    public String transaction;
}
