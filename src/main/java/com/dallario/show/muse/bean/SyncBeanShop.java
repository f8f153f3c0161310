/*
 * Wraps one SyncBean reference, set in the constructor and exposed through a getter and setter.
 */
package com.dallario.show.muse.bean;

public class SyncBeanShop {
    SyncBean syncBean;

    public SyncBean getSyncBean() {
        return syncBean;
    }

    public void setSyncBean(SyncBean syncBean) {
        this.syncBean = syncBean;
    }

    public SyncBeanShop(SyncBean syncBean) {

        this.syncBean = syncBean;
    }
}
