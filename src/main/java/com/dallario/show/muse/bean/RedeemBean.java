package com.dallario.show.muse.bean;

/**
 * Answer body read with Gson: code 200 on success, another code with the message to show.
 */
public class RedeemBean {

    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
