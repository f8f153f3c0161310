/*
 * Mirrors one category's lesson list, where each list item is an object wrapping the lesson rather
 * than the lesson itself, so callers go through getLesson on every item. Gson fills the fields by
 * name and leaves absent ones null, zero or false.
 */
package com.dallario.show.muse.bean;

import java.util.List;

/**
 * Lessons of one category read with Gson. Each item wraps its lesson under the key "lesson".
 */
public class CategoryBean {

    private List<LessonsBean> lessons;

    public List<LessonsBean> getLessons() {
        return lessons;
    }

    public static class LessonsBean {
        private LessonBean lesson;

        public LessonBean getLesson() {
            return lesson;
        }

        public static class LessonBean {
            private int id;
            private String title;
            private String thumb;
            /**
             * Read from the key isNew; the getter name isIsNew only follows the field name and has
             * no effect on reading.
             */
            private boolean isNew;
            private int viewsTotal;
            private String videoDurationTime;
            /**
             * A list, so a caller reads the progress from an element; it is null when the key is
             * absent and may be empty.
             */
            private List<UserWatchStatBean> userWatchStat;
            private List<RelatedCoursesBean> relatedCourses;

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

            public List<RelatedCoursesBean> getRelatedCourses() {
                return relatedCourses;
            }

            public static class UserWatchStatBean {
                private int watchProgress;

                public int getWatchProgress() {
                    return watchProgress;
                }
            }

            /**
             * Only the id and title of each related course are kept; any other keys are dropped.
             */
            public static class RelatedCoursesBean {
                private int id;
                private String title;

                public int getId() {
                    return id;
                }

                public String getTitle() {
                    return title;
                }
            }
        }
    }
}
