/*
 * Holds the data for one teacher's detail page as Gson fills it from JSON: plain fields for the
 * profile and share data, and three nested lists of badges, courses and lessons, where each lesson
 * carries its own watch statistics. The classes expose only getters, so after parsing the object
 * is read here but never changed. A field whose key is missing from the JSON keeps its Java
 * default: null for strings and lists, 0 for numbers and false for flags. Callers must therefore
 * check each list for null before they iterate it.
 */
package com.dallario.show.muse.bean;

import java.util.List;

/**
 * One teacher's page read with Gson: profile, share texts, badges, courses and lessons.
 */
public class TeacherDetailsBean {

    /**
     * Gson matches each field to the JSON key of the same name, so renaming a field here quietly
     * stops it from being filled.
     */
    private String name;
    private String introduction;
    private String avatar;
    /**
     * Unlike TeacherBean.TeachersBean, this class has no setter for the flag, so a favourite
     * toggle is not written back into this object.
     */
    private boolean isFavourite;
    private String shareTitle;
    private String shareImg;
    private String shareUrl;
    private String giftDetailsLink;
    private String shopUrl;
    private List<BadgesBean> badges;
    private List<CoursesBean> courses;
    private List<LessonsBean> lessons;

    public String getName() {
        return name;
    }

    public String getIntroduction() {
        return introduction;
    }

    public String getAvatar() {
        return avatar;
    }

    public boolean isIsFavourite() {
        return isFavourite;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public String getShareImg() {
        return shareImg;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getGiftDetailsLink() {
        return giftDetailsLink;
    }

    public String getShopUrl() {
        return shopUrl;
    }

    public List<BadgesBean> getBadges() {
        return badges;
    }

    public List<CoursesBean> getCourses() {
        return courses;
    }

    public List<LessonsBean> getLessons() {
        return lessons;
    }

    public static class BadgesBean {
        private String img;
        private int progress;
        private String progressDescription;
        private String progressPopupBtnTitle;
        private String gotoUrl;
        private String gotoUrlTitle;

        public String getImg() {
            return img;
        }

        public int getProgress() {
            return progress;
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
    }

    public static class CoursesBean {
        private int id;
        private String title;
        private String coverImg;
        private boolean isNew;
        private String isNewTitle;
        private String totalStudentsTitle;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getCoverImg() {
            return coverImg;
        }

        /**
         * This getter is named isNew here but isIsNew in LessonsBean; both only return the field
         * that Gson filled.
         */
        public boolean isNew() {
            return isNew;
        }

        public String getIsNewTitle() {
            return isNewTitle;
        }

        public String getTotalStudentsTitle() {
            return totalStudentsTitle;
        }
    }

    public static class LessonsBean {
        private int id;
        private String title;
        private String thumb;
        private boolean isNew;
        /**
         * The view count is parsed as a number, while videoDurationTime is kept as the text it
         * arrives as.
         */
        private int viewsTotal;
        private String videoDurationTime;
        /**
         * The lesson holds a list of these entries, each carrying only a watch progress number;
         * the list is null when the key is absent.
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

        public static class UserWatchStatBean {
            private int watchProgress;

            public int getWatchProgress() {
                return watchProgress;
            }
        }
    }
}
