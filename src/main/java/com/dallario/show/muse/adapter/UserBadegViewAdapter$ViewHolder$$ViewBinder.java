/*
 * Fills the four view fields of UserBadegViewAdapter.ViewHolder from a row view by resource id,
 * and clears them again. bind is called with the holder as target and the row as source. unbind
 * drops the same four references.
 */
package com.dallario.show.muse.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.dallario.show.muse.R;

public class UserBadegViewAdapter$ViewHolder$$ViewBinder<T extends UserBadegViewAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field description when the id is absent from the row.
    // castView then converts the view to the field's declared type.
    view = finder.findRequiredView(source, R.id.circleView, "field 'circleView'");
    target.circleView = finder.castView(view, R.id.circleView, "field 'circleView'");
    view = finder.findRequiredView(source, R.id.badge_item, "field 'itemView'");
    target.itemView = finder.castView(view, R.id.badge_item, "field 'itemView'");
    view = finder.findRequiredView(source, R.id.badge_tv, "field 'badgeTv'");
    target.badgeTv = finder.castView(view, R.id.badge_tv, "field 'badgeTv'");
    view = finder.findRequiredView(source, R.id.badge_divider, "field 'badgeDivider'");
    target.badgeDivider = finder.castView(view, R.id.badge_divider, "field 'badgeDivider'");
  }

  @Override public void unbind(T target) {
    // Nulling every field releases the holder's references to the row's views.
    target.circleView = null;
    target.itemView = null;
    target.badgeTv = null;
    target.badgeDivider = null;
  }
}
