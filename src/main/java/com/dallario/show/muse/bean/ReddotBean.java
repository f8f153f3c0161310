/*
 * Carries one string, reddot, set in the constructor and exposed through a getter and setter.
 */
package com.dallario.show.muse.bean;

public class ReddotBean {
    String reddot;

    public String getReddot() {
        return reddot;
    }

    public void setReddot(String reddot) {
        this.reddot = reddot;
    }

    public ReddotBean(String reddot) {

        this.reddot = reddot;
    }
}
