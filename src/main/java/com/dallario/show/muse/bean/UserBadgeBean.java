/*
 * Maps the badges response with Gson into a list of badge entries. Each entry carries its image,
 * its progress texts, a popup button title and its two possible targets, a link or a teacher id.
 * The classes expose only getters.
 */
package com.dallario.show.muse.bean;

import java.util.List;

/**
 * The user's badges read with Gson. progress runs from 0 to 100; at 100 the badge links to
 * gotoUrl, below it to the teacher with teacherId.
 */
public class UserBadgeBean {

    /**
     * This list is null rather than empty when the response has no badges key.
     */
    private List<BadgesBean> badges;

    public List<BadgesBean> getBadges() {
        return badges;
    }

    public static class BadgesBean {
        private String img;
        private int progress;
        private String progressTitle;
        private String progressDescription;
        private String progressPopupBtnTitle;
        private String gotoUrl;
        private String gotoUrlTitle;
        /**
         * Gson leaves this field at 0 when the key is missing.
         */
        private int teacherId;

        public String getImg() {
            return img;
        }

        public int getProgress() {
            return progress;
        }

        public String getProgressTitle() {
            return progressTitle;
        }

        public String getProgressDescription() {
            return progressDescription;
        }

        public String getProgressPopupBtnTitle() {
            return progressPopupBtnTitle;
        }

        public String getGotoUrl() {
            return gotoUrl;
        }

        public String getGotoUrlTitle() {
            return gotoUrlTitle;
        }

        public int getTeacherId() {
            return teacherId;
        }
    }
}
