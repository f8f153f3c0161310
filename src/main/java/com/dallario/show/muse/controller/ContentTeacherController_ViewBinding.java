/*
 * Fetches six views from a root view into a ContentTeacherController: a recycler, two radio
 * buttons and a radio group, a frame container and a text view. It nulls all six on unbind. The
 * binding keeps the controller reference so unbind knows whose fields to clear, and the controller
 * must not read these fields after unbind.
 */
package com.dallario.show.muse.controller;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dallario.show.muse.R;

public class ContentTeacherController_ViewBinding implements Unbinder {
    private ContentTeacherController contentTeacherController;

    /**
     * Lookups run in the listed order. If one throws because its id is missing or its view has
     * another class, the fields earlier in the list are already set and the later ones are not.
     */
    public ContentTeacherController_ViewBinding(ContentTeacherController contentTeacherController, View view) {
        this.contentTeacherController = contentTeacherController;
        contentTeacherController.recyclerViewMy = Utils.findRequiredViewAsType(view, R.id.content_teacher_my, "field 'recyclerViewMy'", RecyclerView.class);
        contentTeacherController.sortByWatch = Utils.findRequiredViewAsType(view, R.id.sortBy_watch, "field 'sortByWatch'", RadioButton.class);
        contentTeacherController.sortByNew = Utils.findRequiredViewAsType(view, R.id.sortBy_new, "field 'sortByNew'", RadioButton.class);
        contentTeacherController.sortByRaGoup = Utils.findRequiredViewAsType(view, R.id.sortBy_rag, "field 'sortByRaGoup'", RadioGroup.class);
        contentTeacherController.mContentContainer = Utils.findRequiredViewAsType(view, R.id.teacher_frame, "field 'mContentContainer'", FrameLayout.class);
        contentTeacherController.myFavTeacher = Utils.findRequiredViewAsType(view, R.id.my_fav_teacher, "field 'myFavTeacher'", TextView.class);
    }

    @Override
    public void unbind() {
        ContentTeacherController contentTeacherController = this.contentTeacherController;
        if (contentTeacherController == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Nulling the reference before the fields is what makes a second call fail fast.
        this.contentTeacherController = null;
        contentTeacherController.recyclerViewMy = null;
        contentTeacherController.sortByWatch = null;
        contentTeacherController.sortByNew = null;
        contentTeacherController.sortByRaGoup = null;
        contentTeacherController.mContentContainer = null;
        contentTeacherController.myFavTeacher = null;
    }
}
