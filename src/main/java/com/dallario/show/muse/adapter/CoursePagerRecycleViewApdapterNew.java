/*
 * Shows one course page as a RecyclerView list: a single header row with cover, title, optional
 * new-course tip and student count, followed by every lesson of the course's first lesson group.
 * getItemViewType marks positions below headerCount as type 0 and the rest as type 1, and
 * onCreateViewHolder inflates the matching layout. onBindViewHolder then subtracts headerCount to
 * turn an adapter position into a lesson index. Lesson picture taps pass the lesson id as a string
 * to an OnItemClickListener, which is attached only to rows bound after it is set.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dallario.show.muse.R;
import com.dallario.show.muse.bean.CoursePagerBean;
import com.dallario.show.muse.utils.StringUtils;
import com.dallario.show.muse.view.ProgressView;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.List;

/**
 * Describe: 课程列表
 */
public class CoursePagerRecycleViewApdapterNew extends RecyclerView.Adapter {
    /**
     * 上下文
     */
    private Context context;

    /**
     * Number of header views shown above the lessons
     */
    private int headerCount = 1;

    /**
     * 课程对象
     */
    private CoursePagerBean pagerBean;
    /**
     * 课程集合
     */
    private List<CoursePagerBean.LessonGroupsBean.LessonsBean> lessons;

    /**
     * 获取课程集合数量
     *
     * @return 课程集合数量
     */
    public int getLessonCount() {
        // Counts lessons only; getItemCount adds headerCount to it for the full row count.
        return lessons.size();
    }

    /**
     * Only the first lesson group is read, so the bean needs at least one group, and lessons in
     * any later group never appear.
     */
    public CoursePagerRecycleViewApdapterNew(Context context, CoursePagerBean pagerBean) {
        this.context = context;
        this.pagerBean = pagerBean;
        lessons = pagerBean.getLessonGroups().get(0).getLessons();
    }

    @Override
    public int getItemViewType(int position) {
        int coursecount = getLessonCount();
        if (headerCount != 0 && position < headerCount) {  //别忘了有一个headview可以显示
            // With headerCount 1, position 0 is the header and positions 1 and up are lessons;
            // with headerCount 0 every position would be a lesson.
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        // Type 1 gets the lesson layout; any other type, including the header's 0, gets the header
        // layout.
        if (viewType == 1) {
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.course_page_cycleitemview, viewGroup, false);
            RecyclerView.ViewHolder viewHolder = new CourseViewHolder(v);
            return viewHolder;
        } else {
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.coursepager_header, viewGroup, false);
            RecyclerView.ViewHolder viewHolder = new CourseHeaderViewHolder(v);
            return viewHolder;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder's class, set in onCreateViewHolder, decides which binding runs.
        if (holder instanceof CourseHeaderViewHolder) {
            CourseHeaderViewHolder viewHolder = (CourseHeaderViewHolder) holder;
            // A non-empty new title shows the tip; otherwise it becomes INVISIBLE, which keeps its
            // space, unlike the GONE used for the student row below.
            if (!pagerBean.getIsNewTitle().isEmpty()) {
                viewHolder.newCourseTip.setVisibility(View.VISIBLE);
                viewHolder.newCourseTip.setText(pagerBean.getIsNewTitle());
            } else {
                viewHolder.newCourseTip.setVisibility(View.INVISIBLE);
            }
            viewHolder.titleTv.setText(pagerBean.getTitle());
            // Only an exactly empty student title hides the row; any other text, whitespace
            // included, is shown.
            if ("".equals(pagerBean.getTotalStudentsTitle())) {
                viewHolder.studentsLayout.setVisibility(View.GONE);
            } else {
                viewHolder.studentsLayout.setVisibility(View.VISIBLE);
                viewHolder.studentsTv.setText(pagerBean.getTotalStudentsTitle());
            }

            Glide.with(context).load(pagerBean.getCoverImg()).centerCrop().dontAnimate().into(viewHolder.coverIv);

        } else {
            // Removes the header offset: with one header, adapter position 3 reads lesson index 2.
            position -= headerCount;
            final CourseViewHolder couserHolder = (CourseViewHolder) holder;
            // enabled is true when the lesson is locked to the user; true picks the lock icon
            // below and false the play icon.
            final boolean enabled = lessons.get(position).isIsLockedToUser();
            couserHolder.titleTv.setText(lessons.get(position).getTitle());

            //图片添加灰色的遮罩层，不透明度
            Glide.with(context).load(lessons.get(position).getThumb()).centerCrop().dontAnimate().into(couserHolder.pictureImage);
            // Multiplying with gray darkens every thumbnail, whether or not the lesson is locked.
            couserHolder.pictureImage.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
            couserHolder.timeTv.setText(lessons.get(position).getVideoDurationTime());
            if (enabled) {
                couserHolder.playImage.setImageResource(R.drawable.icon_course_lock);
            } else {
                couserHolder.playImage.setImageResource(R.drawable.icon_course_play);
            }

            // The index is fixed at bind time for the click handler, so it stays the same until
            // the row is bound again.
            final int lessonIndex = position;

            // The handler is attached only if a listener is already set when this row binds.
            if (onItemClickListener != null) {
                couserHolder.pictureImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        String lessonId = lessons.get(lessonIndex).getId() + "";
                        onItemClickListener.onItemClick(lessonId);
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
            }

            /**
             * 处理新课程信息
             */
            if (lessons.get(position).isIsNew()) {
                couserHolder.newCourseTipMini.setVisibility(View.VISIBLE);
            } else {
                couserHolder.newCourseTipMini.setVisibility(View.GONE);
            }

            /**
             * 处理课程完成进度
             */
            int percent = lessons.get(position).getUserWatchStat().get(0).getWatchProgress();
            // The percent comes from the first watch-stat entry; 40 draws 40 percent and shows
            // "40%" followed by the lesson_done string.
            couserHolder.progressView.setPercent(percent);
            couserHolder.progressTv.setText(String.valueOf(percent) + "%" + context.getResources().getString(R.string.lesson_done));

            /**
             * 处理浏览次数
             */
            couserHolder.watchNumberTv.setText(StringUtils.formatCount(lessons.get(position).getViewsTotal()));
        }
    }

    @Override
    public int getItemCount() {
        // One header plus the lessons: five lessons give six rows.
        return getLessonCount() + headerCount;
    }

    // Listener for clicks on a lesson picture
    public interface OnItemClickListener {
        /**
         * Receives the lesson id converted to a string by appending an empty string.
         */
        void onItemClick(String lessonUuid);
    }

    private OnItemClickListener onItemClickListener;

    /**
     * Set this before the list binds, since onBindViewHolder checks for the listener when each row
     * binds.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    /**
     * 课程viewholder
     */
    public static class CourseViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout topLayout;   //布局

        ImageView pictureImage;     //课程图片
        ImageView playImage;        //播放标志
        ImageView newCourseTipMini;//新课程tip

        TextView timeTv;            //课程时间
        TextView progressTv;        //课程进度
        TextView titleTv;           //课程标题
        TextView watchNumberTv;

        ProgressView progressView;  //进度

        /**
         * Looks up each lesson-row view once, so binding does not search the layout again.
         */
        public CourseViewHolder(View itemView) {
            super(itemView);
            timeTv = (TextView) itemView.findViewById(R.id.course_item_time_tv);
            progressView = (ProgressView) itemView.findViewById(R.id.lessons_progressview_iv);
            progressTv = (TextView) itemView.findViewById(R.id.lessons_progress_tv);
            pictureImage = (ImageView) itemView.findViewById(R.id.user_lessons_newcourse_item_pic_iv);
            topLayout = (RelativeLayout) itemView.findViewById(R.id.top);
            newCourseTipMini = (ImageView) itemView.findViewById(R.id.new_course_tip_mini);
            playImage = (ImageView) itemView.findViewById(R.id.user_lessons_newcourse_item_play_iv);
            titleTv = (TextView) itemView.findViewById(R.id.user_lessons_newcourse_item_title_tv);
            watchNumberTv = (TextView) itemView.findViewById(R.id.watch_number_tv);
        }

    }

    /**
     * 课程头部viewholder
     */
    public static class CourseHeaderViewHolder extends RecyclerView.ViewHolder {
        ImageView coverIv;
        TextView newCourseTip;
        TextView titleTv;
        TextView studentsTv;
        RelativeLayout studentsLayout;

        /**
         * Looks up the header views once for reuse on every header bind.
         */
        public CourseHeaderViewHolder(View itemView) {
            super(itemView);
            newCourseTip = (TextView) itemView.findViewById(R.id.new_course_tip);
            titleTv = (TextView) itemView.findViewById(R.id.title_tv);
            studentsTv = (TextView) itemView.findViewById(R.id.num_students_tv);
            studentsLayout = (RelativeLayout) itemView.findViewById(R.id.num_students_layout);
            coverIv = (ImageView) itemView.findViewById(R.id.course_cover_iv);
        }
    }


}
