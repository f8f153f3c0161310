/*
 * Binds a UserLevelController's five view fields to views in the inflated layout and releases
 * them. bind looks up each view by resource id in the source, casts it to the field's type and
 * stores it. findRequiredView fails when an id is missing, and names the quoted field in the
 * error.
 */
package com.dallario.show.muse.controller;

import android.view.View;

import butterknife.ButterKnife;

import com.dallario.show.muse.R;

public class UserLevelController$$ViewBinder<T extends com.dallario.show.muse.controller.UserLevelController> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.level_bar, "field 'levelBar'");
    target.levelBar = finder.castView(view, R.id.level_bar, "field 'levelBar'");
    view = finder.findRequiredView(source, R.id.level_title, "field 'levelTitle'");
    target.levelTitle = finder.castView(view, R.id.level_title, "field 'levelTitle'");
    view = finder.findRequiredView(source, R.id.level_content, "field 'levelContent'");
    target.levelContent = finder.castView(view, R.id.level_content, "field 'levelContent'");
    view = finder.findRequiredView(source, R.id.level_web, "field 'levelWeb'");
    target.levelWeb = finder.castView(view, R.id.level_web, "field 'levelWeb'");
    view = finder.findRequiredView(source, R.id.progressBar, "field 'loadingProgress'");
    target.loadingProgress = finder.castView(view, R.id.progressBar, "field 'loadingProgress'");
  }

  /**
   * Nulls every field that bind set, so the controller stops referring to the released views.
   * Reading them afterwards gives null.
   */
  @Override public void unbind(T target) {
    target.levelBar = null;
    target.levelTitle = null;
    target.levelContent = null;
    target.levelWeb = null;
    target.loadingProgress = null;
  }
}
