/*
 * Shows a teacher's lessons in a RecyclerView, one item layout per lesson. onCreateViewHolder and
 * onBindViewHolder delegate to public helpers that build and fill a TeacherViewHodler. Each bind
 * shows the dimmed thumbnail, title, formatted view count, duration, new-lesson tip and watch
 * progress. A caller-supplied OnItemClickLitener receives taps on the cover. It must be registered
 * before rows are bound to take effect.
 */
package com.dallario.show.muse.adapter;

import android.graphics.Color;
import android.graphics.PorterDuff;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dallario.show.muse.R;
import com.dallario.show.muse.activity.TeacherActivity;
import com.dallario.show.muse.bean.TeacherDetailsBean;
import com.dallario.show.muse.utils.StringUtils;
import com.dallario.show.muse.view.ProgressView;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.List;

public class TeacherRecyclerViewAdapter extends RecyclerView.Adapter {

    /**
     * Lessons shown by position. A null list yields zero rows through getItemCount.
     */
    private List<TeacherDetailsBean.LessonsBean> lessons;
    /**
     * Used as the Glide context when loading thumbnails.
     */
    private TeacherActivity activity;

    public TeacherRecyclerViewAdapter(TeacherActivity activity, List<TeacherDetailsBean.LessonsBean> lessons) {
        this.activity = activity;
        this.lessons = lessons;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createTeacherViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createTeacherViewHolder is the only place holders are created.
        bindTeacherViewHolder((TeacherViewHodler) holder, position);
    }

    public TeacherViewHodler createTeacherViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.teacher_recyclerview_item, parent, false);
        TeacherViewHodler vh = new TeacherViewHodler(view);
        return vh;
    }

    /**
     * Every value is read from lessons.get(position), so position must lie inside the list that
     * getItemCount reported.
     */
    public void bindTeacherViewHolder(final TeacherViewHodler holder, final int position) {
        Glide.with(activity).load(lessons.get(position).getThumb()).centerCrop().dontAnimate().into(holder.coverImage);//缩略图
        // Multiplying with gray darkens every thumbnail, and the filter is reapplied on each bind.
        holder.coverImage.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);//缩略图灰色
        holder.titleText.setText(lessons.get(position).getTitle());//标题
        holder.viewsText.setText(StringUtils.formatCount(lessons.get(position).getViewsTotal()));//浏览数
        holder.durationText.setText(lessons.get(position).getVideoDurationTime());//视频长度
        holder.playIcon.setImageResource(R.drawable.icon_course_play);//播放键
        // The cover listener is attached only when a click listener already exists at bind time. A
        // listener set later reaches only rows bound after that.
        if (clickListener != null) {
            holder.coverImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    // The position is read again at click time instead of reusing the bound one,
                    // so the reported index follows later inserts and removals. It can be
                    // RecyclerView.NO_POSITION (-1) while the row is being removed.
                    int position = holder.getAdapterPosition();
                    clickListener.onItemClick(holder.coverImage, position, 1);
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        }

        // Both branches set visibility, so a recycled row never keeps a tip from a previous
        // lesson.
        if (lessons.get(position).isIsNew()) {
            holder.newTip.setVisibility(View.VISIBLE);
        } else {
            holder.newTip.setVisibility(View.GONE);
        }

        // Only the first watch-stat entry is read, so each lesson needs at least one. Its value
        // drives both the bar and the label: 45 sets the bar to 45 and the text to "45%".
        int watchProgress = ((TeacherDetailsBean.LessonsBean.UserWatchStatBean) lessons.get(position)
                .getUserWatchStat().get(0)).getWatchProgress();
        holder.progressView.setPercent(watchProgress);
        holder.progressText.setText(String.valueOf(watchProgress) + "%");

    }

    @Override
    public int getItemCount() {
        return lessons != null ? lessons.size() : 0;
    }


    /**
     * Caches the item's child views once per inflated row so binding skips repeated findViewById
     * calls.
     */
    public static class TeacherViewHodler extends RecyclerView.ViewHolder {

        ProgressView progressView;
        TextView progressText;
        private ImageView coverImage;
        private TextView titleText;
        ImageView newTip;
        private TextView viewsText;
        private TextView durationText;
        private ImageView playIcon;

        public TeacherViewHodler(View itemView) {
            super(itemView);
            progressView = (ProgressView) itemView.findViewById(R.id.lessons_progressview_iv);
            progressText = (TextView) itemView.findViewById(R.id.lessons_progress_tv);
            coverImage = (ImageView) itemView.findViewById(R.id.teacher_recyclerview_item_iv);
            titleText = (TextView) itemView.findViewById(R.id.teacher_recyclerview_item_tv);
            newTip = (ImageView) itemView.findViewById(R.id.new_course_tip_mini);
            viewsText = (TextView) itemView.findViewById(R.id.teacher_recyclerview_item_eyes_tv);
            durationText = (TextView) itemView.findViewById(R.id.teacher_recyclerview_item_time_tv);
            playIcon = (ImageView) itemView.findViewById(R.id.teacher_recyclerview_item_play_iv);

        }
    }

    /**
     * The method argument lets one listener tell click sources apart. This adapter always passes
     * 1.
     */
    public interface OnItemClickLitener {
        void onItemClick(View view, int position, int method);

    }

    private TeacherRecyclerViewAdapter.OnItemClickLitener clickListener;

    public void setOnItemClickListener(TeacherRecyclerViewAdapter.OnItemClickLitener clickListener) {
        this.clickListener = clickListener;
    }

}
