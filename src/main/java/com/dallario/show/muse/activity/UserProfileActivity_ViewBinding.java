/*
 * Fills the back view, recycler view, progress bar and root layout fields of UserProfileActivity
 * by id, and later clears them. Each lookup searches under source and casts to the given class,
 * and it throws if the view is missing or of another type.
 */
package com.dallario.show.muse.activity;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dallario.show.muse.R;

public class UserProfileActivity_ViewBinding implements Unbinder {
  private UserProfileActivity target;

  public UserProfileActivity_ViewBinding(UserProfileActivity target, View source) {
    this.target = target;

    // The classes passed here must match the field types declared in UserProfileActivity, because
    // each result is assigned to that field directly.
    target.mUsersettingIvBack = Utils.findRequiredViewAsType(source, R.id.usersetting_iv_back, "field 'mUsersettingIvBack'", TextView.class);
    target.mUsersettingRecyclerview = Utils.findRequiredViewAsType(source, R.id.usersetting_recyclerview, "field 'mUsersettingRecyclerview'", RecyclerView.class);
    target.loadingProgress = Utils.findRequiredViewAsType(source, R.id.loading_progress, "field 'loadingProgress'", ProgressBar.class);
    target.layoutRoot = Utils.findRequiredViewAsType(source, R.id.layout_root, "field 'layoutRoot'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    UserProfileActivity target = this.target;
    // A second call throws because target was already cleared, so each instance can be unbound
    // only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mUsersettingIvBack = null;
    target.mUsersettingRecyclerview = null;
    target.loadingProgress = null;
    target.layoutRoot = null;
  }
}
