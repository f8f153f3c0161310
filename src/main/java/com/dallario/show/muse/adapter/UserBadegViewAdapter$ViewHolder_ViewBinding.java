/*
 * Looks up the holder's four views in the inflated item view and stores them in the holder's
 * fields, and unbind sets those fields back to null. Each lookup checks both that the id is
 * present and that the view has the expected type.
 */
package com.dallario.show.muse.adapter;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dallario.show.muse.R;
import com.dallario.show.muse.view.CirclePercentView;

/**
 * ButterKnife 8 binding of the holder's four views, the same set as its $$ViewBinder twin.
 */
public class UserBadegViewAdapter$ViewHolder_ViewBinding implements Unbinder {
  private UserBadegViewAdapter.ViewHolder target;

  public UserBadegViewAdapter$ViewHolder_ViewBinding(UserBadegViewAdapter.ViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType throws an IllegalStateException with the quoted field description if
    // the id is absent or the view has a different class, so a layout mismatch fails right at
    // binding time.
    target.circleView = Utils.findRequiredViewAsType(source, R.id.circleView, "field 'circleView'", CirclePercentView.class);
    target.itemView = Utils.findRequiredViewAsType(source, R.id.badge_item, "field 'itemView'", RelativeLayout.class);
    target.badgeTv = Utils.findRequiredViewAsType(source, R.id.badge_tv, "field 'badgeTv'", TextView.class);
    target.badgeDivider = Utils.findRequiredViewAsType(source, R.id.badge_divider, "field 'badgeDivider'", TextView.class);
  }

  @Override
  public void unbind() {
    UserBadegViewAdapter.ViewHolder target = this.target;
    // A second unbind is an error; `target` is cleared before the fields so this binding no longer
    // refers to the holder.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.circleView = null;
    target.itemView = null;
    target.badgeTv = null;
    target.badgeDivider = null;
  }
}
