/*
 * Fills the four header view fields of UserLessonActivity by id and later clears them again.
 * UserLessonActivity keeps the result of ButterKnife.bind as its Unbinder. Each lookup searches
 * under source and casts to the field's type, and it throws if the id is missing or the view has
 * another type.
 */
package com.dallario.show.muse.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dallario.show.muse.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class UserLessonActivity_ViewBinding implements Unbinder {
  private UserLessonActivity target;

  public UserLessonActivity_ViewBinding(UserLessonActivity target, View source) {
    this.target = target;

    target.mUserLessonsUserpicIv = Utils.findRequiredViewAsType(source, R.id.user_lessons_userpic_iv, "field 'mUserLessonsUserpicIv'", CircleImageView.class);
    target.mUserLessonsUsernameTv = Utils.findRequiredViewAsType(source, R.id.user_lessons_username_tv, "field 'mUserLessonsUsernameTv'", TextView.class);
    target.mUserLessonsBack = Utils.findRequiredViewAsType(source, R.id.user_lessons_back, "field 'mUserLessonsBack'", TextView.class);
    target.mUuserLessonsEdit = Utils.findRequiredViewAsType(source, R.id.user_lessons_edit, "field 'mUuserLessonsEdit'", TextView.class);
  }

  @Override
  public void unbind() {
    UserLessonActivity target = this.target;
    // Clearing target first makes a second unbind fail at once instead of nulling the fields
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, the activity's view fields are null, so no code may touch them once unbind has
    // run.
    target.mUserLessonsUserpicIv = null;
    target.mUserLessonsUsernameTv = null;
    target.mUserLessonsBack = null;
    target.mUuserLessonsEdit = null;
  }
}
