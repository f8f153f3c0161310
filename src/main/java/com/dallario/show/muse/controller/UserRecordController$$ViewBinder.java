/*
 * Binds the transaction list and empty-state text view fields of a UserRecordController by
 * resource id, and fails when either view is missing from the layout. unbind clears both fields so
 * the controller no longer holds the views.
 */
package com.dallario.show.muse.controller;

import android.view.View;

import butterknife.ButterKnife;

import com.dallario.show.muse.R;

public class UserRecordController$$ViewBinder<T extends com.dallario.show.muse.controller.UserRecordController> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.user_record_recyclerview, "field 'mUserRecordRecyclerview'");
    target.mUserRecordRecyclerview = finder.castView(view, R.id.user_record_recyclerview, "field 'mUserRecordRecyclerview'");
    view = finder.findRequiredView(source, R.id.user_record_tv, "field 'mUserRecordTv'");
    target.mUserRecordTv = finder.castView(view, R.id.user_record_tv, "field 'mUserRecordTv'");
  }

  @Override public void unbind(T target) {
    target.mUserRecordRecyclerview = null;
    target.mUserRecordTv = null;
  }
}
