package com.dallario.show.muse.bean;

/**
 * Event that closes the teacher page. Holds one flag, given at construction and read through
 * getS.
 */
public class TakeOffBean {
    private boolean s;

    public TakeOffBean(boolean s) {
        this.s = s;
    }

    public boolean getS() {
        return s;
    }
}
