/*
 * Binds a recycler view and a swipe-refresh layout from a root view into a
 * ContentTeacherByNewController's fields and releases them on unbind.
 */
package com.dallario.show.muse.controller;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dallario.show.muse.R;

public class ContentTeacherByNewController_ViewBinding implements Unbinder {
    private ContentTeacherByNewController contentTeacherByNewController;

    /**
     * The recycler is found under content_teacher_recycler, not the recyclerView id, so the layout
     * passed in must contain that id or the lookup throws.
     */
    public ContentTeacherByNewController_ViewBinding(ContentTeacherByNewController contentTeacherByNewController, View view) {
        this.contentTeacherByNewController = contentTeacherByNewController;
        contentTeacherByNewController.recyclerView = Utils.findRequiredViewAsType(view, R.id.content_teacher_recycler, "field 'recyclerView'", RecyclerView.class);
        contentTeacherByNewController.refreshLayout = Utils.findRequiredViewAsType(view, R.id.refreshLayout, "field 'refreshLayout'", SwipeRefreshLayout.class);
    }

    @Override
    public void unbind() {
        ContentTeacherByNewController contentTeacherByNewController = this.contentTeacherByNewController;
        if (contentTeacherByNewController == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // With the reference nulled, a second unbind fails at the null check rather than clearing
        // twice.
        this.contentTeacherByNewController = null;
        contentTeacherByNewController.recyclerView = null;
        contentTeacherByNewController.refreshLayout = null;
    }
}
