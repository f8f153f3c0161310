package com.dallario.show.muse.bean;

/**
 * Posted after the profile was saved: the new name and avatar url, given at construction.
 */
public class UsersettingSuccessBean {
    private String name;
    private String picUrl;

    public UsersettingSuccessBean(String name, String picUrl) {
        this.name = name;
        this.picUrl = picUrl;
    }

    public String getName() {
        return name;
    }

    public String getPicUrl() {
        return picUrl;
    }
}
