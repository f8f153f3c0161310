/*
 * Binds the recycler view and refresh layout fields of a UserNewCourseController by resource id,
 * and fails when either view is missing. unbind nulls both fields so the released views are no
 * longer held.
 */
package com.dallario.show.muse.controller;

import android.view.View;

import butterknife.ButterKnife;

import com.dallario.show.muse.R;

public class UserNewCourseController$$ViewBinder<T extends UserNewCourseController> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recyclerView, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.recyclerView, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.refreshLayout, "field 'refreshLayout'");
    target.refreshLayout = finder.castView(view, R.id.refreshLayout, "field 'refreshLayout'");
  }

  @Override public void unbind(T target) {
    target.recyclerView = null;
    target.refreshLayout = null;
  }
}
