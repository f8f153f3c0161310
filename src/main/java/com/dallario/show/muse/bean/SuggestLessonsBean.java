/*
 * Gson fills the list from key suggestedLessons; each entry keeps only id, title and thumbnail
 * url.
 */
package com.dallario.show.muse.bean;

import java.util.List;

/**
 * Lessons suggested next to a lesson, read with Gson.
 */
public class SuggestLessonsBean {

    /**
     * Null when the key is absent; the getter hands back this same list.
     */
    private List<SuggestedLessonsBean> suggestedLessons;

    public List<SuggestedLessonsBean> getSuggestedLessons() {
        return suggestedLessons;
    }

    public static class SuggestedLessonsBean {
        private int id;
        private String title;
        private String thumb;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getThumb() {
            return thumb;
        }
    }
}
