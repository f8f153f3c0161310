package com.dallario.show.muse.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallario.show.muse.R;

public class CustomProgressDialog extends Dialog {

    /**
     * Shared by all instances. Each createDialog call replaces it, and setMessage and
     * onWindowFocusChanged act on it.
     */
    private static CustomProgressDialog instance = null;

    public CustomProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    public static CustomProgressDialog createDialog(Context context) {
        instance = new CustomProgressDialog(context, R.style.CustomProgressDialog);
        instance.setContentView(R.layout.custom_progress_dialog);
        // 17 is Gravity.CENTER.
        instance.getWindow().getAttributes().gravity = 17;
        return instance;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // The frame animation starts once the window gains focus.
        if (instance != null) {
            ImageView loadingImageView = (ImageView) instance.findViewById(R.id.loadingImageView);
            ((AnimationDrawable) loadingImageView.getBackground()).start();
        }

    }

    public CustomProgressDialog setMessage(String messgae) {
        TextView msgTextView = (TextView) instance.findViewById(R.id.id_tv_loadingmsg);
        if (msgTextView != null)
            msgTextView.setText(messgae);
        return instance;
    }
}
