package com.dallario.show.muse.bean;

import java.util.List;

/**
 * One page of the courses the user is enrolled in, read with Gson.
 */
public class UserEnrollment {

    private List<CoursesBean> courses;

    public List<CoursesBean> getCourses() {
        return courses;
    }

    public static class CoursesBean {
        private int id;
        private String title;
        private String coverImg;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getCoverImg() {
            return coverImg;
        }
    }
}
