/*
 * Carries one string, again, given to the constructor and exposed through a getter and setter.
 */
package com.dallario.show.muse.bean;

public class WechatBean {
    String again;

    public WechatBean(String again) {
        this.again = again;
    }

    public String getAgain() {
        return again;
    }

    public void setAgain(String again) {
        this.again = again;
    }
}
