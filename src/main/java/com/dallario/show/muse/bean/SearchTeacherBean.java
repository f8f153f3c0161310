/*
 * Gson fills the teacher list by key name; each teacher keeps id, name and avatar, and the list
 * stays null when the answer has no teachers key.
 */
package com.dallario.show.muse.bean;

import java.util.List;

/**
 * Teacher search results read with Gson.
 */
public class SearchTeacherBean {

    private List<TeachersBean> teachers;

    public List<TeachersBean> getTeachers() {
        return teachers;
    }

    public static class TeachersBean {
        private int id;
        private String name;
        private String avatar;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getAvatar() {
            return avatar;
        }
    }
}
