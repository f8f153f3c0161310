/*
 * Gson fills these fields by matching JSON keys to field names, so renaming a field changes the
 * key it reads; each banner carries an id, image url, countdown and link.
 */
package com.dallario.show.muse.bean;

import java.util.List;

/**
 * Full-screen banners read with Gson. showTimer is the countdown in seconds.
 */
public class BannerBean {

    /**
     * Stays null if the answer has no banners key.
     */
    private List<BannersBean> banners;

    public List<BannersBean> getBanners() {
        return banners;
    }

    public static class BannersBean {
        private int id;
        private String url;
        private int showTimer;
        private String link;

        public int getId() {
            return id;
        }

        public String getUrl() {
            return url;
        }

        public int getShowTimer() {
            return showTimer;
        }

        public String getLink() {
            return link;
        }
    }
}
