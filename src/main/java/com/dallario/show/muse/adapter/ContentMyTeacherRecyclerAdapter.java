/*
 * Binds favorite teachers through BaseQuickAdapter, showing each name and a center-cropped avatar,
 * and opens the teacher page when the item layout is tapped. convert casts each item to
 * TeachersBean and hands it to bindTeacher.
 */
package com.dallario.show.muse.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dallario.show.muse.R;
import com.dallario.show.muse.activity.TeacherActivity;
import com.dallario.show.muse.bean.MyFavorTeacher;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class ContentMyTeacherRecyclerAdapter extends BaseQuickAdapter{

    public ContentMyTeacherRecyclerAdapter(List<MyFavorTeacher.TeachersBean> data) {
        super(R.layout.controller_contentteacher_tab_item, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, Object object) {
        bindTeacher(holder, (MyFavorTeacher.TeachersBean) object);
    }

    protected void bindTeacher(final BaseViewHolder holder, final MyFavorTeacher.TeachersBean teacher) {
        holder.setText(R.id.content_teacher_item_tv, teacher.getName());
        CircleImageView avator = (CircleImageView)holder.getView(R.id.content_teacher_item_iv);
        // centerCrop fills the round view, and dontAnimate puts the image in place without a
        // transition.
        Glide.with(mContext).load(teacher.getAvatar())
                .centerCrop()
                .dontAnimate()
                .into(avator);
        LinearLayout myFavorItem = (LinearLayout)holder.getView(R.id.content_myfavor_item);
        myFavorItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                Intent intent = new Intent(mContext, TeacherActivity.class);
                Bundle bundle = new Bundle();
                // The teacher id is sent as a string under "teacherId", alongside the position.
                bundle.putString("teacherId", String.valueOf(teacher.getId()));
                // The position is read when the item is tapped, not at bind time, so it reflects
                // where the row currently sits in the list.
                bundle.putInt("position",holder.getLayoutPosition());
                intent.putExtras(bundle);
                mContext.startActivity(intent);
                NBSEventTraceEngine.onClickEventExit();
            }
        });

    }
}
