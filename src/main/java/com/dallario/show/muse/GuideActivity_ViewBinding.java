/*
 * Connects GuideActivity's annotated view fields to views inside a given root and clears them
 * again on unbind; ButterKnife.bind in onCreate creates it. The constructor looks up each id and
 * fails at once if a view is missing or has the wrong type. unbind nulls every field and can be
 * called only once.
 */
package com.dallario.show.muse;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class GuideActivity_ViewBinding implements Unbinder {
  private GuideActivity target;

  /**
   * Lookups follow field order, so the first missing or mistyped id throws with that field's name
   * in the message and leaves the later fields unset.
   */
  public GuideActivity_ViewBinding(GuideActivity target, View source) {
    this.target = target;

    target.mPager = Utils.findRequiredViewAsType(source, R.id.guide_pager, "field 'mPager'", ViewPager.class);
    target.mPointContainer = Utils.findRequiredViewAsType(source, R.id.guide_point_container, "field 'mPointContainer'", LinearLayout.class);
    target.mSelectedPoint = Utils.findRequiredView(source, R.id.guide_selected_point, "field 'mSelectedPoint'");
    target.mLogin = Utils.findRequiredViewAsType(source, R.id.guide_login, "field 'mLogin'", TextView.class);
    target.mRegister = Utils.findRequiredViewAsType(source, R.id.guide_register, "field 'mRegister'", TextView.class);
    target.guideTextIv = Utils.findRequiredViewAsType(source, R.id.guide_text_iv, "field 'guideTextIv'", ImageView.class);
    target.content = Utils.findRequiredViewAsType(source, R.id.content, "field 'content'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    GuideActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is cleared before the fields so that a second call hits the check above and
    // throws instead of running again.
    this.target = null;

    target.mPager = null;
    target.mPointContainer = null;
    target.mSelectedPoint = null;
    target.mLogin = null;
    target.mRegister = null;
    target.guideTextIv = null;
    target.content = null;
  }
}
