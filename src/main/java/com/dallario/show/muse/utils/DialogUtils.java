/*
 * Static helpers that show progress dialogs, toasts and alert dialogs for an activity. Each show
 * call skips activities that are finishing and builds its UI inside runOnUiThread, so it can be
 * called from any thread. Progress dialogs share one static instance tied to its owner activity.
 * Showing again for the same activity updates the text, showing for another activity dismisses the
 * old dialog first, and hideProgressDialog clears it. showInputDialog stores its text field
 * statically so that getInputValue can read it once the user presses a button.
 */
package com.dallario.show.muse.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Toast;

public final class DialogUtils {
    /**
     * One progress dialog is shared across all callers. It keeps the activity it was built with
     * until it is hidden or a call for another activity replaces it.
     */
    private static ProgressDialog mProgressDialog;

    public static void showProgressDialog(final Activity activity, final String title, final String message, final DialogInterface.OnCancelListener listener) {
        // A finishing activity can no longer host a window, so the call is dropped without notice.
        if (activity.isFinishing() == false) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // While a dialog exists for this activity, later calls change only its title
                    // and message. The cancelable flag and listener from the first call remain.
                    if (mProgressDialog != null && mProgressDialog.getOwnerActivity() != activity) {
                        try {
                            mProgressDialog.dismiss();
                        } catch (IllegalArgumentException e) {
                            // The old activity's window is already gone.
                        }
                        mProgressDialog = null;
                    }
                    if (mProgressDialog == null) {
                        mProgressDialog = new ProgressDialog(activity);
                        // Recording the owner lets the check above tell a dialog for this activity
                        // from one left over from another.
                        mProgressDialog.setOwnerActivity(activity);
                        mProgressDialog.setIndeterminate(true);
                        // Back presses and outside taps can cancel the dialog only when a listener
                        // will hear about it.
                        mProgressDialog.setCancelable(listener == null ? false : true);
                        mProgressDialog.setOnCancelListener(listener);
                        mProgressDialog.show();
                    }

                    // Set after show on every call, so a repeat call for the same activity just
                    // relabels the visible dialog.
                    mProgressDialog.setTitle(title);
                    mProgressDialog.setMessage(message);
                }
            });
        }
    }

    /**
     * Resolves the string ids on the calling thread, then delegates.
     */
    public static void showProgressDialog(final Activity activity, final int title, final int message, final DialogInterface.OnCancelListener listener) {
        Resources res = activity.getResources();
        showProgressDialog(activity, res.getString(title), res.getString(message), listener);
    }

    public static void showProgressDialog(final Activity activity, final DialogInterface.OnCancelListener listener) {
        // Empty title and message give an unlabeled spinner until a later call supplies text.
        showProgressDialog(activity, "", "", listener);
    }

    /**
     * On the UI thread this runs at once. From other threads it is posted to the UI thread, so it
     * runs after any show already queued there.
     */
    public static void hideProgressDialog() {
        Runnable hide = new Runnable() {
            @Override
            public void run() {
                if (mProgressDialog != null) {
                    // Nulling after dismiss makes the next show build a fresh dialog with that
                    // call's cancel settings.
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            hide.run();
        } else {
            new Handler(Looper.getMainLooper()).post(hide);
        }
    }

    public static void showToastMessage(final Activity activity, final String toastMessage, final int duration, final int gravity) {
        if (activity.isFinishing() == false) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast toast = Toast.makeText(activity, toastMessage, duration);
                    // Zero offsets place the toast exactly at the requested gravity.
                    toast.setGravity(gravity, 0, 0);
                    toast.show();
                }
            });
        }
    }

    public static void showToastMessage(final Activity activity, final int toastMessage, final int duration, final int gravity) {
        Resources res = activity.getResources();
        showToastMessage(activity, res.getString(toastMessage), duration, gravity);
    }

    public static void showConfirmDialog(final Activity activity, final String title, final String message, final String confirm, final DialogInterface.OnClickListener listener) {
        if (activity.isFinishing() == false) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
                    dialogBuilder.setTitle(title);
                    dialogBuilder.setMessage(message);
                    dialogBuilder.setPositiveButton(confirm, listener);
                    // Not cancelable, so the dialog closes only through its single button, which
                    // reaches listener with DialogInterface.BUTTON_POSITIVE.
                    dialogBuilder.setCancelable(false);

                    AlertDialog dialog = dialogBuilder.create();
                    dialog.show();
                }
            });
        }
    }

    public static void showConfirmDialog(final Activity activity, final int title, final int message, final int confirm, final DialogInterface.OnClickListener listener) {
        Resources res = activity.getResources();
        showConfirmDialog(activity, res.getString(title), res.getString(message), res.getString(confirm), listener);
    }

    public static void showConfirmDialogWithBackground(final Activity activity, final String message) {
        // Starts a separate activity. Unlike the other show calls, it does no finishing check and
        // does not switch to the UI thread.
        Intent i = new Intent(activity, DialogWithBackground.class);
        i.putExtra(DialogWithBackground.KEY_MAIN_TEXT, message);
        activity.startActivity(i);
    }
    
    public static void showDialog(final Activity activity, final String title, final String message, final String posString, final String negString, final DialogInterface.OnClickListener listener) {
        if (activity.isFinishing() == false) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
                    dialogBuilder.setTitle(title);
                    dialogBuilder.setMessage(message);
                    dialogBuilder.setPositiveButton(posString, listener);
                    // Both buttons share listener; its which argument, BUTTON_POSITIVE or
                    // BUTTON_NEGATIVE, tells them apart.
                    dialogBuilder.setNegativeButton(negString, listener);
                    dialogBuilder.setCancelable(false);
                    
                    AlertDialog dialog = dialogBuilder.create();
                    dialog.show();
                }
            });
        }
    }
    
    public static void showDialog(final Activity activity, final int titleResId, final int messageResId, final int posStringResId, final int negStringResId, final DialogInterface.OnClickListener listener) {
        Resources res = activity.getResources();
        showDialog(activity, res.getString(titleResId), res.getString(messageResId), res.getString(posStringResId), res.getString(negStringResId), listener);
    }
    /**
     * Holds the text field of the most recent showInputDialog; each call replaces it.
     */
    public static EditText input;
    public static void showInputDialog(final Activity activity, final String title, final String message, final String posString, final String negString, final DialogInterface.OnClickListener listener) {
        if (activity.isFinishing() == false) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
                    // Assigned inside the posted runnable, so after a call from another thread the
                    // field is not yet set until that runnable has run.
                    input = new EditText(activity);
                    input.setHint(message);
                    dialogBuilder.setTitle(title);
                    dialogBuilder.setView(input);
                    dialogBuilder.setPositiveButton(posString, listener);
                    dialogBuilder.setNegativeButton(negString, listener);
                    dialogBuilder.setCancelable(false);
                    
                    AlertDialog dialog = dialogBuilder.create();
                    dialog.show();
                }
            });
        }
    }
    /**
     * Reads the text of the latest input dialog, so call it from that dialog's button listener.
     * Before any input dialog has been built, input is null and this throws.
     */
    public static String getInputValue(){
        return input.getText().toString();
    }
}
