/*
 * Maps one lesson's details: the video to play, its flags, share texts, the teacher, and lists of
 * related courses, products, materials and timed questions. Gson fills every field by key name, so
 * an absent key leaves an object or list null and a flag false.
 */
package com.dallario.show.muse.bean;

import java.util.List;

/**
 * One lesson's details read with Gson. commentsThreadId names the comment thread of the lesson.
 */
public class DetailsBean {

    private String title;
    private String introduction;
    private String thumb;
    private String videoUrl;
    /**
     * Kept as free text; nothing here limits which video types appear.
     */
    private String videoType;
    private boolean isTrailer;
    /**
     * Read from key isLockedToUser; a missing key reads as false, the same as unlocked.
     */
    private boolean isLockedToUser;
    private boolean downloadable;
    private String shareTitle;
    private String shareImg;
    private String shareUrl;
    private String commentsThreadId;
    /**
     * Null when the answer has no teacher object; a distinct class from the lesson teacher in
     * CoursePagerBean and not Parcelable.
     */
    private TeacherBean teacher;
    /**
     * Each related list may be null if its key is missing, so a caller needs a null check before
     * iterating.
     */
    private List<RelatedCoursesBean> relatedCourses;
    private List<RelatedProductsBean> relatedProducts;
    private List<RelatedMaterialsBean> relatedMaterials;
    private List<VideoQuestionsBean> videoQuestions;

    public String getTitle() {
        return title;
    }

    public String getIntroduction() {
        return introduction;
    }

    public String getThumb() {
        return thumb;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getVideoType() {
        return videoType;
    }

    public boolean isIsTrailer() {
        return isTrailer;
    }

    public boolean isIsLockedToUser() {
        return isLockedToUser;
    }

    public boolean isDownloadable() {
        return downloadable;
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

    public String getCommentsThreadId() {
        return commentsThreadId;
    }

    public TeacherBean getTeacher() {
        return teacher;
    }

    public List<RelatedCoursesBean> getRelatedCourses() {
        return relatedCourses;
    }

    public List<RelatedProductsBean> getRelatedProducts() {
        return relatedProducts;
    }

    public List<RelatedMaterialsBean> getRelatedMaterials() {
        return relatedMaterials;
    }

    public List<VideoQuestionsBean> getVideoQuestions() {
        return videoQuestions;
    }

    /**
     * Adds a favourite flag and a shop url to the id, name and avatar that the other teacher
     * classes keep.
     */
    public static class TeacherBean {
        private int id;
        private String name;
        private String avatar;
        private boolean isFavourite;
        private String shopUrl;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getAvatar() {
            return avatar;
        }

        public boolean isIsFavourite() {
            return isFavourite;
        }

        public String getShopUrl() {
            return shopUrl;
        }
    }

    /**
     * Only id and title are kept per course.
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

    /**
     * Each product has a title, an image url and a target url.
     */
    public static class RelatedProductsBean {
        private String title;
        private String img;
        private String url;

        public String getTitle() {
            return title;
        }

        public String getImg() {
            return img;
        }

        public String getUrl() {
            return url;
        }
    }

    public static class RelatedMaterialsBean {
        private String title;
        private String url;

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }
    }

    /**
     * time is the question's place in the video, in seconds.
     */
    public static class VideoQuestionsBean {
        private int time;
        /**
         * Paired with time as one entry; the questions list keeps the server's order, since
         * nothing here sorts by time.
         */
        private String url;

        public int getTime() {
            return time;
        }

        public String getUrl() {
            return url;
        }
    }
}
