/*
 * Maps one page of new courses; each entry keeps display text as the server formats it, such as
 * isNewTitle and totalStudentsTitle, rather than counts.
 */
package com.dallario.show.muse.bean;

import java.util.List;

/**
 * One page of the new-course list read with Gson.
 */
public class CourseBean {

    private List<CoursesBean> courses;

    public List<CoursesBean> getCourses() {
        return courses;
    }

    public static class CoursesBean {
        private int id;
        private String title;
        private String coverImg;
        /**
         * A flag read from key isNew, separate from the label isNewTitle; a missing key reads as
         * false.
         */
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

        public boolean isIsNew() {
            return isNew;
        }

        public String getIsNewTitle() {
            return isNewTitle;
        }

        public String getTotalStudentsTitle() {
            return totalStudentsTitle;
        }
    }
}
