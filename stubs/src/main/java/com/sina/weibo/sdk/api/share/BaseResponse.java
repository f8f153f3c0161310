/*
 * Stand-in for the Sina Weibo SDK 3.x API (com.sina.weibo.sdk; the served 11.x differs), plain: the Weibo client's answer to a request (errCode 0 ok, 1 cancelled, 2 failed).
 */
package com.sina.weibo.sdk.api.share;

public class BaseResponse {

    public int errCode;
    public String errMsg;
    public String transaction;
}
