package com.dallario.show.muse.bean;

/**
 * Posted after the settings were saved to the server. Holds one string, refresh, given at
 * construction.
 */
public class FromSettingRefreshBean {
    String refresh;

    public FromSettingRefreshBean(String refresh) {
        this.refresh = refresh;
    }

    public String getRefresh() {
        return refresh;
    }
}
