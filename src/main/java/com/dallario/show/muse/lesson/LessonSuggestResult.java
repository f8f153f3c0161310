/*
 * Holds the reply of a lesson-suggestion request on top of ApiResult's common fields: a list of
 * suggested lessons, a lesson id and the user's rating, each behind a plain getter and setter.
 */
package com.dallario.show.muse.lesson;

import com.dallario.show.muse.network.ApiResult;

import java.util.List;

/*
 * LessonSuggest result class.
 */
public class LessonSuggestResult extends ApiResult {

    /**
     * JSON keys for the lessons list and the user rate; the lesson id has no key constant here.
     */
    public static final String KEY_LESSONS = "lessons";
    public static final String KEY_USER_RATE = "rate";

    /*----------  Members  ----------*/
    private List<Lesson> mLessons;
    private int mLessonId;
    private int mUserRate;

    /*----------  Getters/Setters  ----------*/
    public List<Lesson> getLessons() {
        return mLessons;
    }

    public void setLessons(List<Lesson> mLessons) {
        this.mLessons = mLessons;
    }

    public int getLessonId() {
        return mLessonId;
    }

    public void setLessonId(int lessonId) {
        mLessonId = lessonId;
    }
    public int getUserRate() {return mUserRate;}

    public void setUserRate(int userRate){mUserRate = userRate;}
}
