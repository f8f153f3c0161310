/*
 * Assigns MainActivity's tab-bar views (the menu, title, right text, red-dot image and two
 * course/teacher radio buttons in their group) and its content container from a root view, then
 * clears them on unbind. The constructor looks up each id and fails immediately on a missing or
 * mistyped view. After unbind, every bound field in MainActivity is null, so code that runs later
 * in MainActivity must not touch these views. A second unbind throws.
 */
package com.dallario.show.muse;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  /**
   * The fields are filled in declaration order, and the first failed lookup throws with the field
   * name in its message, leaving the remaining fields unassigned.
   */
  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    target.mTabIvMenu = Utils.findRequiredViewAsType(source, R.id.tab_iv_menu, "field 'mTabIvMenu'", TextView.class);
    target.mTabTvTitle = Utils.findRequiredViewAsType(source, R.id.tab_tv_title, "field 'mTabTvTitle'", TextView.class);
    target.mTabIvRight = Utils.findRequiredViewAsType(source, R.id.tab_iv_right, "field 'mTabIvRight'", TextView.class);
    target.mTabIvReddot = Utils.findRequiredViewAsType(source, R.id.tab_iv_reddot, "field 'mTabIvReddot'", ImageView.class);
    target.mContentRbNewCourse = Utils.findRequiredViewAsType(source, R.id.content_rb_new_course, "field 'mContentRbNewCourse'", RadioButton.class);
    target.mContentRbTeacher = Utils.findRequiredViewAsType(source, R.id.content_rb_teacher, "field 'mContentRbTeacher'", RadioButton.class);
    target.mContentTabs = Utils.findRequiredViewAsType(source, R.id.content_tabs, "field 'mContentTabs'", RadioGroup.class);
    target.mContentContainer = Utils.findRequiredViewAsType(source, R.id.content_container, "field 'mContentContainer'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target first makes any repeat call fail the null check above rather than
    // nulling the fields twice.
    this.target = null;

    target.mTabIvMenu = null;
    target.mTabTvTitle = null;
    target.mTabIvRight = null;
    target.mTabIvReddot = null;
    target.mContentRbNewCourse = null;
    target.mContentRbTeacher = null;
    target.mContentTabs = null;
    target.mContentContainer = null;
  }
}
