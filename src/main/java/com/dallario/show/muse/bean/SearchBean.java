/*
 * Mirrors a search page where, unlike the category answer, lessons sit directly in the list with
 * no wrapper; Gson fills them by key name.
 */
package com.dallario.show.muse.bean;

import java.util.List;

/**
 * One page of lesson search results read with Gson.
 */
public class SearchBean {

    private List<LessonsBean> lessons;

    public List<LessonsBean> getLessons() {
        return lessons;
    }

    public static class LessonsBean {
        private int id;
        private String title;
        private String thumb;
        /**
         * Read from key isNew; a missing key reads as false.
         */
        private boolean isNew;
        private int viewsTotal;
        private String videoDurationTime;
        /**
         * A list holding progress entries; null when absent, so check it before taking an element.
         */
        private List<UserWatchStatBean> userWatchStat;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getThumb() {
            return thumb;
        }

        public boolean isIsNew() {
            return isNew;
        }

        public int getViewsTotal() {
            return viewsTotal;
        }

        public String getVideoDurationTime() {
            return videoDurationTime;
        }

        public List<UserWatchStatBean> getUserWatchStat() {
            return userWatchStat;
        }

        /**
         * Its own class, separate from the same-shaped one in CategoryBean.
         */
        public static class UserWatchStatBean {
            private int watchProgress;

            public int getWatchProgress() {
                return watchProgress;
            }
        }
    }
}
