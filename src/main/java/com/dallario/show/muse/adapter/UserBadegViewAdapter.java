/*
 * Lists user badges in a ListView-style BaseAdapter, one inflated row per badge, with ButterKnife
 * binding each row's views into a ViewHolder. getView reuses recycled rows through the view tag,
 * loads the badge image and sets the text. It styles the label by progress: 0 is faded, 100 is
 * finished, and anything between is in progress. It also hides the bottom divider on the last row
 * of the three-column grid.
 */
package com.dallario.show.muse.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.dallario.show.muse.R;
import com.dallario.show.muse.bean.UserBadgeBean;
import com.dallario.show.muse.view.CirclePercentView;

import java.util.List;

public class UserBadegViewAdapter extends BaseAdapter {

    private Context context;
    private List<UserBadgeBean.BadgesBean> badges;

    public UserBadegViewAdapter(Context context, List<UserBadgeBean.BadgesBean> badges) {
        this.context = context;
        this.badges = badges;
    }

    @Override
    public int getCount() {
        return badges.size();
    }

    @Override
    public Object getItem(int position) {
        return badges.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Item ids are simply positions, so they do not stay stable across data changes.
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A new row stores its holder as the view tag, and a recycled row reads it back, so the
        // inflate and bind work happens only once per row view.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.controller_user_lessons_badge_item, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }


        UserBadgeBean.BadgesBean badge = badges.get(position);
        // The checks below treat 0 and 100 as special and 1 to 99 as in progress. Other values
        // fall outside every background branch.
        int progress = badge.getProgress();
        Glide.with(context).load(badge.getImg()).into(viewHolder.circleView);
        viewHolder.badgeTv.setText(badge.getProgressTitle());

        // A badge with no progress gets 0.2 alpha and the undone background, and its percent ring
        // is not updated. Any nonzero value restores full alpha and passes the progress to the
        // ring.
        if (progress == 0) {
            //设置半透明
            viewHolder.badgeTv.setAlpha(0.2f);
            viewHolder.badgeTv.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.corners_badge_undo));
        } else {
            viewHolder.badgeTv.setAlpha(1f);
            viewHolder.circleView.setPercent(badge.getProgress());
        }

        //完成
        if (progress == 100) {
            // Completed badges switch to the finish background, and the label is set again from
            // the same title.
            viewHolder.badgeTv.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.corners_badge_finish));
            viewHolder.badgeTv.setText(badge.getProgressTitle());
        }

        //进行中
        if (progress < 100 && progress > 0) {
            // Only strictly between 0 and 100 does the in-progress background apply, so 0 keeps
            // the undone one set above.
            viewHolder.badgeTv.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.corners_badge_progress));
        }

        //修改分隔线
        int i = (badges.size() - 1) / 3;
        // Assumes three badges per row and hides the divider on the last row. For example, 7
        // badges give 2, so only position 6 hides it; 6 badges give 1, so positions 3 to 5 do.
        int i1 = position / 3;
        // The divider is reset to visible first because a recycled row may arrive with it hidden.
        viewHolder.badgeDivider.setVisibility(View.VISIBLE);
        if (i == i1) {
            viewHolder.badgeDivider.setVisibility(View.GONE);
        }

        return convertView;
    }

    static class ViewHolder {
        @BindView(R.id.circleView)
        CirclePercentView circleView;
        @BindView(R.id.badge_item)
        RelativeLayout itemView;
        @BindView(R.id.badge_tv)
        TextView badgeTv;
        @BindView(R.id.badge_divider)
        TextView badgeDivider;

        ViewHolder(View view) {
            // ButterKnife fills the annotated fields from this row view by their resource ids.
            ButterKnife.bind(this, view);
        }
    }

}
