/*
 * Binds the badge screen's two views: bind finds the grid view and progress bar by id and casts
 * them onto the target's fields, failing with a message naming the field if either is missing, and
 * unbind nulls both.
 */
package com.dallario.show.muse.controller;

import android.view.View;

import butterknife.ButterKnife;

import com.dallario.show.muse.R;

public class UserBadgeController$$ViewBinder<T extends UserBadgeController> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.badge_gridview, "field 'gridview'");
    target.gridview = finder.castView(view, R.id.badge_gridview, "field 'gridview'");
    view = finder.findRequiredView(source, R.id.user_badge_pb, "field 'mUserBadgePb'");
    target.mUserBadgePb = finder.castView(view, R.id.user_badge_pb, "field 'mUserBadgePb'");
  }

  @Override public void unbind(T target) {
    target.gridview = null;
    target.mUserBadgePb = null;
  }
}
