/*
 * Binds a teacher's course list into rows of one shared card layout through BaseQuickAdapter. The
 * base adapter calls convert for each row, and convert hands the typed course to bindCourse.
 * bindCourse fills the tip, title and student-count text and loads the cover with Glide. It also
 * makes the whole row open CoursePagerActivity for that course.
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
import com.dallario.show.muse.bean.TeacherDetailsBean;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.List;

public class TeacherCourseRecycleViewAdapter extends BaseQuickAdapter {
    /**
     * Every row uses the same item layout, and the list passed in becomes the base adapter's data,
     * which it walks when calling convert.
     */
    public TeacherCourseRecycleViewAdapter(List<TeacherDetailsBean.CoursesBean> data) {
        super(R.layout.controller_content_newcourse_normalitem, data);
    }

    @Override
    protected void convert(BaseViewHolder helper,final Object items) {
        // The cast holds because the constructor accepts only a list of
        // TeacherDetailsBean.CoursesBean.
        bindCourse(helper,(TeacherDetailsBean.CoursesBean)items);
    }

    protected void bindCourse(BaseViewHolder holder,final TeacherDetailsBean.CoursesBean course){
        // The new-course tip is shown only when isNew() is true. addOnClickListener registers the
        // cover image as a child click target that the base adapter reports to its own child-click
        // listener, separately from the row click set below.
        holder.setVisible(R.id.new_course_tip, course.isNew()).setText(R.id.new_course_tip, course
                .getIsNewTitle()).setText(R.id.content_newcourse_normalitem_tv, course
                .getTitle()).setText(R.id.content_course_student, course.getTotalStudentsTitle())
                .addOnClickListener(R.id.content_newcourse_normalitem_iv);

        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // The course id is sent as a String extra under "courseId", converted with
                // String.valueOf, so the receiving activity must read it as a string.
                Intent intent = new Intent(mContext, CoursePagerActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("courseId", String.valueOf(course.getId()));
                intent.putExtras(bundle);
                mContext.startActivity(intent);
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        // The cover is center-cropped into the image view with Glide's transition animation turned
        // off.
        Glide.with(mContext).load(course.getCoverImg()).centerCrop().dontAnimate().into((ImageView) holder
                .getView(R.id.content_newcourse_normalitem_iv));

    }
}
