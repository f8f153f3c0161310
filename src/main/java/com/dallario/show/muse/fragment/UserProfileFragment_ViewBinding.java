/*
 * Assigns UserProfileFragment's six view fields from an inflated layout and nulls them again on
 * unbind, without attaching any listeners. Each lookup throws IllegalStateException naming the
 * field if its id is absent or the view has another class.
 */
package com.dallario.show.muse.fragment;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dallario.show.muse.R;

public class UserProfileFragment_ViewBinding implements Unbinder {
  /**
   * Null after unbind, which marks the bindings as cleared.
   */
  private UserProfileFragment target;

  public UserProfileFragment_ViewBinding(UserProfileFragment target, View source) {
    this.target = target;

    target.mFragmentUserLessonsViewpager = Utils.findRequiredViewAsType(source, R.id.fragment_user_lessons_viewpager, "field 'mFragmentUserLessonsViewpager'", ViewPager.class);
    target.mFragmentLessonsRbNewCourse = Utils.findRequiredViewAsType(source, R.id.fragment_lessons_rb_new_course, "field 'mFragmentLessonsRbNewCourse'", RadioButton.class);
    target.mFragmentLessonsRbBadge = Utils.findRequiredViewAsType(source, R.id.fragment_lessons_rb_badge, "field 'mFragmentLessonsRbBadge'", RadioButton.class);
    target.mFragmentUserLessonsRbRecord = Utils.findRequiredViewAsType(source, R.id.fragment_user_lessons_rb_record, "field 'mFragmentUserLessonsRbRecord'", RadioButton.class);
    target.mFragmentUserLessonsTabs = Utils.findRequiredViewAsType(source, R.id.fragment_user_lessons_tabs, "field 'mFragmentUserLessonsTabs'", RadioGroup.class);
    target.userBalanceTv = Utils.findRequiredViewAsType(source, R.id.user_balance_tv, "field 'userBalanceTv'", TextView.class);
  }

  @Override
  public void unbind() {
    UserProfileFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFragmentUserLessonsViewpager = null;
    target.mFragmentLessonsRbNewCourse = null;
    target.mFragmentLessonsRbBadge = null;
    target.mFragmentUserLessonsRbRecord = null;
    target.mFragmentUserLessonsTabs = null;
    target.userBalanceTv = null;
  }
}
