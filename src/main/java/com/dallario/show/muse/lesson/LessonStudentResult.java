/*
 * Adds to ApiResult a list of users, with KEY_STUDENTS naming the "students" key.
 */
package com.dallario.show.muse.lesson;

import com.dallario.show.muse.network.ApiResult;
import com.dallario.show.muse.user.User;

import java.util.List;

public class LessonStudentResult extends ApiResult {

    public static final String KEY_STUDENTS = "students";

    private List<User> mStudents;

    public List<User> getStudents() {
        return mStudents;
    }

    public void setStudents(List<User> students) {
        this.mStudents = students;
    }

}
