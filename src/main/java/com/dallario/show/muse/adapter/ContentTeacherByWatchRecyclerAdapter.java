/*
 * Binds each teacher entry of a BaseQuickAdapter list into the teacher row layout. Each row shows
 * the name, introduction, avatar and first badge, plus a crown and rank text for the first three
 * layout positions and a favourite icon chosen from the teacher's favourite flag. Tapping the
 * right-hand or centre area opens TeacherActivity with the teacher id and the row's layout
 * position. The favourite icon is registered as a child click, so the adapter's item-child
 * listener handles it. When the teacher has a gift link, a listener that opens WebviewActivity
 * replaces the teacher listener on the right-hand area, because both target the same view.
 */
package com.dallario.show.muse.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dallario.show.muse.R;
import com.dallario.show.muse.activity.TeacherActivity;
import com.dallario.show.muse.activity.WebviewActivity;
import com.dallario.show.muse.bean.TeacherBean;
import com.dallario.show.muse.utils.StrKit;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class ContentTeacherByWatchRecyclerAdapter extends BaseQuickAdapter<TeacherBean.TeachersBean, BaseViewHolder> {

    /**
     * Holds the favourite icon of whichever row was bound last, since bindTeacher reassigns it on
     * every call.
     */
    ImageView favorImage;

    /**
     * Every row inflates content_teacher_recyclerview_item, and the given list becomes the
     * adapter's data.
     */
    public ContentTeacherByWatchRecyclerAdapter(List<TeacherBean.TeachersBean> teachersBeans) {
        super(R.layout.content_teacher_recyclerview_item, teachersBeans);
    }

    @Override
    protected void convert(BaseViewHolder helper, TeacherBean.TeachersBean teachersBean) {
        // convert is BaseQuickAdapter's per-row bind hook; the binding sits in bindTeacher, which
        // is protected, so subclasses can call or override it.
        bindTeacher(helper, teachersBean);
    }

    protected void bindTeacher(final BaseViewHolder helper, final TeacherBean.TeachersBean teacher) {
        // addOnClickListener sends taps on the favourite icon to the adapter's item-child click
        // listener, not to the row listeners set below.
        helper.setText(R.id.teacher_name, teacher.getName())
                .setText(R.id.teacher_info, teacher.getIntroduction())
                .addOnClickListener(R.id.content_teacher_favor);

        final ImageView avatar = (ImageView) helper.getView(R.id.item_avtor);
        TextView avtor_text = (TextView) helper.getView(R.id.avtor_tv);
        favorImage = (ImageView) helper.getView(R.id.content_teacher_favor);
        Glide.with(mContext).load(teacher.getAvatar()).centerCrop().dontAnimate().into(avatar);

        final CircleImageView badge = (CircleImageView) helper.getView(R.id.content_teacher_badge);
        // Only the first badge is shown; an empty list sets the badge to GONE so a recycled row
        // does not keep a previous teacher's badge.
        if (!teacher.getBadges().isEmpty()) {
            badge.setVisibility(View.VISIBLE);
            Glide.with(mContext)
                    .load(((TeacherBean.TeachersBean.BadgesBean) teacher.getBadges().get(0)).getImg())
                    .centerCrop().dontAnimate().into(badge);
        } else {
            badge.setVisibility(View.GONE);
        }

        ImageView kingImage = (ImageView) helper.getView(R.id.item_king);
        // Values 0, 1 and 2 from helper.getLayoutPosition() show ranks 1, 2 and 3; for example, 0
        // formats teacher_most_pop with 1. Any other value hides both the crown image and the rank
        // text.
        if (helper.getLayoutPosition() == 0) {
            avtor_text.setText(String.format(mContext.getString(R.string.teacher_most_pop), 1));
            kingImage.setVisibility(View.VISIBLE);
            avtor_text.setVisibility(View.VISIBLE);
            kingImage.setImageResource(R.drawable.sortby_first);
        } else if (helper.getLayoutPosition() == 1) {
            avtor_text.setText(String.format(mContext.getString(R.string.teacher_most_pop), 2));
            kingImage.setVisibility(View.VISIBLE);
            avtor_text.setVisibility(View.VISIBLE);
            kingImage.setImageResource(R.drawable.sortby_second);
        } else if (helper.getLayoutPosition() == 2) {
            avtor_text.setText(String.format(mContext.getString(R.string.teacher_most_pop), 3));
            kingImage.setVisibility(View.VISIBLE);
            avtor_text.setVisibility(View.VISIBLE);
            kingImage.setImageResource(R.drawable.sortby_thrid);
        } else {
            kingImage.setImageResource(R.drawable.sortby_thrid);
            kingImage.setVisibility(View.GONE);
            avtor_text.setVisibility(View.GONE);
        }

        // Both branches set an image, so a recycled row always shows the current teacher's
        // favourite state.
        if (teacher.isIsFavourite()) {
            favorImage.setImageResource(R.drawable.teacher_isfavor);
        } else {
            favorImage.setImageResource(R.drawable.teacher_unfavor);
        }
        RelativeLayout relative = (RelativeLayout) helper.getView(R.id.right_rela);
        RelativeLayout centerItem = (RelativeLayout) helper.getView(R.id.center_item);
        // One listener serves both the right-hand and centre areas; it reads the layout position
        // when tapped rather than when bound, and sends the id as a string by appending an empty
        // string.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                Intent intent = new Intent(mContext, TeacherActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("teacherId", teacher.getId() + "");
                bundle.putInt("position", helper.getLayoutPosition());
                intent.putExtras(bundle);
                mContext.startActivity(intent);
                NBSEventTraceEngine.onClickEventExit();
            }

        };

        relative.setOnClickListener(listener);
        centerItem.setOnClickListener(listener);


        // This looks up R.id.right_rela again, the same view as relative, so the gift listener set
        // below replaces the teacher listener assigned above.
        RelativeLayout giftsLayout = (RelativeLayout) helper.getView(R.id.right_rela);
        ImageView iv = (ImageView) helper.getView(R.id.item_gift);
        //没有链接的 则不显示
        if (StrKit.notBlank(teacher.getGiftDetailsLink())) {
            iv.setVisibility(View.VISIBLE);
            giftsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    Intent intent = new Intent(mContext, WebviewActivity.class);
                    Bundle bundle = new Bundle();
                    // The web page receives the gift link as url and the gitfs string as its
                    // title.
                    bundle.putString("url", teacher.getGiftDetailsLink());
                    bundle.putString("title", mContext.getString(R.string.gitfs));
                    intent.putExtras(bundle);
                    mContext.startActivity(intent);
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        } else {
            // Without a link the gift icon is hidden and right_rela keeps the teacher listener set
            // earlier in this call.
            iv.setVisibility(View.GONE);

        }
    }
}
