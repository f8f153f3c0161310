/*
 * Binds lesson rows for the course category list through BaseQuickAdapter, which calls convert for
 * each item with the layout given in the constructor. bindLesson fills in the text, cover,
 * progress bar and a flow of related-course tags, then wires two kinds of click: a tag opens the
 * course pager for that related course, and the row opens the details page for the lesson. Tag
 * views are rebuilt on every bind because holders are reused for other lessons.
 */
package com.dallario.show.muse.adapter;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.apkfuns.logutils.LogUtils;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dallario.show.muse.R;
import com.dallario.show.muse.activity.CoursePagerActivity;
import com.dallario.show.muse.activity.DetailsActivity;
import com.dallario.show.muse.bean.CategoryBean;
import com.dallario.show.muse.utils.ClickUtils;
import com.dallario.show.muse.utils.DensityUtils;
import com.dallario.show.muse.utils.StringUtils;
import com.dallario.show.muse.view.ProgressView;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.List;

import org.apmem.tools.layouts.FlowLayout;

/**
 * 课程分类页面ListRecyclerview适配器
 */
public class CategoryRecyclerViewAdapter extends BaseQuickAdapter {

    public CategoryRecyclerViewAdapter(List<CategoryBean.LessonsBean> data) {
        super(R.layout.controller_user_lessons_newcourse_recyclerview, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, Object object){
        // Items are expected to be LessonsBean; any other object type fails the cast.
        bindLesson(holder, (CategoryBean.LessonsBean) object);
    }

    protected void bindLesson(BaseViewHolder holder, final CategoryBean.LessonsBean bean) {

        // Only the first watch stat is read, so the lesson must carry at least one. The same value
        // drives both the label, where 45 becomes "45%", and the progress bar.
        final int progress = bean.getLesson().getUserWatchStat().get(0).getWatchProgress();
        holder.setVisible(R.id.new_course_tip_mini, bean.getLesson().isIsNew())
                .setText(R.id.lessons_progress_tv, String.valueOf(progress) + "%")
                .setText(R.id.user_lessons_newcourse_item_title_tv, bean.getLesson().getTitle())
                .setText(R.id.watch_number_tv, StringUtils.formatCount(bean.getLesson().getViewsTotal()))
                .setText(R.id.course_item_time_tv, bean.getLesson().getVideoDurationTime())
                .setImageResource(R.id.user_lessons_newcourse_item_play_iv, R.drawable.icon_course_play);

        //封面
        ImageView coverImg = (ImageView) holder.getView(R.id.user_lessons_newcourse_item_pic_iv);
        Glide.with(mContext).load(bean.getLesson().getThumb())
                .into(coverImg);
        // Multiply mode with gray darkens each cover pixel rather than replacing it.
        coverImg.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);


        //进度条
        ProgressView pb = (ProgressView)holder.getView(R.id.lessons_progressview_iv);
        pb.setPercent(progress);

        FlowLayout courseTags = (FlowLayout) holder.getView(R.id.user_lessons_newcourse_item_flowlayout);
        //抽取出相关课程
        final List<CategoryBean.LessonsBean.LessonBean.RelatedCoursesBean> relatedCourses = bean.getLesson().getRelatedCourses();
        //先判断是否有相关课程，如果没有，则没有标签。如果有，再添加
        //复用时重新绘制标签
        courseTags.removeAllViews();
        // With no related courses the flow layout stays empty after the clear above.
        if(relatedCourses != null && relatedCourses.size() != 0) {
            for (int i = 0; i < relatedCourses.size(); i++) {
                TextView tv = new TextView(mContext);
                tv.setTextSize(13);
                // The loop index is copied into a final local so that each tag's listener keeps
                // its own course.
                final int index = i;
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        // The course pager opens only when ClickUtils.isValidClick allows it;
                        // otherwise the tap is ignored.
                        if (ClickUtils.isValidClick(mContext)) {
                            Intent intent = new Intent(mContext, CoursePagerActivity.class);
                            Bundle bundle = new Bundle();
                            String courseId = String.valueOf(relatedCourses.get(index).getId());
                            bundle.putString("courseId", courseId);
                            intent.putExtras(bundle);
                            mContext.startActivity(intent);
                        }
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
                tv.setText(relatedCourses.get(i).getTitle());
                // Padding is 10dp left and right and 5dp top and bottom, converted to pixels for
                // the current screen density.
                tv.setPadding(DensityUtils.dp2px(mContext, 10), DensityUtils.dp2px(mContext, 5), DensityUtils.dp2px(mContext, 10), DensityUtils.dp2px(mContext, 5));
                tv.setBackground(mContext.getResources().getDrawable(R.drawable.flowlayout_tv_bg));
                FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
                // A 5dp bottom margin on each tag keeps wrapped lines of tags apart.
                params.bottomMargin = DensityUtils.dp2px(mContext, 5);
                courseTags.addView(tv, params);
            }
        }

        // The whole row opens the lesson details and passes the lesson id under "detailsId". Taps
        // on a tag are handled by that tag's own listener instead.
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                Intent intent = new Intent(mContext, DetailsActivity.class);
                Bundle bundle = new Bundle();
                String id = String.valueOf(bean.getLesson().getId());
                LogUtils.a("courseId--"+id);
                bundle.putString("detailsId", id);
                intent.putExtras(bundle);
                mContext.startActivity(intent);
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }



}
