/*
 * Posts a sync request with the stored device id and copies account, menu-link, settings and
 * points fields from the reply into preferences. It then shows the returned popups one at a time
 * and afterwards the returned badges one at a time. Each dialog's click listener dismisses that
 * dialog and opens the next one, using the shared index field and the currentPopup/currentBadge
 * fields. When the chain ends, dismissDialog may finish a hosting MessageActivity. Unless the
 * activity is to be finished, a SyncBeanShop event is posted on EventBus once the dialogs have
 * started. Any exception while saving shows an "error" toast.
 */
package com.dallario.show.muse;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.apkfuns.logutils.LogUtils;
import com.dallario.show.muse.activity.CoursePagerActivity;
import com.dallario.show.muse.activity.MessageActivity;
import com.dallario.show.muse.activity.WebviewActivity;
import com.dallario.show.muse.bean.SyncBean;
import com.dallario.show.muse.bean.SyncBeanShop;
import com.dallario.show.muse.conf.Constants;
import com.dallario.show.muse.network.JsonCallback;
import com.dallario.show.muse.utils.PreferenceUtils;
import com.dallario.show.muse.utils.StrKit;
import com.dallario.show.muse.utils.ToastUtils;
import com.dallario.show.muse.view.DialogCreator;
import com.lzy.okhttputils.OkHttpUtils;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

/**
 * 用于处理同步请求 同步请求分 popups 和badges
 * 如果两个尺寸都大于0 则先弹出popup 然后弹出badge 若完成则结束当前的activity
 */
public class DoSyncRequest {

    /**
     * The one dialog currently on screen. Each step of the chain overwrites it.
     */
    private Dialog dialog;
    /**
     * Starts at the first badge in handleSyncResult and is advanced by each close click.
     */
    private SyncBean.BadgesBean currentBadge;
    private SyncBean.PopupBean currentPopup;
    /**
     * Both lists are replaced wholesale by handleSyncResult from the server reply.
     */
    private List<SyncBean.BadgesBean> badges = new ArrayList<>();
    private List<SyncBean.PopupBean> popups = new ArrayList<>();
    private String deviceId;

    private Context context;
    /**
     * Stays false when the one-argument constructor is used.
     */
    private boolean finishActivityOnClose;

    public DoSyncRequest(Context context) {
        this.context = context;
    }

    /**
     * 有两个参数的构造方法，finishActivityOnClose 表明弹窗全部关闭后是否需要关闭当前的activity，为true时不发送同步通知
     *
     * @param context               context
     * @param finishActivityOnClose 是否关闭当前的activity
     */
    public DoSyncRequest(Context context, boolean finishActivityOnClose) {
        this.context = context;
        this.finishActivityOnClose = finishActivityOnClose;
    }

    /**
     * 同步请求
     */
    public void sync() {
        // Read from preferences under the key "deviceid" and sent as the request parameter.
        deviceId = PreferenceUtils.getString2(context, "deviceid");

        // The base URL comes from preferences under Constants.appUrlKey. Both the badges and popup
        // flags are sent as "1".
        OkHttpUtils
                .post(PreferenceUtils.getString2(context, Constants.appUrlKey) + "/v2/user/sync")
                .params("deviceId", deviceId)
                .params("badges", String.valueOf(1))
                .params("popup", String.valueOf(1))
                .execute(new JsonCallback<SyncBean>(SyncBean.class) {
                    @Override
                    public void onSuccess(SyncBean syncBean, Call call, Response response) {
                        saveSyncData(syncBean, call, response);
                    }

                    public void saveSyncData(SyncBean data, Call call,
                                             Response response) {
                        // Every write below runs inside this try. If getAccount,
                        // getMenu_extra_link or getSettings return null, the NullPointerException
                        // skips the remaining writes, the dialogs and the event, and lands in the
                        // catch.
                        try {
                            SyncBean syncBean = (SyncBean) data;
                            String userpic = syncBean.getAccount()
                                    .getAvatar();
                            String username = syncBean.getAccount().getName();

                            PreferenceUtils.putBoolean(context, "premium",
                                    syncBean.getAccount().isPremium());

                            PreferenceUtils.putInt(context, "premiumTime",
                                    syncBean.getAccount().getPremiumTime());

                            PreferenceUtils.putString(context, "username",
                                    username);
                            PreferenceUtils.putString(context, "userpic",
                                    userpic);
                            PreferenceUtils
                                    .putString(
                                            context,
                                            "beteacheurl",
                                            syncBean.getMenu_extra_link()
                                                    .getUrl());
                            PreferenceUtils
                                    .putString(
                                            context,
                                            "betachertitle",
                                            syncBean.getMenu_extra_link()
                                                    .getTitle());
                            PreferenceUtils
                                    .putInt(
                                            context,
                                            "autoplay",
                                            syncBean.getSettings()
                                                    .getAuto_play_on_wifi());
                            PreferenceUtils.putInt(context, "video_subtitles_on",
                                    syncBean.getSettings().getVideo_subtitles_on());
                            PreferenceUtils.putInt(context, "points",
                                    syncBean.getAccount().getPoints());

                            PreferenceUtils.putInt(context, "pointsLevel",
                                    syncBean.getAccount().getPointsLevel());

                            PreferenceUtils.putInt(context, "pointsLevelTotal",
                                    syncBean.getAccount().getPointsLevelTotal());

                            PreferenceUtils.putBoolean(context, "pointsSubsystemEnabled",
                                    syncBean.isPointsSubsystemEnabled());

                            // Currency text and credit are concatenated, so "$" and 12 would give
                            // "$12". That string is stored under "credit".
                            String cerdit = syncBean.getAccount().getCurrency() + syncBean.getAccount().getCredit();
                            PreferenceUtils.putString(context,
                                    "currency;",
                                    syncBean.getAccount().getCurrency());

                            Log.i("money", cerdit + "usersync");
                            PreferenceUtils.putString(context, "credit", cerdit);
                            boolean isGuest = syncBean.getAccount().isGuest();
                            PreferenceUtils.putBoolean(context, "guest", isGuest);

                            // Dialogs are started before the EventBus event is posted.
                            handleSyncResult(syncBean);

                            // The event is posted only when this request is not meant to finish
                            // its activity.
                            if (!finishActivityOnClose) {
                                EventBus.getDefault().post(new SyncBeanShop(syncBean));
                                Log.d("sync", "发射通知");
                            }
                        } catch (Exception e) {
                            ToastUtils.showShortToast(context, "error");
                            LogUtils.c(e);

                        }

                    }
                });
    }

    /**
     * 有badge和popup就先弹出popup
     *
     * @param syncBean 同步实体类
     */
    public void handleSyncResult(SyncBean syncBean) {
        // If either getter returns null, size() throws. When the call comes from sync, that
        // exception is caught there.
        popups = syncBean.getPopup();
        badges = syncBean.getBadges();
        // The three checks cover disjoint cases. When both lists are empty nothing is shown and
        // dismissDialog is never reached, so the activity is not finished.
        if ((popups.size() > 0) && (badges.size() > 0)) {
            currentPopup = popups.get(0);
            currentBadge = badges.get(0);
            // currentBadge is set here too, so the badge chain can begin at the first badge once
            // the popups run out.
            showPopupDialog(syncBean);
        }
        if ((popups.size() > 0) && (badges.size() == 0)) {
            currentPopup = popups.get(0);
            showPopupDialog(syncBean);
        }
        if ((popups.size() == 0) && (badges.size() > 0)) {
            currentBadge = badges.get(0);
            showBadgeDialog(syncBean);
        }

    }

    /**
     * Position in whichever list is being walked. It is reset to 0 when the popup chain ends, so
     * the badges start from their first entry.
     */
    int index = 0;


    /**
     * 给Dialog添加监听事件
     *
     * @param syncBean 同步实体类
     */

    private void showBadgeDialog(final SyncBean syncBean) {
        // Handles the two buttons of the badge dialog: the action button ends the chain, and the
        // close button steps to the next badge.
        View.OnClickListener onClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                switch (v.getId()) {
                    case R.id.dialog_badge_bt:
                        // At progress 100 the button opens gotoUrl in WebviewActivity, or just
                        // ends the chain when the URL is blank. Otherwise it opens
                        // CoursePagerActivity for the badge's course, but only when teacherId is
                        // positive.
                        if (currentBadge.getProgress() == 100) {
                            String showurl = currentBadge.getGotoUrl();
                            if (StrKit.isBlank(showurl)) {
                                dismissDialog();
                                // The early return skips the exit call at the end of onClick, so
                                // the trace is closed here.
                                NBSEventTraceEngine.onClickEventExit();
                                return;
                            } else {
                                Intent intent = new Intent(context,
                                        WebviewActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("url", currentBadge.getGotoUrl());
                                bundle.putString("title",
                                        currentBadge.getGotoUrlTitle());
                                intent.putExtras(bundle);
                                context.startActivity(intent);
                            }

                        } else {
                            if (currentBadge.getTeacherId() > 0) {
                                Intent intent = new Intent(context,
                                        CoursePagerActivity.class);
                                intent.putExtra("courseId",
                                        String.valueOf(currentBadge.getCourseId()));
                                context.startActivity(intent);
                            }
                        }
                        // Any action-button click ends the whole chain, so later badges are not
                        // shown.
                        dismissDialog();
                        break;
                    case R.id.dialog_close:
                        dialog.dismiss();
                        LogUtils.b("DoSyncRequestdoBadgeDialog",
                                String.valueOf(index));
                        // True on the last badge. With 3 badges the index advances at 0 and 1 and
                        // ends at 2. With one badge, 0 >= 0 ends at once.
                        if (index >= (badges.size() - 1)) {
                            index = 0;
                            LogUtils.b("doBadgeDialog--DO FIN");
                            // Dismisses the already dismissed dialog again and may finish the
                            // activity.
                            dismissDialog();
                        } else {
                            // The pre-increment moves to the next badge before it is read.
                            currentBadge = syncBean.getBadges().get(++index);
                            showBadgeDialog(syncBean);
                        }
                        break;
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        };

        dialog = DialogCreator.createSyncBadgeDialog(context,
                currentBadge, onClickListener);
        dialog.show();
    }

    /**
     * Ends a chain. The activity is finished only when finishActivityOnClose is set and the
     * context is a MessageActivity.
     */
    private void dismissDialog() {
        dialog.dismiss();
        if (finishActivityOnClose) {
            LogUtils.b("doBadgeDialog--activity-finish");
            if (context instanceof MessageActivity) {
                ((Activity) context).finish();
            }
        }
    }

    private void showPopupDialog(final SyncBean syncBean) {
        // Any click on a popup dialog advances the chain. Popups have no separate action button.
        View.OnClickListener onClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                LogUtils.b("DoSyncRequestdoPopuDialog", String.valueOf(index));
                dialog.dismiss();
                // On the last popup the index resets and the badge chain starts if there are
                // badges. Otherwise the chain ends.
                if (index >= (popups.size() - 1)) {
                    index = 0;
                    if (badges.size() > 0) {
                        showBadgeDialog(syncBean);
                    } else {
                        LogUtils.b("doBadgeDialog--DO FIN");
                        dismissDialog();
                    }

                } else {
                    currentPopup = syncBean.getPopup().get(++index);
                    showPopupDialog(syncBean);
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        };
        // The content type chooses the dialog factory: "text", "url" or "html". A blank or other
        // type shows nothing, so no click will arrive and the chain stops here.
        if (StrKit.notBlank(currentPopup.getContentType())) {
            if (currentPopup.getContentType().equals("text")) {
                dialog = DialogCreator.createUserSyncTextDialog(
                        context, currentPopup.getContent(), onClickListener);
                dialog.show();
            }
            if (currentPopup.getContentType().equals("url")) {
                dialog = DialogCreator.createUserSyncHtmlDialog(
                        context, currentPopup.getContent(), onClickListener);
                dialog.show();
            }
            if (currentPopup.getContentType().equals("html")) {
                dialog = DialogCreator.createHtmlTextDialog(context,
                        currentPopup.getContent(), onClickListener);
                dialog.show();
            }
        }
    }
}
