/*
 * Gson fills the block title and the teacher list by key name; each teacher keeps only id, name
 * and avatar, and other keys are dropped.
 */
package com.dallario.show.muse.bean;

import java.util.List;

/**
 * The user's favourite teachers read with Gson, with the title shown above them.
 */
public class MyFavorTeacher {

    private String blockTitle;
    /**
     * Null when the key is absent.
     */
    private List<TeachersBean> teachers;

    public String getBlockTitle() {
        return blockTitle;
    }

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
