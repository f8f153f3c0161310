/*
 * Binds a RecyclerView under user_record_recyclerview and a TextView under user_record_tv into a
 * UserRecordController, and nulls both on unbind.
 */
package com.dallario.show.muse.controller;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dallario.show.muse.R;

public class UserRecordController_ViewBinding implements Unbinder {
    private UserRecordController userRecordController;

    /**
     * Both lookups throw on a missing id or a wrong class; if the second fails, the recycler field
     * is already set.
     */
    public UserRecordController_ViewBinding(UserRecordController userRecordController, View view) {
        this.userRecordController = userRecordController;
        userRecordController.mUserRecordRecyclerview = Utils.findRequiredViewAsType(view, R.id.user_record_recyclerview, "field 'mUserRecordRecyclerview'", RecyclerView.class);
        userRecordController.mUserRecordTv = Utils.findRequiredViewAsType(view, R.id.user_record_tv, "field 'mUserRecordTv'", TextView.class);
    }

    @Override
    public void unbind() {
        // The local copy keeps the controller reachable after this.userRecordController is
        // cleared. A null here means unbind already ran, and that case throws.
        UserRecordController userRecordController = this.userRecordController;
        if (userRecordController == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.userRecordController = null;
        userRecordController.mUserRecordRecyclerview = null;
        userRecordController.mUserRecordTv = null;
    }
}
