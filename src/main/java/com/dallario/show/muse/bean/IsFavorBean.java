/*
 * Wraps one MyFavorTeacher reference, set in the constructor and exposed through a getter and
 * setter with no checks.
 */
package com.dallario.show.muse.bean;

public class IsFavorBean {
    private MyFavorTeacher myFavorTeacher;

    public IsFavorBean(MyFavorTeacher myFavorTeacher) {
        this.myFavorTeacher = myFavorTeacher;
    }

    public MyFavorTeacher getMyFavorTeacher() {
        return myFavorTeacher;
    }

    public void setMyFavorTeacher(MyFavorTeacher myFavorTeacher) {
        this.myFavorTeacher = myFavorTeacher;
    }
}
