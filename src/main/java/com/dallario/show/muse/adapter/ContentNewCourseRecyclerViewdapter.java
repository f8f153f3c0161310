/*
 * Binds the newest-course cards on the course home page through BaseQuickAdapter: a new badge and
 * its label, the title, the student count and a center-cropped cover image. Tapping the card opens
 * the course pager for that course.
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
import com.dallario.show.muse.bean.CourseBean;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.List;

/**
 * 课程首页最新课程Recyclerview适配器
 */
public class ContentNewCourseRecyclerViewdapter extends BaseQuickAdapter {
    public ContentNewCourseRecyclerViewdapter(List<CourseBean.CoursesBean> data) {
        super(R.layout.controller_content_newcourse_normalitem, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, Object object) {
        bindCourse(holder, (CourseBean.CoursesBean)object);
    }


    protected void bindCourse(BaseViewHolder holder, final CourseBean.CoursesBean course) {
        //根据课程的新旧，然后显示
        holder.setVisible(R.id.new_course_tip, course.isIsNew())
                .setText(R.id.new_course_tip, course.getIsNewTitle())
                .setText(R.id.content_newcourse_normalitem_tv, course.getTitle())
                .setText(R.id.content_course_student, course.getTotalStudentsTitle())
                .addOnClickListener(R.id.content_newcourse_normalitem_iv);
        //打开课程页
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                Intent intent = new Intent(mContext, CoursePagerActivity.class);
                Bundle bundle = new Bundle();
                // The numeric id is passed as a string under "courseId".
                bundle.putString("courseId", String.valueOf(course.getId()));
                intent.putExtras(bundle);
                mContext.startActivity(intent);
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        Glide.with(mContext).load(course.getCoverImg())
                .centerCrop()
                .dontAnimate()
                .into((ImageView)holder.getView(R.id.content_newcourse_normalitem_iv));
    }

}
