/*
 * Binds search-result lessons into BaseQuickAdapter rows. Each row shows a new-lesson tip, the
 * watch percentage as text and as a progress view, the duration, the title, a formatted view count
 * and a gray-tinted thumbnail. Tapping a row opens DetailsActivity for that lesson's id. The
 * adapter keeps its own reference to the data list so clearLessons can empty it.
 */
package com.dallario.show.muse.adapter;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dallario.show.muse.R;
import com.dallario.show.muse.activity.DetailsActivity;
import com.dallario.show.muse.bean.SearchBean;
import com.dallario.show.muse.utils.StringUtils;
import com.dallario.show.muse.view.ProgressView;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.List;

public class SearchLessonAdapter extends BaseQuickAdapter {

    private List<SearchBean.LessonsBean> lessons;

    public SearchLessonAdapter(List<SearchBean.LessonsBean> data) {
        super(R.layout.search_recyclerview, data);
        this.lessons = data;
    }

    /**
     * The base adapter is raw-typed, so each item is cast to LessonsBean, and an item of any other
     * type throws ClassCastException.
     */
    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        convertLesson(helper, (SearchBean.LessonsBean) item);
    }

    protected void convertLesson(BaseViewHolder helper, final SearchBean.LessonsBean lessons) {
        // Only the first watch-stat entry is read, so that list must be non-null and non-empty. A
        // progress of 40 shows "40%" and sets the progress view to 40.
        int progress = lessons.getUserWatchStat().get(0).getWatchProgress();
        helper.setVisible(R.id.new_course_tip_mini, lessons.isIsNew())
                .setText(R.id.lessons_progress_tv, progress + "%")
                .setText(R.id.search_item_time_tv, lessons.getVideoDurationTime())
                .setText(R.id.search_item_title_tv, lessons.getTitle())
                .setText(R.id.search_item_watch_tv, StringUtils.formatCount(lessons.getViewsTotal()))
                .setImageResource(R.id.search_item_play_iv, R.drawable.icon_course_play);
        ImageView imageView = helper.getView(R.id.search_item_pic_iv);

            Glide.with(mContext).load(lessons.getThumb()).centerCrop().dontAnimate().into(imageView);

        //图像叠加灰色滤镜
        imageView.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
        // The same progress value drives both the text and this view, so the two always agree.
        ProgressView progressView = helper.getView(R.id.lessons_progressview_iv);
        progressView.setPercent(progress);
        //设置每一个item的点击事件
        helper.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                Intent detailsIntent = new Intent(mContext, DetailsActivity.class);
                Bundle detailsBundle = new Bundle();
                // The id is passed as a string extra named detailsId.
                detailsBundle.putString("detailsId", String.valueOf(lessons.getId()));
                detailsIntent.putExtras(detailsBundle);
                mContext.startActivity(detailsIntent);
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }

    /**
     * Clears the list passed to the constructor in place. No notify call is made here.
     */
    public void clearLessons() {
        if (lessons != null && !lessons.isEmpty()) {
            lessons.clear();
        }
    }
}
