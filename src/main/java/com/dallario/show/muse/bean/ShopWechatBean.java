/*
 * Carries one string, premiumTime, passed to the constructor and read or replaced through its
 * getter and setter; the value is not parsed or checked.
 */
package com.dallario.show.muse.bean;

public class ShopWechatBean {
    String premiumTime;

    public ShopWechatBean(String premiumTime) {
        this.premiumTime = premiumTime;
    }

    public String getPremiumTime() {
        return premiumTime;
    }

    public void setPremiumTime(String premiumTime) {
        this.premiumTime = premiumTime;
    }
}
