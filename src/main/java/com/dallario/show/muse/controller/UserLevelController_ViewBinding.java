/*
 * Collects a LevelProgressOne bar, title and content text views, a WebView and a loading progress
 * bar from a root view into a UserLevelController, and nulls all five on unbind. Unbinding drops
 * only these field references and does not act on the views themselves.
 */
package com.dallario.show.muse.controller;

import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dallario.show.muse.R;
import com.dallario.show.muse.view.LevelProgressOne;

public class UserLevelController_ViewBinding implements Unbinder {
    private UserLevelController userLevelController;

    /**
     * The loading bar is looked up by the progressBar id. Each lookup throws if its id is missing
     * or the view's class does not match.
     */
    public UserLevelController_ViewBinding(UserLevelController userLevelController, View view) {
        this.userLevelController = userLevelController;
        userLevelController.levelBar = Utils.findRequiredViewAsType(view, R.id.level_bar, "field 'levelBar'", LevelProgressOne.class);
        userLevelController.levelTitle = Utils.findRequiredViewAsType(view, R.id.level_title, "field 'levelTitle'", TextView.class);
        userLevelController.levelContent = Utils.findRequiredViewAsType(view, R.id.level_content, "field 'levelContent'", TextView.class);
        userLevelController.levelWeb = Utils.findRequiredViewAsType(view, R.id.level_web, "field 'levelWeb'", WebView.class);
        userLevelController.loadingProgress = Utils.findRequiredViewAsType(view, R.id.progressBar, "field 'loadingProgress'", ProgressBar.class);
    }

    @Override
    public void unbind() {
        UserLevelController userLevelController = this.userLevelController;
        if (userLevelController == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing the stored controller first makes a second unbind throw.
        this.userLevelController = null;
        userLevelController.levelBar = null;
        userLevelController.levelTitle = null;
        userLevelController.levelContent = null;
        userLevelController.levelWeb = null;
        userLevelController.loadingProgress = null;
    }
}
