/*
 * Binds search-result teachers into rows showing a name and a round avatar, and a tap opens
 * TeacherActivity with the teacher id as a string. The last row in the list has its divider
 * background removed. The original background is cached in the divider's tag the first time a view
 * is bound, so recycled rows can get it back.
 */
package com.dallario.show.muse.adapter;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dallario.show.muse.R;
import com.dallario.show.muse.activity.TeacherActivity;
import com.dallario.show.muse.bean.SearchTeacherBean;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class SearchTeacherAdapter extends BaseQuickAdapter {
    private List<SearchTeacherBean.TeachersBean> teachers;

    public SearchTeacherAdapter(List<SearchTeacherBean.TeachersBean> data) {
        super(R.layout.search_teacher_recyclerview, data);
        this.teachers = data;
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        convertTeacher(helper, (SearchTeacherBean.TeachersBean) item);
    }

    protected void convertTeacher(BaseViewHolder helper, final SearchTeacherBean.TeachersBean teachers) {
        helper.setText(R.id.serach_teacher_name, teachers.getName());
        helper.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                Intent teacherIntent = new Intent(mContext, TeacherActivity.class);
                teacherIntent.putExtra("teacherId", String.valueOf(teachers.getId()));
                mContext.startActivity(teacherIntent);
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        CircleImageView avatar = helper.getView(R.id.serach_teacher_avatar);
        View divider = helper.getView(R.id.divider);
        // The background is cached once per view, before any clearing. A view first bound as the
        // last row therefore still caches its real background, not null.
        if (divider.getTag(R.id.divider) == null) {
            divider.setTag(R.id.divider, divider.getBackground());
        }

        
            Glide.with(mContext).load(teachers.getAvatar()).centerCrop().dontAnimate().into(avatar);
        
        // The divider background is cleared when helper.getLayoutPosition() equals the last index
        // of the list; other rows get back the background the view was first bound with.
        if (this.teachers != null && helper.getLayoutPosition() == this.teachers.size() - 1) {
            // With 5 teachers, only layout position 4 loses its divider. Once that view is
            // recycled to another row, it gets the cached background back.
            divider.setBackground(null);
        } else {
            divider.setBackground((Drawable) divider.getTag(R.id.divider));
        }
    }

    /**
     * Empties the list passed to the constructor in place. No notify call is made here.
     */
    public void clearTeachers() {
        if (teachers != null && !teachers.isEmpty()) {
            teachers.clear();
        }
    }
}
