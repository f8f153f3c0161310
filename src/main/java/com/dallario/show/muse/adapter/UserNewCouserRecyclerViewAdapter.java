/*
 * Shows the courses a user is enrolled in, using the same card layout and row behaviour as
 * TeacherCourseRecycleViewAdapter. Here the new-course tip and student-count text are always
 * hidden. BaseQuickAdapter calls convert, which casts each item and binds the title, cover image
 * and row click. A tap opens CoursePagerActivity with the course id.
 */
package com.dallario.show.muse.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dallario.show.muse.R;
import com.dallario.show.muse.activity.CoursePagerActivity;
import com.dallario.show.muse.bean.UserEnrollment;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.List;

/**
 * RecycleView适配器
 */
public class UserNewCouserRecyclerViewAdapter extends BaseQuickAdapter {


    public UserNewCouserRecyclerViewAdapter(List<UserEnrollment.CoursesBean> data) {
        // Items must be UserEnrollment.CoursesBean because convert casts each one to that type.
        super(R.layout.controller_content_newcourse_normalitem, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object items) {
        bindCourse(helper, (UserEnrollment.CoursesBean) items);
    }

    protected void bindCourse(BaseViewHolder holder, final UserEnrollment.CoursesBean course) {
        // The tip and student count are hidden unconditionally, so every row shows only the title
        // and cover. The cover image is still registered as a child click target for the base
        // adapter's child-click listener.
        holder.setVisible(R.id.new_course_tip, false).setVisible(R.id.content_course_student, false)
                .setText(R.id.content_newcourse_normalitem_tv, course.getTitle())
                .addOnClickListener(R.id.content_newcourse_normalitem_iv);

        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // The row click starts CoursePagerActivity with the course id as a String extra
                // under "courseId".
                Intent intent = new Intent(mContext, CoursePagerActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("courseId", String.valueOf(course.getId()));
                intent.putExtras(bundle);
                mContext.startActivity(intent);
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        // The cover is center-cropped into the image view with no transition animation.
        Glide.with(mContext).load(course.getCoverImg()).centerCrop().dontAnimate().into((ImageView) holder
                .getView(R.id.content_newcourse_normalitem_iv));

    }
}
