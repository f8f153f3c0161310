package com.dallario.show.muse.bean;

/**
 * Token answer read with Gson. Only access_token is read; the other keys of the answer are
 * ignored.
 */
public class LoginBean {

    private String access_token;

    public String getAccess_token() {
        return access_token;
    }
}
