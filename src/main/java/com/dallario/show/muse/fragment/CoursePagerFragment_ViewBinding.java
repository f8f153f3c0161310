/*
 * ButterKnife binding for CoursePagerFragment: the constructor looks up the RecyclerView in the
 * inflated layout and stores it in the fragment, and unbind clears that field.
 */
package com.dallario.show.muse.fragment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dallario.show.muse.R;

public class CoursePagerFragment_ViewBinding implements Unbinder {
    private CoursePagerFragment target;

    public CoursePagerFragment_ViewBinding(CoursePagerFragment target, View source) {
        this.target = target;

        // Fails if the layout has no course_pager_recyclerview view, so only the list layout may
        // be bound.
        target.mCoursePagerRecyclerview = Utils.findRequiredViewAsType(source, R.id.course_pager_recyclerview, "field 'mCoursePagerRecyclerview'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        CoursePagerFragment target = this.target;
        // A second unbind throws, because the first call nulls target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mCoursePagerRecyclerview = null;
    }
}
