/*
 * Feeds a ViewPager one page per lesson group, each a CoursePagerFragment built from that group's
 * lessons and titled with the group title. Every override indexes the stored list by page
 * position, and each lesson's lock flag is logged at construction and again when its page is
 * built.
 */
package com.dallario.show.muse.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.apkfuns.logutils.LogUtils;
import com.dallario.show.muse.activity.CoursePagerActivity;
import com.dallario.show.muse.bean.CoursePagerBean;
import com.dallario.show.muse.fragment.CoursePagerFragment;

import java.util.List;

public class CoursePagerViewpagerAdapter extends FragmentPagerAdapter {

    private List<CoursePagerBean.LessonGroupsBean> lessonGroups;
    private CoursePagerActivity activity;

    /**
     * lessonGroups and each group's lessons must be non-null here, since the loops call size() on
     * them.
     */
    public CoursePagerViewpagerAdapter(FragmentManager fm, CoursePagerActivity activity, List<CoursePagerBean.LessonGroupsBean> lessonGroups) {
        super(fm);
        this.activity=activity;
        this.lessonGroups = lessonGroups;
        for (int i = 0; i < lessonGroups.size(); i++) {

            for (int j = 0; j < (lessonGroups.get(i).getLessons()).size(); j++) {


                LogUtils.a("CoursePagerViewpagerAdapter", String.valueOf(lessonGroups.get(i).getLessons().get(j).isIsLockedToUser()));


            }
        }
    }

    /**
     * FragmentPagerAdapter calls this only when no fragment is already attached under this
     * position's item id.
     */
    @Override
    public Fragment getItem(int position) {
        List<CoursePagerBean.LessonGroupsBean.LessonsBean> lessons = lessonGroups.get(position).getLessons();

        for (int i = 0; i < lessons.size(); i++) {
            LogUtils.a("CoursePagerViewpagerAdapter", " lessons : " + lessons.get(i).isIsLockedToUser() +"");
        }
        return CoursePagerFragment.newInstance(lessons);
    }

    @Override
    public int getCount() {
        return lessonGroups != null ? lessonGroups.size() : 0;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return lessonGroups.get(position).getTitle();
    }



    /**
     * FragmentPagerAdapter tags fragments with this id, so groups with equal hash codes would
     * share one fragment.
     */
    @Override
    public long getItemId(int position) {
        return lessonGroups.get(position).hashCode();
    }


}
