/*
 * Looks up three views by id inside an inflated root view and writes them into the fields of a
 * ContentNewCourseController, then nulls them again on unbind so the controller stops holding
 * them. Binding must happen before the controller uses those fields.
 */
package com.dallario.show.muse.controller;

import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dallario.show.muse.R;

public class ContentNewCourseController_ViewBinding implements Unbinder {
    private ContentNewCourseController contentNewCourseController;

    /**
     * Each lookup throws if the id is missing under view or the view found has another class; the
     * quoted field name only labels that error.
     */
    public ContentNewCourseController_ViewBinding(ContentNewCourseController contentNewCourseController, View view) {
        this.contentNewCourseController = contentNewCourseController;
        contentNewCourseController.mContentNewCoursePb = Utils.findRequiredViewAsType(view, R.id.content_newcourse_pb, "field 'mContentNewCoursePb'", ProgressBar.class);
        contentNewCourseController.recyclerView = Utils.findRequiredViewAsType(view, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
        contentNewCourseController.refreshLayout = Utils.findRequiredViewAsType(view, R.id.refreshLayout, "field 'refreshLayout'", SwipeRefreshLayout.class);
    }

    @Override
    public void unbind() {
        ContentNewCourseController contentNewCourseController = this.contentNewCourseController;
        if (contentNewCourseController == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing this reference first makes any later unbind call throw.
        this.contentNewCourseController = null;
        contentNewCourseController.mContentNewCoursePb = null;
        contentNewCourseController.recyclerView = null;
        contentNewCourseController.refreshLayout = null;
    }
}
