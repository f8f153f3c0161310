/*
 * Binds the same two ids as the by-new variant, a recycler under content_teacher_recycler and
 * refreshLayout, into a ContentTeacherByWatchController, and clears them on unbind.
 */
package com.dallario.show.muse.controller;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dallario.show.muse.R;

public class ContentTeacherByWatchController_ViewBinding implements Unbinder {
    private ContentTeacherByWatchController contentTeacherByWatchController;

    /**
     * Both lookups must succeed or construction throws; if the second one fails, the recycler
     * field has already been assigned.
     */
    public ContentTeacherByWatchController_ViewBinding(ContentTeacherByWatchController contentTeacherByWatchController, View view) {
        this.contentTeacherByWatchController = contentTeacherByWatchController;
        contentTeacherByWatchController.recyclerView = Utils.findRequiredViewAsType(view, R.id.content_teacher_recycler, "field 'recyclerView'", RecyclerView.class);
        contentTeacherByWatchController.refreshLayout = Utils.findRequiredViewAsType(view, R.id.refreshLayout, "field 'refreshLayout'", SwipeRefreshLayout.class);
    }

    /**
     * Unbind works once: it nulls the stored controller and then both view fields, and a repeat
     * call throws IllegalStateException.
     */
    @Override
    public void unbind() {
        ContentTeacherByWatchController contentTeacherByWatchController = this.contentTeacherByWatchController;
        if (contentTeacherByWatchController == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.contentTeacherByWatchController = null;
        contentTeacherByWatchController.recyclerView = null;
        contentTeacherByWatchController.refreshLayout = null;
    }
}
