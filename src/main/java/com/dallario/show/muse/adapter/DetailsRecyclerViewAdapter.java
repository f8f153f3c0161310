/*
 * Shows suggested lessons as rows with a thumbnail, a title and a fixed play icon. Thumbnail taps
 * are reported through an optional OnItemClickLitener with the row's current adapter position. The
 * listener is read at bind time, so it must be set before rows are bound, or before a refresh, for
 * taps to register.
 */
package com.dallario.show.muse.adapter;

import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dallario.show.muse.R;
import com.dallario.show.muse.activity.DetailsActivity;
import com.dallario.show.muse.bean.SuggestLessonsBean;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.List;

public class DetailsRecyclerViewAdapter extends RecyclerView.Adapter<DetailsRecyclerViewAdapter.DetailsViewHolder> {

    private DetailsActivity activity;
    /**
     * Held by reference and read by index on each bind; a null list yields zero rows.
     */
    private List<SuggestLessonsBean.SuggestedLessonsBean> suggestedLessons;
    /**
     * Null until setItemClickListener is called; rows bound while it is null get no thumbnail
     * click handler.
     */
    private OnItemClickLitener itemClickListener;

    public DetailsRecyclerViewAdapter(DetailsActivity activity, List<SuggestLessonsBean.SuggestedLessonsBean> list) {
        this.activity = activity;
        this.suggestedLessons = list;
    }

    @Override
    public DetailsViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        View bookmarkView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.detatils_recyclerview_item, parent, false);
        return new DetailsViewHolder(bookmarkView);
    }

    @Override
    public void onBindViewHolder(final DetailsViewHolder holder, final int position) {
        DetailsViewHolder mLessonViewHolder = (DetailsViewHolder) holder;
        bindLesson(mLessonViewHolder, position);
    }

    @Override
    public int getItemCount() {
        return suggestedLessons != null ? suggestedLessons.size() : 0;
    }

    private void bindLesson(final DetailsViewHolder holder, final int position) {
        // The play icon is set on every bind, so it does not depend on the layout default.
        holder.playImage.setImageResource(R.drawable.icon_course_play);

        if (itemClickListener != null) {
            holder.thumbImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    // The position is read at click time, so it matches the row's place even if
                    // items moved after binding.
                    int pos = holder.getAdapterPosition();
                    // This adapter always passes 1 as the third argument.
                    itemClickListener.onItemClick(holder.thumbImage, pos, 1);
                    NBSEventTraceEngine.onClickEventExit();
                }
            });

        }

        // The thumbnail and title are loaded from the lesson at the bound position; Glide ties the
        // load to the activity.
        Glide.with(activity).load(suggestedLessons.get(position).getThumb()).into(holder.thumbImage);
        holder.titleText.setText(suggestedLessons.get(position).getTitle());
    }


    public static class DetailsViewHolder extends RecyclerView.ViewHolder {
        private ImageView thumbImage;
        private ImageView playImage;
        private TextView titleText;

        public DetailsViewHolder(View view) {
            super(view);
            thumbImage = (ImageView) view.findViewById(R.id.details_recyclerview_iv);
            playImage = (ImageView) view.findViewById(R.id.details_recyclerview_play);
            titleText = (TextView) view.findViewById(R.id.details_recyclerview_tv);
        }
    }

    /**
     * Affects only rows bound after this call, because bindLesson checks the listener during
     * binding.
     */
    public void setItemClickListener(final OnItemClickLitener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }

    public interface OnItemClickLitener {
        /**
         * Receives the tapped view, its adapter position and an integer code.
         */
        void onItemClick(View view, int welectedPosition, int delete);
    }
}
