/*
 * Copies six views of an inflated teacher layout into the matching fields of a
 * ContentTeacherController by resource id, and clears those fields again on unbind.
 */
package com.dallario.show.muse.controller;

import android.view.View;

import butterknife.ButterKnife;

import com.dallario.show.muse.R;

public class ContentTeacherController$$ViewBinder<T extends com.dallario.show.muse.controller.ContentTeacherController> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup is required: a missing id stops binding with an error that names the field given
    // in the description string.
    view = finder.findRequiredView(source, R.id.content_teacher_my, "field 'recyclerViewMy'");
    // castView converts the found view to the declared type of the target field, so the layout's
    // widget must match that type.
    target.recyclerViewMy = finder.castView(view, R.id.content_teacher_my, "field 'recyclerViewMy'");
    view = finder.findRequiredView(source, R.id.sortBy_watch, "field 'sortByWatch'");
    target.sortByWatch = finder.castView(view, R.id.sortBy_watch, "field 'sortByWatch'");
    view = finder.findRequiredView(source, R.id.sortBy_new, "field 'sortByNew'");
    target.sortByNew = finder.castView(view, R.id.sortBy_new, "field 'sortByNew'");
    view = finder.findRequiredView(source, R.id.sortBy_rag, "field 'sortByRaGoup'");
    target.sortByRaGoup = finder.castView(view, R.id.sortBy_rag, "field 'sortByRaGoup'");
    view = finder.findRequiredView(source, R.id.teacher_frame, "field 'mContentContainer'");
    target.mContentContainer = finder.castView(view, R.id.teacher_frame, "field 'mContentContainer'");
    view = finder.findRequiredView(source, R.id.my_fav_teacher, "field 'myFavTeacher'");
    target.myFavTeacher = finder.castView(view, R.id.my_fav_teacher, "field 'myFavTeacher'");
  }

  /**
   * Nulling every bound field drops the controller's references to the views, so they are not used
   * after they are gone.
   */
  @Override public void unbind(T target) {
    target.recyclerViewMy = null;
    target.sortByWatch = null;
    target.sortByNew = null;
    target.sortByRaGoup = null;
    target.mContentContainer = null;
    target.myFavTeacher = null;
  }
}
