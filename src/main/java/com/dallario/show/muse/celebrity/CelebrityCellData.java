/*
 * Groups what one celebrity list cell needs: the celebrity, one lesson, and that celebrity's
 * lesson cells. The category field has no getter or setter here.
 */
package com.dallario.show.muse.celebrity;

import com.dallario.show.muse.lesson.Lesson;
import com.dallario.show.muse.lesson.LessonCellData;
import com.facebook.FacebookRequestError;

import java.util.List;

public class CelebrityCellData {

    private Celebrity mCelebrity;
    private Lesson mLesson;
    private List<LessonCellData> mLessonCellList;
    private FacebookRequestError.Category mCategory;

    public Celebrity getCelebrity() {
        return mCelebrity;
    }

    public void setCelebrity(Celebrity celebrity) {
        mCelebrity = celebrity;
    }

    public Lesson getLesson() {
        return mLesson;
    }

    public void setLesson(Lesson lesson) {
        mLesson = lesson;
    }

    public List<LessonCellData> getLessonCellList() {
        return mLessonCellList;
    }

    /**
     * Keeps the caller's list reference as given, so later changes to that list show through
     * getLessonCellList.
     */
    public void setLessonCellList(List<LessonCellData> lessonList) {
        mLessonCellList = lessonList;
    }
}
