/*
 * Shows the user's badges in a grid. initView shows a progress bar, requests the badge list from
 * the server address stored in preferences, and on success fills the grid and hides the bar.
 * Tapping a badge opens a dialog whose main button opens the badge's web link when progress is
 * 100, or the teacher's page otherwise. The dialog is kept in a field so the click listener
 * dismisses whichever dialog is current.
 */
package com.dallario.show.muse.controller;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.apkfuns.logutils.LogUtils;
import com.dallario.show.muse.R;
import com.dallario.show.muse.activity.TeacherActivity;
import com.dallario.show.muse.activity.WebviewActivity;
import com.dallario.show.muse.adapter.UserBadegViewAdapter;
import com.dallario.show.muse.bean.UserBadgeBean;
import com.dallario.show.muse.conf.Constants;
import com.dallario.show.muse.network.JsonCallback;
import com.dallario.show.muse.utils.PreferenceUtils;
import com.dallario.show.muse.utils.StrKit;
import com.dallario.show.muse.view.DialogCreator;
import com.lzy.okhttputils.OkHttpUtils;

import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class UserBadgeController extends BaseController {


    @BindView(R.id.badge_gridview)
    GridView gridview;
    @BindView(R.id.user_badge_pb)
    ProgressBar mUserBadgePb;
    private List<UserBadgeBean.BadgesBean> badges;
    private UserBadegViewAdapter badgeAdapter;
    private Dialog badgeDialog;

    public UserBadgeController(Context context) {
        super(context);
    }

    @Override
    public View createView(Context context) {
        View view = View.inflate(this.context, R.layout.controller_user_lessons_badge, null);
        ButterKnife.bind(this, view);
        return view;
    }

    /**
     * Every click handled here ends with the dialog dismissed, because dismiss runs after the
     * switch whatever the view id; the button first starts an activity when there is somewhere to
     * go.
     */
    private void showBadgeDialog(final UserBadgeBean.BadgesBean badge) {
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.dialog_badge_bt:
                        // A finished badge (progress 100) with a blank link only closes the
                        // dialog. With a link it opens WebviewActivity, passing the link and its
                        // title under "url" and "title".
                        if (badge.getProgress() == 100) {
                            if (StrKit.isBlank(badge.getGotoUrl())) {
                                badgeDialog.dismiss();
                                return;
                            }
                            Intent intent = new Intent(context, WebviewActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("url", badge.getGotoUrl());
                            bundle.putString("title", badge.getGotoUrlTitle());
                            intent.putExtras(bundle);
                            context.startActivity(intent);
                        } else {
                            // An unfinished badge opens TeacherActivity only for a positive
                            // teacher id, passed as a string under "teacherId"; otherwise the
                            // click just closes the dialog.
                            if (badge.getTeacherId() > 0) {
                                Intent intent = new Intent(context, TeacherActivity.class);
                                intent.putExtra("teacherId", String.valueOf(badge.getTeacherId()));
                                context.startActivity(intent);
                            }
                        }
                        badgeDialog.dismiss();
                        break;
                    case R.id.dialog_close:
                        badgeDialog.dismiss();
                        break;
                }
                badgeDialog.dismiss();
            }
        };
        // Each call builds a new dialog and overwrites the field, which the listener above reads
        // at click time.
        badgeDialog = DialogCreator.createSyncBadgeDialog(context, badge, onClickListener);
        badgeDialog.show();
    }


    @Override
    public void initView() {
        mUserBadgePb.setVisibility(View.VISIBLE);

        // The request URL is the stored base URL followed by the badges path.
        OkHttpUtils.get(PreferenceUtils.getString2(context, Constants.BASE_URL_KEY) + "/v2/user/badges")

                .execute(new JsonCallback<UserBadgeBean>(UserBadgeBean.class) {
                    @Override
                    public void onSuccess(UserBadgeBean userBadgeBean, Call call, Response response) {
                        // Any exception while binding the result is caught, shown as an "error"
                        // toast and logged; if it happens before the bar is hidden, the progress
                        // bar stays visible.
                        try {
                            badges = userBadgeBean.getBadges();
                            badgeAdapter = new UserBadegViewAdapter(context, badges);
                            gridview.setAdapter(badgeAdapter);
                            mUserBadgePb.setVisibility(View.GONE);
                            gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    UserBadgeBean.BadgesBean badge = (UserBadgeBean.BadgesBean) parent.getItemAtPosition(position);
                                    showBadgeDialog(badge);
                                    badgeDialog.show();
                                }
                            });
                        } catch (Exception e) {
                            showToast("error");
                            LogUtils.c(e);
                        }
                    }
                });

    }
}
