/*
 * Shows search-result lessons as rows with a darkened thumbnail, duration, title, formatted view
 * count, watch-progress bar with percentage, and a "new" marker. onCreateViewHolder and
 * onBindViewHolder only delegate to the public createSearchViewHolder and bindItem. Row clicks go
 * to an optional listener with item type 1. The listener is read at bind time, so rows bound
 * before setItemClickLitener get no click handler until they are bound again.
 */
package com.dallario.show.muse.adapter;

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
import com.dallario.show.muse.activity.SearchActivity;
import com.dallario.show.muse.bean.SearchBean;
import com.dallario.show.muse.utils.StringUtils;
import com.dallario.show.muse.view.ProgressView;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.List;

public class SearchRecyclerViewAdapter extends RecyclerView.Adapter {
    private SearchActivity activity;
    private List<SearchBean.LessonsBean> lessons;
    private OnItemClickLitener itemClickLitener;

    public SearchRecyclerViewAdapter(SearchActivity activity, List<SearchBean.LessonsBean> lessons) {
        this.activity = activity;
        this.lessons = lessons;
    }

    public List<SearchBean.LessonsBean> getLessons() {
        return lessons;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createSearchViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((SearchViewHolder) holder, position);
    }

    public SearchViewHolder createSearchViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_recyclerview, parent, false);

        SearchViewHolder holder = new SearchViewHolder(view);

        return holder;
    }

    public void bindItem(final SearchViewHolder holder, int position) {
        // Glide is scoped to the activity, so loads stop with its lifecycle.
        Glide.with(activity).load(lessons.get(position).getThumb()).centerCrop().dontAnimate().into(holder.picture);

        // MULTIPLY with gray darkens every pixel: a white pixel becomes Color.GRAY and black stays
        // black.
        holder.picture.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
        holder.timeText.setText(lessons.get(position).getVideoDurationTime());
        holder.titleText.setText(lessons.get(position).getTitle());
        holder.watchText.setText(StringUtils.formatCount(lessons.get(position).getViewsTotal()));

        holder.playIcon.setImageResource(R.drawable.icon_course_play);
        // The handler is never cleared, so a recycled holder keeps its earlier one when the
        // listener is null now.
        if (itemClickLitener != null) {
            holder.item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    // The position is read at click time rather than captured, so it stays right
                    // after items move; it can be RecyclerView.NO_POSITION (-1) while a removed
                    // row is still on screen.
                    int position = holder.getAdapterPosition();
                    itemClickLitener.onItemClick(holder.item, position, 1);
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        }

        // Only the first watch stat is used; the list must be non-null and non-empty or this
        // throws.
        List<SearchBean.LessonsBean.UserWatchStatBean> userWatchStat = lessons.get(position).getUserWatchStat();
        int process = userWatchStat.get(0).getWatchProgress();
        holder.progressView.setPercent(process);

        // A progress of 42 shows as "42%", matching the bar set just above.
        holder.progressText.setText(String.valueOf(process) + "%");

        // Both branches set visibility because a recycled holder may still show the marker from
        // another lesson.
        if (lessons.get(position).isIsNew()) {
            holder.newTip.setVisibility(View.VISIBLE);
        } else {
            holder.newTip.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // lessons must be non-null; there is no empty fallback here.
        return lessons.size();
    }

    public void setItemClickLitener(OnItemClickLitener itemClickLitener) {
        this.itemClickLitener = itemClickLitener;
    }

    /**
     * The fields are package-private so bindItem can fill them without getters.
     */
    public static class SearchViewHolder extends RecyclerView.ViewHolder {
        ImageView picture;
        RelativeLayout item;
        ImageView playIcon;
        ImageView newTip;
        ProgressView progressView;
        TextView progressText;
        TextView timeText;
        TextView titleText;
        TextView watchText;

        public SearchViewHolder(View itemView) {
            super(itemView);
            picture = (ImageView) itemView.findViewById(R.id.search_item_pic_iv);
            item = (RelativeLayout) itemView.findViewById(R.id.item);
            playIcon = (ImageView) itemView.findViewById(R.id.search_item_play_iv);
            progressView = (ProgressView) itemView.findViewById(R.id.lessons_progressview_iv);
            progressText = (TextView) itemView.findViewById(R.id.lessons_progress_tv);
            newTip = (ImageView) itemView.findViewById(R.id.new_course_tip_mini);
            timeText = (TextView) itemView.findViewById(R.id.search_item_time_tv);
            titleText = (TextView) itemView.findViewById(R.id.search_item_title_tv);
            watchText = (TextView) itemView.findViewById(R.id.search_item_watch_tv);
        }
    }
    /**
     * itemType lets one listener tell row kinds apart; this adapter only sends 1.
     */
    public interface OnItemClickLitener {
        void onItemClick(View view, int position, int itemType);
    }
}
