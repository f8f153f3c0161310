/*
 * Dialog that shows a loading animation and an optional message. createDialog applies the dialog
 * theme, inflates the progress layout and centres the window.
 */
package com.dallario.show.muse.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallario.show.muse.R;

public class CustomProgressDialog extends Dialog {

    public CustomProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    public static CustomProgressDialog createDialog(Context context) {
        CustomProgressDialog dialog = new CustomProgressDialog(context, R.style.CustomProgressDialog);
        dialog.setContentView(R.layout.custom_progress_dialog);
        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        return dialog;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // The frame animation starts only once the window gains focus. The loading image's
        // background must be an AnimationDrawable, or the cast throws.
        if (hasFocus) {
            ImageView loadingImageView = (ImageView) findViewById(R.id.loadingImageView);
            ((AnimationDrawable) loadingImageView.getBackground()).start();
        }

    }

    /**
     * Returns this so calls can be chained. The lookup needs the layout set by createDialog, and
     * if the text view is missing the message is simply not set.
     */
    public CustomProgressDialog setMessage(String messgae) {
        TextView msgTextView = (TextView) findViewById(R.id.id_tv_loadingmsg);
        if (msgTextView != null)
            msgTextView.setText(messgae);
        return this;
    }
}
