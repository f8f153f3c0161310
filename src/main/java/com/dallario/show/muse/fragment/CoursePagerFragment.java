/*
 * Shows one page of lessons as a vertical list and opens a lesson's details or its teacher's page
 * when an item is tapped. newInstance packs the lessons into the fragment arguments, and onCreate
 * reads them back. onCreateView then picks the empty layout or the list layout, and
 * onActivityCreated wires the adapter and the click routing. The same null-or-empty test runs in
 * both onCreateView and onActivityCreated, so the RecyclerView field is never touched when it was
 * not bound.
 */
package com.dallario.show.muse.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.dallario.show.muse.R;
import com.dallario.show.muse.activity.DetailsActivity;
import com.dallario.show.muse.activity.TeacherActivity;
import com.dallario.show.muse.adapter.CoursePagerRecyclerViewAdapter;
import com.dallario.show.muse.bean.CoursePagerBean;
import com.dallario.show.muse.utils.ClickUtils;

import java.util.ArrayList;
import java.util.List;

public class CoursePagerFragment extends Fragment {

    private Unbinder unbinder;
    @BindView(R.id.course_pager_recyclerview)
    RecyclerView mCoursePagerRecyclerview;
    private List<CoursePagerBean.LessonGroupsBean.LessonsBean> lessons;

    /**
     * Copies the list into an ArrayList because the Bundle stores only that list type, and each
     * lesson must be Parcelable. Arguments are kept when the system re-creates the fragment.
     */
    public static Fragment newInstance(List<CoursePagerBean.LessonGroupsBean.LessonsBean> lessons) {
        CoursePagerFragment fragment = new CoursePagerFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("lessons", new ArrayList<>(lessons));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the fragment was built through newInstance; without setArguments, getArguments
        // returns null here.
        lessons = getArguments().getParcelableArrayList("lessons");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no lessons ButterKnife is not bound, so unbinder and mCoursePagerRecyclerview stay
        // null; onDestroyView checks for that.
        if (lessons == null || lessons.size() == 0) {
            View viewNo = inflater.inflate(R.layout.fragment_recyclerview_no, container, false);
            return viewNo;
        }
        View view = inflater.inflate(R.layout.fragment_recyclerview, container, false);

        unbinder = ButterKnife.bind(this,view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (lessons == null || lessons.size() == 0) {
            return;
        }
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());

        // 1 is LinearLayoutManager.VERTICAL.
        manager.setOrientation(1);
        mCoursePagerRecyclerview.setLayoutManager(manager);
        final CoursePagerRecyclerViewAdapter adapter = new CoursePagerRecyclerViewAdapter(getActivity(), lessons);
        mCoursePagerRecyclerview.setAdapter(adapter);
        adapter.setOnItemClickListener(new CoursePagerRecyclerViewAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int pos,int type) {
                // Drops the tap when ClickUtils reports a rapid repeat, so a double tap does not
                // open two screens.
                if(ClickUtils.isFastDoubleClick()){
                    return;
                }
                Intent intent ;
                Bundle bundle;
                // Type 1 sends the lesson id as a string, for example id 42 becomes "42" under
                // detailsId. Type 2 sends the lesson's teacher id under teacherId. Any other type
                // opens nothing.
                switch (type){
                    case 1:
                        intent = new Intent(getActivity(), DetailsActivity.class);
                        bundle = new Bundle();
                        bundle.putString("detailsId", String.valueOf(lessons.get(pos).getId()));
                        break;
                    case 2:
                        intent = new Intent(getActivity(), TeacherActivity.class);
                        bundle = new Bundle();
                        bundle.putString("teacherId", String.valueOf(lessons.get(pos).getTeacher().getId()));
                        break;
                    default:
                        return;

                }
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // views are only bound when there are lessons to show
        if (unbinder != null) {
            unbinder.unbind();
        }
    }
}
