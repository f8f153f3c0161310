/*
 * Carries two flags, both set by the constructor; only unEdit has a setter, so code outside this
 * package can't change fromProcess afterwards.
 */
package com.dallario.show.muse.bean;

public class DownloadCanEditBean {
    boolean unEdit, fromProcess;

    public boolean getUnEdit() {
        return unEdit;
    }

    public boolean getFromProcess() {
        return fromProcess;
    }

    public void setUnEdit(boolean unEdit) {
        this.unEdit = unEdit;
    }

    public DownloadCanEditBean(boolean unEdit, boolean fromProcess) {

        this.unEdit = unEdit;
        this.fromProcess = fromProcess;
    }
}
