/*
 * Holds the parsed result of a lesson-data update: lists of categories, courses, course sequences,
 * lessons, lesson sequences, questions, time-limited prices and assignments, plus a time stamp. It
 * extends ApiResult and adds only plain getters and setters. Each setter stores the list reference
 * it is given, and each field stays null until it is set. The KEY_ constants name each section as
 * a string key.
 */
package com.dallario.show.muse.lesson;

import com.dallario.show.muse.network.ApiResult;

import java.util.List;

public class LessonUpdateResult extends ApiResult {
    /**
     * Key for the update's time stamp, which is stored as a string and not parsed here.
     */
    public static final String KEY_TIME_STAMP = "time_stamp";
    public static final String KEY_CATEGORIES = "categories";
    public static final String KEY_COURSES = "courses";
    public static final String KEY_COURSE_SEQUENCE = "course_sequences";
    public static final String KEY_LESSONS = "lessons";
    public static final String KEY_LESSON_SEQUENCE = "lesson_sequences";
    public static final String KEY_QUESTIONS = "questions";
    public static final String KEY_TIME_LIMITED_PRICE = "time_limited_price";
    public static final String KEY_ASSIGNMENTS = "assigmenets";

    /**
     * Category type is fully qualified because it comes from the category package, not this one.
     */
    private List<com.dallario.show.muse.category.CourseCategory> mCategories;
    private List<Course> mCourses;
    private List<CourseSequence> mCourseSequences;
    private List<Lesson> mLessons;
    private List<LessonSequence> mLessonSequences;
    private List<LessonQuestion> mQuestions;
    private List<TimeLimitedPrice> mTimeLimitedPrice;
    private List<Assignment> mAssignments;
    private String mTimeStamp;

    public List<com.dallario.show.muse.category.CourseCategory> getCategories() {
        return mCategories;
    }

    public void setCategories(List<com.dallario.show.muse.category.CourseCategory> categories) {
        mCategories = categories;
    }

    public List<Course> getCourses() {
        return mCourses;
    }

    public void setCourses(List<Course> courses) {
        mCourses = courses;
    }

    public List<CourseSequence> getCourseSequences() {
        return mCourseSequences;
    }

    public void setCourseSequences(List<CourseSequence> courseSequences) {
        this.mCourseSequences = courseSequences;
    }

    public List<Lesson> getLessons() {
        return mLessons;
    }

    public void setLessons(List<Lesson> lessons) {
        mLessons = lessons;
    }

    public List<TimeLimitedPrice> getTimeLimitedPrice() {
        return mTimeLimitedPrice;
    }

    /**
     * Replaces the whole list reference; entries are not merged with an earlier list.
     */
    public void setTimeLimitedPrice(List<TimeLimitedPrice> mTimeLimitedPrice) {
        this.mTimeLimitedPrice = mTimeLimitedPrice;
    }

    public List<LessonSequence> getLessonSequences() {
        return mLessonSequences;
    }

    public void setLessonSequences(List<LessonSequence> lessonSequences) {
        mLessonSequences = lessonSequences;
    }

    public List<LessonQuestion> getQuestions() {
        return mQuestions;
    }

    public void setQuestions(List<LessonQuestion> questions) {
        mQuestions = questions;
    }

    public List<Assignment> getAssignments() { return mAssignments; }

    public void setAssignments(List<Assignment> mAssignments) { this.mAssignments = mAssignments; }

    public String getTimeStamp() {
        return mTimeStamp;
    }

    public void setTimeStamp(String time) {
        mTimeStamp = time;
    }

}
