/*
 * Supplies one ContentTeacherFragment page per teacher and builds matching tab views showing the
 * teacher's name, avatar and a favor icon. Each page's fragment gets a callback that passes its
 * favor change, with that page's position, to the listener given to setFavorLitener. That listener
 * is called without a null check, so it has to be set before any fragment reports a change. Pages
 * are identified by their teacher object's hashCode.
 */
package com.dallario.show.muse.adapter;

import android.content.Context;
import android.graphics.Color;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.apkfuns.logutils.LogUtils;
import com.bumptech.glide.Glide;
import com.dallario.show.muse.R;
import com.dallario.show.muse.bean.TeacherBean;
import com.dallario.show.muse.fragment.ContentTeacherFragment;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class ContentTeacherViewpagerAdapter extends FragmentPagerAdapter {
    private List<TeacherBean.TeachersBean> teachers;
    private Context context;

    private onPagerFavorLitener favorLitener;


    public ContentTeacherViewpagerAdapter(FragmentManager fm, Context context, List<TeacherBean.TeachersBean> teachers) {
        super(fm);
        this.context = context;
        this.teachers = teachers;
    }

    @Override
    public Fragment getItem(final int position) {
        // The anonymous callback captures position, so page 3 always reports index 3, whichever
        // order fragments are created or restored in.
        Fragment fragment = ContentTeacherFragment.newInstance(teachers.get(position), position);
        ((ContentTeacherFragment) fragment).setOnFrgFavorLitener(new ContentTeacherFragment.onFrgFavorLitener() {
            @Override
            public void onFrgFavorChanged(boolean s) {
                LogUtils.b("isfavor", "pager" + String.valueOf(s));
                // favorLitener is dereferenced directly and must already be set.
                favorLitener.onFavorChanged(position, s);
            }
        });
        return fragment;
    }

    public void setFavorLitener(onPagerFavorLitener favorLitener) {
        this.favorLitener = favorLitener;
    }

    @Override
    public int getCount() {
        // A null list yields zero pages, but getItem, createTabView and getItemId index the list
        // directly and need it non-null.
        return teachers != null ? teachers.size() : 0;
    }

    public View createTabView(int position, boolean isfavor) {
        // Inflated with no parent, so layout params on the layout's root are not applied; the
        // caller attaches the view.
        View tabView = LayoutInflater.from(context).inflate(R.layout.controller_contentteacher_tab_item, null);
        TextView teacherName = (TextView) tabView.findViewById(R.id.content_teacher_item_tv);
        teacherName.setText(teachers.get(position).getName());
        teacherName.setTextColor(Color.parseColor("#211f1d"));
        CircleImageView teacherAvatar = (CircleImageView) tabView.findViewById(R.id.content_teacher_item_iv);
        ImageView teacherFavor = (ImageView) tabView.findViewById(R.id.content_teacher_title_favor);
        Glide.with(context).load(teachers.get(position).getAvatar()).centerCrop().dontAnimate().into(teacherAvatar);
        // The caller supplies the favor state, so the icon can be rebuilt after each
        // onFavorChanged.
        if (isfavor) {
            teacherFavor.setImageResource(R.drawable.teacher_isfavor);
        } else {
            teacherFavor.setImageResource(R.drawable.teacher_unfavor);
        }
        return tabView;
    }

    @Override
    public long getItemId(int position) {
        // FragmentPagerAdapter tags and reuses fragments by this id, so two teachers with equal
        // hashCodes would share one fragment.
        return teachers.get(position).hashCode();
    }

    public interface onPagerFavorLitener {
        void onFavorChanged(int position, boolean isfavor);
    }
}
