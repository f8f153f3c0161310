/*
 * Assigns a recycler view and a swipe-refresh layout, found by the ids recyclerView and
 * refreshLayout, to a UserNewCourseController and clears them on unbind.
 */
package com.dallario.show.muse.controller;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dallario.show.muse.R;

public class UserNewCourseController_ViewBinding implements Unbinder {
    private UserNewCourseController userNewCourseController;

    /**
     * These are the same two ids that ContentNewCourseController binds, without its progress bar;
     * a missing id or wrong class throws here.
     */
    public UserNewCourseController_ViewBinding(UserNewCourseController userNewCourseController, View view) {
        this.userNewCourseController = userNewCourseController;
        userNewCourseController.recyclerView = Utils.findRequiredViewAsType(view, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
        userNewCourseController.refreshLayout = Utils.findRequiredViewAsType(view, R.id.refreshLayout, "field 'refreshLayout'", SwipeRefreshLayout.class);
    }

    @Override
    public void unbind() {
        UserNewCourseController userNewCourseController = this.userNewCourseController;
        if (userNewCourseController == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Once nulled, the reference makes any further unbind throw.
        this.userNewCourseController = null;
        userNewCourseController.recyclerView = null;
        userNewCourseController.refreshLayout = null;
    }
}
