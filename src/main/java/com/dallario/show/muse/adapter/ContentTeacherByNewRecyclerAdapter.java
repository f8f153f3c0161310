/*
 * Binds the teacher list on the course home page: name, introduction, avatar, an optional badge, a
 * favorite icon and an optional gift icon. The center and right areas both open the teacher page,
 * but when a gift link exists the right area is rebound to open that link in a web view instead.
 * The order of these calls inside bindTeacher decides which listener wins. The favorite icon is
 * registered as a child click with the base adapter and handled outside this class.
 */
package com.dallario.show.muse.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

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

/**
 * 课程首页老师类别Recyclerview适配器
 */
public class ContentTeacherByNewRecyclerAdapter extends BaseQuickAdapter {

    /**
     * Reassigned on every bind, so it holds the favorite icon of the most recently bound row.
     */
    ImageView favorView;

    public ContentTeacherByNewRecyclerAdapter(List<TeacherBean.TeachersBean> data) {
        super(R.layout.content_teacher_recyclerview_item, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, Object object) {
        bindTeacher(holder, (TeacherBean.TeachersBean)object);
    }

    protected void bindTeacher(final BaseViewHolder holder, final TeacherBean.TeachersBean teacher)
    {
        holder.setText(R.id.teacher_name, teacher.getName())
                .setText(R.id.teacher_info, teacher.getIntroduction())
                .addOnClickListener(R.id.content_teacher_favor);

        ImageView avator = (ImageView)holder.getView(R.id.item_avtor);
        favorView = (ImageView)holder.getView(R.id.content_teacher_favor);
        Glide.with(mContext).load(teacher.getAvatar())
                .centerCrop()
                .dontAnimate()
                .into(avator);

        CircleImageView badge = (CircleImageView)holder.getView(R.id.content_teacher_badge);
        // Badges must be non-null. Only the first badge image is shown, and the view is hidden
        // when the list is empty so that a reused row loses an old badge.
        if(!teacher.getBadges().isEmpty()){
            badge.setVisibility(View.VISIBLE);
            Glide.with(mContext).load(teacher.getBadges().get(0).getImg())
                    .centerCrop()
                    .dontAnimate()
                    .into(badge);
        }else{
            badge.setVisibility(View.GONE);
        }


        // The icon reflects the stored favorite flag, so a change to that flag shows only after
        // this row is bound again.
        if(teacher.isIsFavourite()) {
            favorView.setImageResource(R.drawable.teacher_isfavor);
        }else {
            favorView.setImageResource(R.drawable.teacher_unfavor);
        }

        final RelativeLayout giftLayout = (RelativeLayout)holder.getView(R.id.right_rela);
        RelativeLayout rl = (RelativeLayout)holder.getView(R.id.center_item);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                Intent intent = new Intent(mContext, TeacherActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("teacherId", String.valueOf(teacher.getId()));
                // Read at tap time, so the current position in the list is sent.
                bundle.putInt("position",holder.getLayoutPosition());
                intent.putExtras(bundle);
                mContext.startActivity(intent);
                NBSEventTraceEngine.onClickEventExit();
            }
        };
        // Both listeners are set on every bind, so a reused row without a gift link goes back to
        // opening the teacher page.
        giftLayout.setOnClickListener(listener);
        rl.setOnClickListener(listener);

        // This is the same view as giftLayout, so the listener set below replaces the teacher
        // listener set above.
        RelativeLayout rl1 = (RelativeLayout) holder.getView(R.id.right_rela);
        ImageView gift = (ImageView)holder.getView(R.id.item_gift);
        // 有礼物详情链接时显示礼物图标并打开链接
        if (StrKit.notBlank(teacher.getGiftDetailsLink())) {
            gift.setVisibility(View.VISIBLE);
            rl1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    Intent intent = new Intent(mContext, WebviewActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("url", teacher.getGiftDetailsLink());
                    bundle.putString("title", mContext.getString(R.string.gitfs));
                    intent.putExtras(bundle);
                    mContext.startActivity(intent);
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        }else {
            // Without a link the gift icon is hidden and the right area keeps the teacher
            // listener.
            gift.setVisibility(View.GONE);
        }

    }



}
