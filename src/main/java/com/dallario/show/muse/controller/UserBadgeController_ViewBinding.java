/*
 * Binds a GridView under badge_gridview and a progress bar under user_badge_pb into a
 * UserBadgeController, and clears both on unbind; binding precedes use, and unbind may run once.
 */
package com.dallario.show.muse.controller;

import android.view.View;
import android.widget.GridView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dallario.show.muse.R;

public class UserBadgeController_ViewBinding implements Unbinder {
    private UserBadgeController userBadgeController;

    /**
     * Either lookup throws when its id is absent from view or the view's class differs.
     */
    public UserBadgeController_ViewBinding(UserBadgeController userBadgeController, View view) {
        this.userBadgeController = userBadgeController;
        userBadgeController.gridview = Utils.findRequiredViewAsType(view, R.id.badge_gridview, "field 'gridview'", GridView.class);
        userBadgeController.mUserBadgePb = Utils.findRequiredViewAsType(view, R.id.user_badge_pb, "field 'mUserBadgePb'", ProgressBar.class);
    }

    @Override
    public void unbind() {
        UserBadgeController userBadgeController = this.userBadgeController;
        if (userBadgeController == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Dropping the reference first turns a repeated unbind into an exception.
        this.userBadgeController = null;
        userBadgeController.gridview = null;
        userBadgeController.mUserBadgePb = null;
    }
}
