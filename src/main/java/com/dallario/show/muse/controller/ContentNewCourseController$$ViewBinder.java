/*
 * Binds three views of the new-course layout to ContentNewCourseController's fields. bind finds
 * each view by id in the source and casts it to the field's type, and unbind clears the same three
 * fields.
 */
package com.dallario.show.muse.controller;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.dallario.show.muse.R;

public class ContentNewCourseController$$ViewBinder<T extends ContentNewCourseController> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView throws when an id is missing, naming the field from the description string.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.content_newcourse_pb, "field 'mContentNewCoursePb'");
    target.mContentNewCoursePb = finder.castView(view, R.id.content_newcourse_pb, "field 'mContentNewCoursePb'");
    view = finder.findRequiredView(source, R.id.recyclerView, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.recyclerView, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.refreshLayout, "field 'refreshLayout'");
    target.refreshLayout = finder.castView(view, R.id.refreshLayout, "field 'refreshLayout'");
  }

  /**
   * Clearing the fields lets the target drop its references to the view tree.
   */
  @Override public void unbind(T target) {
    target.mContentNewCoursePb = null;
    target.recyclerView = null;
    target.refreshLayout = null;
  }
}
