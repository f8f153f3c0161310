/*
 * Binds CoursePagerActivity's views from its layout and later clears them. The constructor finds
 * each view by id in the root view, casts it to the field's type and assigns it. A missing or
 * wrongly typed view fails with an error naming the field. unbind nulls the same fields once, and
 * the activity calls it from onDestroy.
 */
package com.dallario.show.muse.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dallario.show.muse.R;

public class CoursePagerActivity_ViewBinding implements Unbinder {
    /**
     * Null after unbind; a second unbind then throws.
     */
    private CoursePagerActivity target;

    /**
     * Every view here is required, including refreshLayout, which the activity uses immediately
     * after binding.
     */
    public CoursePagerActivity_ViewBinding(CoursePagerActivity target, View source) {
        this.target = target;
        target.mCoursePagerIvBack = Utils.findRequiredViewAsType(source, R.id.course_pager_iv_back, "field 'mCoursePagerIvBack'", TextView.class);
        target.mCoursePagerTvTitle = Utils.findRequiredViewAsType(source, R.id.course_pager_tv_title, "field 'mCoursePagerTvTitle'", TextView.class);
        target.mCoursePagerIvRight = Utils.findRequiredViewAsType(source, R.id.course_pager_iv_right, "field 'mCoursePagerIvRight'", TextView.class);
        target.mCoursePagerRecycleView = Utils.findRequiredViewAsType(source, R.id.course_pager_recyclerview, "field 'mCoursePagerRecycleView'", RecyclerView.class);
        target.buyLayout = Utils.findRequiredViewAsType(source, R.id.buy_layout, "field 'buyLayout'", LinearLayout.class);
        target.priceTv = Utils.findRequiredViewAsType(source, R.id.price_tv, "field 'priceTv'", TextView.class);
        target.buyTv = Utils.findRequiredViewAsType(source, R.id.buy_tv, "field 'buyTv'", TextView.class);
        target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", SwipeRefreshLayout.class);
    }

    @Override
    public void unbind() {
        // Copied to a local so the fields can be cleared after the shared reference is nulled.
        CoursePagerActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Nulled first, so a repeated call hits the check above and throws.
        this.target = null;
        target.mCoursePagerIvBack = null;
        target.mCoursePagerTvTitle = null;
        target.mCoursePagerIvRight = null;
        target.mCoursePagerRecycleView = null;
        target.buyLayout = null;
        target.priceTv = null;
        target.buyTv = null;
        target.refreshLayout = null;
    }
}
