/*
 * Links TeacherActivity's view fields to the views of its inflated layout and clears them again.
 * The constructor finds each id under source, casts it to the field's type and assigns it. unbind
 * releases the target and nulls the same fields, and it may run only once per instance.
 */
package com.dallario.show.muse.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dallario.show.muse.R;
import com.dallario.show.muse.view.CirclePercentView;

import de.hdodenhof.circleimageview.CircleImageView;

public class TeacherActivity_ViewBinding implements Unbinder {
  private TeacherActivity target;

  /**
   * Each findRequired call throws an exception that names the field when the id is missing or the
   * view has another type. A layout that drops or retypes one of these views therefore fails here,
   * during bind.
   */
  public TeacherActivity_ViewBinding(TeacherActivity target, View source) {
    this.target = target;

    target.mTeacherIvBack = Utils.findRequiredViewAsType(source, R.id.teacher_iv_back, "field 'mTeacherIvBack'", ImageView.class);
    target.mTeacherTvTitle = Utils.findRequiredViewAsType(source, R.id.teacher_tv_title, "field 'mTeacherTvTitle'", TextView.class);
    target.mTeacherIvRight = Utils.findRequiredViewAsType(source, R.id.teacher_iv_right, "field 'mTeacherIvRight'", ImageView.class);
    target.mTeacherIvShare = Utils.findRequiredViewAsType(source, R.id.teacher_iv_share, "field 'mTeacherIvShare'", ImageView.class);
    target.favor = Utils.findRequiredViewAsType(source, R.id.teacher_favor, "field 'favor'", ImageView.class);
    target.mTeacherPicIv = Utils.findRequiredViewAsType(source, R.id.teacher_pic_iv, "field 'mTeacherPicIv'", CircleImageView.class);
    target.mTeacherNameTv = Utils.findRequiredViewAsType(source, R.id.teacher_name_tv, "field 'mTeacherNameTv'", TextView.class);
    target.mTeacherTv = Utils.findRequiredViewAsType(source, R.id.teacher_tv, "field 'mTeacherTv'", TextView.class);
    target.mTeacherRecyclerview = Utils.findRequiredViewAsType(source, R.id.teacher_recyclerview, "field 'mTeacherRecyclerview'", RecyclerView.class);
    // divider is declared as a plain View, so it is looked up without a type cast.
    target.divider = Utils.findRequiredView(source, R.id.divider, "field 'divider'");
    target.teacherCircleView = Utils.findRequiredViewAsType(source, R.id.teacher_circleView, "field 'teacherCircleView'", CirclePercentView.class);
    target.teacherBadgeTv = Utils.findRequiredViewAsType(source, R.id.teacher_badge_tv, "field 'teacherBadgeTv'", TextView.class);
    target.teacherBadge = Utils.findRequiredViewAsType(source, R.id.teacher_badge, "field 'teacherBadge'", LinearLayout.class);
    target.itemGift = Utils.findRequiredViewAsType(source, R.id.item_gift, "field 'itemGift'", ImageView.class);
    target.shopUrl = Utils.findRequiredViewAsType(source, R.id.shop_url, "field 'shopUrl'", ImageView.class);
    target.expand_iv = Utils.findRequiredViewAsType(source, R.id.expand_iv, "field 'expand_iv'", ImageView.class);
    target.select_view = Utils.findRequiredViewAsType(source, R.id.select_layout, "field 'select_view'", LinearLayout.class);
    target.videos_tv = Utils.findRequiredViewAsType(source, R.id.videos_tv, "field 'videos_tv'", TextView.class);
    target.courses_tv = Utils.findRequiredViewAsType(source, R.id.courses_tv, "field 'courses_tv'", TextView.class);
    target.oneTitleTv = Utils.findRequiredViewAsType(source, R.id.one_title_tv, "field 'oneTitleTv'", TextView.class);
  }

  @Override
  public void unbind() {
    TeacherActivity target = this.target;
    // A second unbind throws instead of running silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields are nulled, so the check above catches any repeat
    // call.
    this.target = null;

    // After this, code on the activity that reads these fields, for example a network callback
    // arriving after onDestroy, gets null.
    target.mTeacherIvBack = null;
    target.mTeacherTvTitle = null;
    target.mTeacherIvRight = null;
    target.mTeacherIvShare = null;
    target.favor = null;
    target.mTeacherPicIv = null;
    target.mTeacherNameTv = null;
    target.mTeacherTv = null;
    target.mTeacherRecyclerview = null;
    target.divider = null;
    target.teacherCircleView = null;
    target.teacherBadgeTv = null;
    target.teacherBadge = null;
    target.itemGift = null;
    target.shopUrl = null;
    target.expand_iv = null;
    target.select_view = null;
    target.videos_tv = null;
    target.courses_tv = null;
    target.oneTitleTv = null;
  }
}
