/*
 * Builds a screen part's View at construction. The constructor stores the context, then calls the
 * subclass's createView and keeps its result for getView. initView is a hook that the owner calls
 * afterwards.
 */
package com.dallario.show.muse.controller;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import org.piwik.sdk.PiwikApplication;
import org.piwik.sdk.Tracker;

public abstract class BaseController {

    protected View view;

    protected Context context;

    public BaseController(Context context) {
        this.context = context;
        // createView runs before the subclass's field initializers, so any field set in createView
        // must not have an initializer of its own or that initializer will overwrite it.
        view = createView(context);
    }

    protected BaseController() {
    }

    public Tracker getTracker() {
        // Throws ClassCastException unless context is an Activity whose Application is a
        // PiwikApplication.
        PiwikApplication application = (PiwikApplication) ((Activity) context).getApplication();
        return application.getTracker();
    }

    public abstract View createView(Context context);

    public View getView() {
        return view;
    }

    public void initView() {
    }

    protected void showToast(CharSequence msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

}
