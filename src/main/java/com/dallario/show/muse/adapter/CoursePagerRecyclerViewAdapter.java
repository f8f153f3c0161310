/*
 * Lists lessons with one view type in the course_pager_item layout. Each row binds teacher avatar
 * and name, title, darkened thumbnail, duration, new-course tip, watch progress, and like, view
 * and comment counts. Taps on the teacher title area and on the thumbnail both go to one
 * OnItemClickLitener. Type code 2 marks a teacher-area tap and 1 a thumbnail tap, and each carries
 * the holder's adapter position read at tap time. onCreateViewHolder delegates to
 * inflateViewHolder and onBindViewHolder to bindItem, and both helpers are public.
 */
package com.dallario.show.muse.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dallario.show.muse.R;
import com.dallario.show.muse.bean.CoursePagerBean;
import com.dallario.show.muse.utils.StringUtils;
import com.dallario.show.muse.view.ProgressView;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class CoursePagerRecyclerViewAdapter extends RecyclerView.Adapter<CoursePagerRecyclerViewAdapter.CoursePagerViewHolder> {

    private Context context;
    private List<CoursePagerBean.LessonGroupsBean.LessonsBean> lessons;

    public interface OnItemClickLitener {
        /**
         * view is the tapped view, position the holder's adapter position at tap time, and type is
         * 1 for the thumbnail or 2 for the teacher title area.
         */
        void onItemClick(View view, int position, int type);
    }

    private OnItemClickLitener onItemClickListener;

    public void setOnItemClickListener(OnItemClickLitener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }


    /**
     * The list is held as given; getItemCount treats a null list as empty.
     */
    public CoursePagerRecyclerViewAdapter(Context context, List<CoursePagerBean.LessonGroupsBean.LessonsBean> lessons) {

        this.context = context;
        this.lessons = lessons;
    }

    @Override
    public CoursePagerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    /**
     * viewType is not used: every row inflates course_pager_item.
     */
    public CoursePagerViewHolder inflateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.course_pager_item, viewGroup, false);
        CoursePagerViewHolder viewHolder = new CoursePagerViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(CoursePagerViewHolder holder, int position) {
        bindItem(holder, position);
    }

    public void bindItem(final CoursePagerViewHolder holder, int finalPos) {
        final int position = finalPos;
        final boolean enabled = lessons.get(position).isIsLockedToUser();
        // A lesson without a teacher takes the else branch, which clears the avatar load, removes
        // the title listener and blanks the name, so a recycled holder shows nothing from its
        // previous lesson.
        if (lessons.get(position).getTeacher() != null) {
            Glide.with(context).load(lessons.get(position).getTeacher().getAvatar()).into(holder.avatarIv);

            if (onItemClickListener != null) {
                holder.titleLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        // Read when tapped, so it follows moves since binding; RecyclerView
                        // returns NO_POSITION (-1) if the holder is no longer in the adapter.
                        int position = holder.getAdapterPosition();
                        onItemClickListener.onItemClick(holder.titleLayout, position, 2);
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
            }

            holder.teacherNameTv.setText(lessons.get(position).getTeacher().getName());
        } else {
            Glide.with(context).clear(holder.avatarIv);
            holder.titleLayout.setOnClickListener(null);
            holder.teacherNameTv.setText("");
        }

        holder.titleTv.setText(lessons.get(position).getTitle());

        //图片添加灰色的遮罩层，不透明度
        Glide.with(context).load(lessons.get(position).getThumb()).centerCrop().dontAnimate().into(holder.thumbIv);
        // Multiplying with gray darkens the thumbnail on every bind.
        holder.thumbIv.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);

        holder.durationTv.setText(lessons.get(position).getVideoDurationTime());
        // The play icon is set on every bind, whatever the lesson's state.
        holder.playIv.setImageResource(R.drawable.icon_course_play);

        if (onItemClickListener != null) {
            holder.thumbIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    // As with the title tap, the position is taken from the holder at tap time,
                    // not captured from binding.
                    int position = holder.getAdapterPosition();
                    onItemClickListener.onItemClick(holder.thumbIv, position, 1);
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        }

        /**
         * 处理新课程信息
         */
        if (lessons.get(position).isIsNew()) {
            holder.newCourseTip.setVisibility(View.VISIBLE);
        } else {
            holder.newCourseTip.setVisibility(View.GONE);
        }

        // The percent comes from the first watch-stat entry; 75 draws 75 percent and shows "75%"
        // followed by the lesson_done string.
        int percent = lessons.get(position).getUserWatchStat().get(0).getWatchProgress();
        holder.progressView.setPercent(percent);
        holder.progressTv.setText(String.valueOf(percent) + "%" + context.getResources().getString(R.string.lesson_done));

        holder.likesTv.setText(StringUtils.formatCount(lessons.get(position).getLikesTotal()));
        holder.browseTv.setText(StringUtils.formatCount(lessons.get(position).getViewsTotal()));
        // Comment totals show the raw number, while likes and views go through
        // StringUtils.formatCount.
        holder.commentTv.setText(String.valueOf(lessons.get(position).getCommentsTotal()));
    }

    @Override
    public int getItemCount() {
        // A null lesson list gives zero rows instead of a call on null.
        return null != lessons ? lessons.size() : 0;
    }

    /**
     * 课程viewholder
     */
    public static class CoursePagerViewHolder extends RecyclerView.ViewHolder {

        CircleImageView avatarIv;
        TextView teacherNameTv;
        ImageView newTagIv;
        ImageView newCourseTip;
        TextView titleTv;
        ImageView thumbIv;
        ImageView playIv;
        ImageView praiseIv;
        ImageView browseIv;
        ImageView commentIv;
        TextView likesTv;
        TextView browseTv;
        TextView commentTv;
        TextView durationTv;
        ProgressView progressView;
        TextView progressTv;
        RelativeLayout middleLayout;
        LinearLayout titleLayout;

        /**
         * Looks up each row view once, so bindItem can set them without searching the layout
         * again.
         */
        public CoursePagerViewHolder(View itemView) {
            super(itemView);
            avatarIv = (CircleImageView) itemView.findViewById(R.id.course_pager_pic_iv);
            teacherNameTv = (TextView) itemView.findViewById(R.id.course_pager_name_tv);
            titleTv = (TextView) itemView.findViewById(R.id.course_pager_content_tv);
            newTagIv = (ImageView) itemView.findViewById(R.id.course_pager_new);
            newCourseTip = (ImageView) itemView.findViewById(R.id.new_course_tip);
            thumbIv = (ImageView) itemView.findViewById(R.id.course_pager_teacher_iv);
            playIv = (ImageView) itemView.findViewById(R.id.course_pager_teacher_iv_play);
            praiseIv = (ImageView) itemView.findViewById(R.id.course_pager_praise_iv);
            likesTv = (TextView) itemView.findViewById(R.id.course_pager_praise_tv);
            browseIv = (ImageView) itemView.findViewById(R.id.course_pager_browse_iv);
            browseTv = (TextView) itemView.findViewById(R.id.course_pager_browse_tv);
            commentIv = (ImageView) itemView.findViewById(R.id.course_pager_comment_iv);
            commentTv = (TextView) itemView.findViewById(R.id.course_pager_comment_tv);
            durationTv = (TextView) itemView.findViewById(R.id.course_pager_teacher_time_tv);
            progressView = (ProgressView) itemView.findViewById(R.id.lessons_progressview_iv);
            progressTv = (TextView) itemView.findViewById(R.id.lessons_progress_tv);
            middleLayout = (RelativeLayout) itemView.findViewById(R.id.middle);
            titleLayout = (LinearLayout) itemView.findViewById(R.id.course_pager_item_title);
        }

    }

}
