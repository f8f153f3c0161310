/*
 * Static factories that build dialogs from layouts, fill in their text and images, and wire their
 * click handlers. Most return the dialog unshown for the caller to show; showLoginDialog,
 * showAlert and showImageDialog show theirs at once. Where a caller's listener is passed in, that
 * single listener is attached to several views, so it must tell them apart by view and dismiss the
 * dialog itself. The dialogs that close themselves do it from their own anonymous handlers. The
 * three badge overloads differ only in the bean type they read and in whether a touch outside
 * cancels.
 */
package com.dallario.show.muse.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dallario.show.muse.R;
import com.dallario.show.muse.activity.LoginActivity;
import com.dallario.show.muse.bean.SyncBean;
import com.dallario.show.muse.bean.TeacherDetailsBean;
import com.dallario.show.muse.bean.UserBadgeBean;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * Dialog创建类,使用时，对此Dialog中的控件添加事件即可。
 * <p/>
 * 如果是等待对话框，中间会有加载动画，需自己控制消失。
 * <p/>
 * 徽章悬浮在界面中间，内容和底部按钮会显示。通过图片路径获取图片。
 */

public class DialogCreator {

    // 徽章弹窗
    // 包括 徽章描述，进度条，button点击事件 及图片
    public static Dialog createSyncBadgeDialog(Context context, UserBadgeBean.BadgesBean badge,
                                               View.OnClickListener clickListener) {
        // The badge layout must contain every id looked up here, because the results are used
        // without null checks.
        final Dialog dialog = new Dialog(context, R.style.default_dialog_style);
        dialog.setContentView(R.layout.dialog_badge);

        TextView textview = (TextView) dialog.findViewById(R.id.badge_dialog_tv);
        CirclePercentView myView = (CirclePercentView) dialog.findViewById(R.id.dialog_circleView);
        Button button = (Button) dialog.findViewById(R.id.dialog_badge_bt);
        CircleImageView close = (CircleImageView) dialog.findViewById(R.id.dialog_close);


        String ProgressDescription = badge.getProgressDescription();

        // Progress goes to setPercent, which throws for values above 100 before the dialog is
        // returned; exactly 100 also swaps the button background.
        int Progress = badge.getProgress();

        String ProgressButton = badge.getProgressPopupBtnTitle();

        // 按钮内容
        button.setText(ProgressButton);

        // 设置进度条
        myView.setPercent(Progress);

        // 进度完成时更换按钮背景
        if (Progress == 100) {
            Drawable drawable = context.getResources().getDrawable(R.drawable.dialog_badge_finish_btn_bg);
            button.setBackgroundDrawable(drawable);
        }

        //内容
        textview.setText(ProgressDescription);
        // Close and the main button share the caller's listener, and neither of them dismisses the
        // dialog here.
        close.setOnClickListener(clickListener);
        button.setOnClickListener(clickListener);

        // 设置图片（通过图片路径获取图片）
        Glide.with(dialog.getContext()).load(badge.getImg()).into(myView);

        // Glide delivers the image into the CirclePercentView after setPercent, and the view's
        // image setters rebuild its circular shader when the image arrives.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        return dialog;
    }

    public static Dialog createSyncBadgeDialog(Context context, TeacherDetailsBean.BadgesBean badge,
                                               View.OnClickListener clickListener) {
        // Same steps as the UserBadgeBean overload, reading the badge from the teacher details
        // instead.
        final Dialog dialog = new Dialog(context, R.style.default_dialog_style);
        dialog.setContentView(R.layout.dialog_badge);

        TextView textview = (TextView) dialog.findViewById(R.id.badge_dialog_tv);
        CirclePercentView myView = (CirclePercentView) dialog.findViewById(R.id.dialog_circleView);
        Button button = (Button) dialog.findViewById(R.id.dialog_badge_bt);
        CircleImageView close = (CircleImageView) dialog.findViewById(R.id.dialog_close);


        String ProgressDescription = badge.getProgressDescription();

        int Progress = badge.getProgress();

        String ProgressButton = badge.getProgressPopupBtnTitle();

        // 按钮内容
        button.setText(ProgressButton);

        // 设置进度条
        myView.setPercent(Progress);

        // 进度完成时更换按钮背景
        if (Progress == 100) {
            Drawable drawable = context.getResources().getDrawable(R.drawable.dialog_badge_finish_btn_bg);
            button.setBackgroundDrawable(drawable);
        }

        //内容
        textview.setText(ProgressDescription);
        close.setOnClickListener(clickListener);
        button.setOnClickListener(clickListener);

        // 设置图片（通过图片路径获取图片）
        Glide.with(dialog.getContext()).load(badge.getImg()).into(myView);

        dialog.setCancelable(true);
        // A touch outside cancels, as in the first overload.
        dialog.setCanceledOnTouchOutside(true);

        return dialog;
    }

    /**
     * 同步后获取的徽章
     *
     * @param context
     * @param bean
     * @param clickListener
     * @return
     */
    public static Dialog createSyncBadgeDialog(Context context, SyncBean.BadgesBean bean,
                                               View.OnClickListener clickListener) {
        // Same steps as the other badge overloads; the only difference is at the end, where a
        // touch outside does not cancel.
        final Dialog dialog = new Dialog(context, R.style.default_dialog_style);

        dialog.setContentView(R.layout.dialog_badge);

        TextView textview = (TextView) dialog.findViewById(R.id.badge_dialog_tv);
        CirclePercentView myView = (CirclePercentView) dialog.findViewById(R.id.dialog_circleView);
        Button button = (Button) dialog.findViewById(R.id.dialog_badge_bt);
        CircleImageView close = (CircleImageView) dialog.findViewById(R.id.dialog_close);


        String ProgressDescription = bean.getProgressDescription();

        int Progress = bean.getProgress();

        String ProgressButton = bean.getProgressPopupBtnTitle();

        // 按钮内容
        button.setText(ProgressButton);

        // 设置进度条
        myView.setPercent(Progress);

        // 进度完成时更换按钮背景
        if (Progress == 100) {
            Drawable drawable = context.getResources().getDrawable(R.drawable.dialog_badge_finish_btn_bg);
            button.setBackgroundDrawable(drawable);
        }

        //内容
        textview.setText(ProgressDescription);
        close.setOnClickListener(clickListener);
        button.setOnClickListener(clickListener);

        // 设置图片（通过图片路径获取图片）
        Glide.with(dialog.getContext()).load(bean.getImg()).into(myView);

        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    /**
     * 显示可选择文本内容的dialog
     *
     * @param context
     * @param message
     * @param clickListener
     * @return
     */
    public static Dialog createUserSyncTextDialog(Context context, String message,
                                                  View.OnClickListener clickListener) {
        // Plain text dialog whose text can be selected and copied. Only the close view gets the
        // caller's listener; back still cancels, but outside touches do not.
        final Dialog dialog = new Dialog(context, R.style.default_dialog_style);
        dialog.setContentView(R.layout.dialog_user_sync_text);

        TextView textView = (TextView) dialog.findViewById(R.id.dialog_userSync_text_tv);
        textView.setText(message);
        textView.setTextIsSelectable(true);
        CircleImageView close = (CircleImageView) dialog.findViewById(R.id.dialog_close);
        close.setOnClickListener(clickListener);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    /**
     * 显示登录dialog
     *
     * @param context
     */
    public static void showLoginDialog(final Context context) {
        // Built and shown at once; both of its buttons close it from their own handlers, so
        // nothing is returned to the caller.
        final Dialog dialog = new Dialog(context, R.style.default_dialog_style);
        dialog.setContentView(R.layout.dialog_login);
        Button button = (Button) dialog.findViewById(R.id.dialog_login_bt);
        CircleImageView close = (CircleImageView) dialog.findViewById(R.id.dialog_close);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trace engine's enter and exit calls bracket every click body in this class
                // and are kept in pairs.
                NBSEventTraceEngine.onClickEventEnter(v, this);
                dialog.dismiss();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                Intent intent = new Intent(context, LoginActivity.class);
                // NEW_TASK allows starting the activity from a context that is not an Activity,
                // and CLEAR_TASK removes the task's existing activities so the login screen
                // becomes its root.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                dialog.dismiss();
                context.startActivity(intent);
                NBSEventTraceEngine.onClickEventExit();
            }
        });


        // Back and an outside touch also close the dialog, without opening the login screen.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }


    /**
     * 显示两个按钮的dialog
     *
     * @param context
     * @param msg           内容文本
     * @param leftBtnName   左边按钮名称
     * @param rightBtnName  右边按钮名称
     * @param clickListener 点击事件监听
     * @return
     */
    public static Dialog createConfirmDialog(Context context, String msg, String leftBtnName, String rightBtnName, View.OnClickListener clickListener) {
        // The close view dismisses the dialog here, while both bottom buttons go to the caller's
        // listener, which must check the view to know which one was pressed.
        final Dialog dialog = new Dialog(context, R.style.default_dialog_style);
        dialog.setContentView(R.layout.dialog_two_button);

        TextView textView = (TextView) dialog.findViewById(R.id.content_tv);
        textView.setText(msg);

        CircleImageView close = (CircleImageView) dialog.findViewById(R.id.dialog_close);
        Button leftBtn = (Button) dialog.findViewById(R.id.bottom_left_bt);
        Button rightBtn = (Button) dialog.findViewById(R.id.bottom_right_bt);


        textView.setTextIsSelectable(true);
        leftBtn.setText(leftBtnName);
        rightBtn.setText(rightBtnName);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                dialog.dismiss();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        leftBtn.setOnClickListener(clickListener);
        rightBtn.setOnClickListener(clickListener);

        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    /**
     * 显示携带text消息的登录dialog
     *
     * @param context
     * @param message
     */
    public static void showAlert(final Context context, final String message) {
        // Reuses the login layout as a one-button alert: the button gets the confirm string and
        // the message replaces the layout text.
        final Dialog dialog = new Dialog(context, R.style.default_dialog_style);
        dialog.setContentView(R.layout.dialog_login);
        Button button = (Button) dialog.findViewById(R.id.dialog_login_bt);
        button.setText(context.getString(R.string.confirm));
        TextView textView = (TextView) dialog.findViewById(R.id.badge_login_tv);
        textView.setText(message);
        CircleImageView close = (CircleImageView) dialog.findViewById(R.id.dialog_close);
        // The close view is hidden, so the button, back and an outside touch are the ways to
        // close; its handler is still attached.
        close.setVisibility(View.GONE);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                dialog.dismiss();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                dialog.dismiss();
                NBSEventTraceEngine.onClickEventExit();
            }
        });


        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    public static Dialog createHtmlTextDialog(Context context, String message,
                                              View.OnClickListener clickListener) {
        final Dialog dialog = new Dialog(context, R.style.default_dialog_style);
        dialog.setContentView(R.layout.dialog_user_sync_text);

        final TextView textView = (TextView) dialog.findViewById(R.id.dialog_userSync_text_tv);
        // Html.fromHtml turns the markup into styled text, and LinkMovementMethod makes its links
        // respond to taps while the text stays selectable.
        textView.setText(Html.fromHtml(message));
        textView.setTextIsSelectable(true);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        CircleImageView close = (CircleImageView) dialog.findViewById(R.id.dialog_close);
        close.setOnClickListener(clickListener);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    public static Dialog createUserSyncHtmlDialog(Context context, String url,
                                                  View.OnClickListener clickListener) {
        final Dialog dialog = new Dialog(context, R.style.default_dialog_style);
        dialog.setContentView(R.layout.dialog_user_sync_html);

        final CircleImageView close = (CircleImageView) dialog.findViewById(R.id.dialog_close);
        final ProgressBar progressBar = (ProgressBar) dialog.findViewById(R.id.loading_progress);
        WebView mWebView = (WebView) dialog.findViewById(R.id.dialog_user_sync_webview);
        // JavaScript and DOM storage are enabled for the page, and LOAD_NO_CACHE makes each load
        // bypass the cache.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        //开启本地存储权限
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The loading bar is hidden once progress reaches 100 and is never made visible
                // again, so later page loads in the same view show no bar.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });

        // The page starts loading here, before the caller shows the dialog.
        mWebView.loadUrl(url);
        close.setOnClickListener(clickListener);
        // Closing is left to the caller's listener or to back, since outside touches do not
        // cancel.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    public static Dialog createPaymentDialog(Context context,
                                         View.OnClickListener clickListener, List<String> list) {
        final Dialog dialog = new Dialog(context, R.style.default_dialog_style);
        dialog.setContentView(R.layout.dialog_pay);

        final Button payment_bt = (Button) dialog.findViewById(R.id.dialog_badge_bt);
        final CircleImageView close = (CircleImageView) dialog.findViewById(R.id.dialog_close);

        final TextView wechat = (TextView) dialog.findViewById(R.id.wechat);
        final TextView alipay = (TextView) dialog.findViewById(R.id.alipay);
        final TextView googleplay = (TextView) dialog.findViewById(R.id.googleplay);
        // Each entry is matched by substring, so any entry containing one of the keywords reveals
        // that option. Entries matching nothing are ignored, duplicates change nothing, and an
        // empty list leaves every option as the layout sets it; the list itself must not be null.
        for (String s : list) {
            if (s.contains("alipay")) {
                alipay.setVisibility(View.VISIBLE);
            }
            if (s.contains("weixin")) {
                wechat.setVisibility(View.VISIBLE);
            }
            if (s.contains("googleplay")) {
                googleplay.setVisibility(View.VISIBLE);
            }
        }

        // All option views and the pay button share the caller's listener, hidden options
        // included.
        wechat.setOnClickListener(clickListener);
        alipay.setOnClickListener(clickListener);
        googleplay.setOnClickListener(clickListener);
        payment_bt.setOnClickListener(clickListener);
        close.setOnClickListener(clickListener);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    public static Dialog createMessageDialog(Context context, String message,
                                                View.OnClickListener clickListener) {
        // Like createUserSyncTextDialog, except that the text is not selectable and an outside
        // touch cancels.
        final Dialog dialog = new Dialog(context, R.style.default_dialog_style);
        dialog.setContentView(R.layout.dialog_user_sync_text);

        TextView textView = (TextView) dialog.findViewById(R.id.dialog_userSync_text_tv);
        textView.setText(message);
        CircleImageView close = (CircleImageView) dialog.findViewById(R.id.dialog_close);
        close.setOnClickListener(clickListener);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        return dialog;
    }

    public static Dialog createProgressDialog(Context context) {
        // Same layout as CustomProgressDialog. The animation is started at creation.
        final Dialog dialog = new Dialog(context, R.style.CustomProgressDialog);
        // The loading image's background must be an AnimationDrawable or the cast below throws;
        // back and an outside touch both cancel.
        dialog.setContentView(R.layout.custom_progress_dialog);
        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        ImageView loadingImageView = (ImageView) dialog.findViewById(R.id.loadingImageView);
        ((AnimationDrawable) loadingImageView.getBackground()).start();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        return dialog;
    }

    public static void showImageDialog(final Context context, final String image) {
        // Shown at once. Glide loads the image from the given string, and tapping the image,
        // pressing back or touching outside closes the dialog.
        final Dialog dialog = new Dialog(context, R.style.default_dialog_style);
        dialog.setContentView(R.layout.dialog_detail_image);

        ImageView detail_imageView = (ImageView) dialog.findViewById(R.id.detail_imageView);


        // 设置图片（通过图片路径获取图片）
        Glide.with(context).load(image).into(detail_imageView);


        detail_imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                dialog.dismiss();
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }


}
