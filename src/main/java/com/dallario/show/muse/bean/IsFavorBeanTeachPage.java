/*
 * Carries a selected flag, read and written through getS and setS, and a teacher position that
 * stays 0 until setteacherPosition is called.
 */
package com.dallario.show.muse.bean;

public class IsFavorBeanTeachPage {
    private boolean selected;
    private int teacherPosition;

    public IsFavorBeanTeachPage(boolean selected) {

        this.selected = selected;
    }

    public boolean getS() {
        return selected;
    }

    public void setS(boolean selected) {
        this.selected = selected;
    }

    public int getteacherPosition() {
        return teacherPosition;
    }

    public void setteacherPosition(int teacherPosition) {
        this.teacherPosition = teacherPosition;
    }
}
