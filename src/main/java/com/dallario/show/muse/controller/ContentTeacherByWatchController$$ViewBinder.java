/*
 * Binds the controller's recyclerView and refreshLayout fields to the views with ids
 * content_teacher_recycler and refreshLayout in the inflated layout. ButterKnife's
 * findRequiredView raises an error naming the field if either view is missing.
 */
package com.dallario.show.muse.controller;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.dallario.show.muse.R;

public class ContentTeacherByWatchController$$ViewBinder<T extends ContentTeacherByWatchController> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.content_teacher_recycler, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.content_teacher_recycler, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.refreshLayout, "field 'refreshLayout'");
    target.refreshLayout = finder.castView(view, R.id.refreshLayout, "field 'refreshLayout'");
  }

  /**
   * Clears both bound fields to null, so views left after unbinding are no longer referenced from
   * the controller.
   */
  @Override public void unbind(T target) {
    target.recyclerView = null;
    target.refreshLayout = null;
  }
}
