package com.dallario.show.muse.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One page of the teacher list read with Gson. isFavourite is also changed locally after the
 * user toggles it. A teacher is Serializable so that it can go into a fragment's arguments.
 */
public class TeacherBean {

    private List<TeachersBean> teachers;

    public List<TeachersBean> getTeachers() {
        return teachers;
    }

    public static class TeachersBean implements Serializable {
        private int id;
        private String name;
        private String avatar;
        private String introduction;
        private boolean isFavourite;
        private String giftDetailsLink;
        private List<BadgesBean> badges;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getIntroduction() {
            return introduction;
        }

        public boolean isIsFavourite() {
            return isFavourite;
        }

        public void setIsFavourite(boolean isFavourite) {
            this.isFavourite = isFavourite;
        }

        public String getGiftDetailsLink() {
            return giftDetailsLink;
        }

        public List<BadgesBean> getBadges() {
            return badges;
        }

        public static class BadgesBean implements Serializable {
            private String img;

            public String getImg() {
                return img;
            }
        }
    }
}
