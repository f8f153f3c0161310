/*
 * Shows one teacher's profile page, opened by a deep link or by an intent carrying "teacherId".
 * onCreate binds the views, registers with EventBus, reads the id, wires the header icons and
 * calls loadTeacher. loadTeacher's success callback fills the name, introduction, avatar, first
 * badge, gift and shop links, and chooses what the shared RecyclerView lists. teacherDetails holds
 * the latest response; the share dialog and both list builders read it, so they depend on a load
 * having succeeded. The favourite icon toggles at once and then sends PUT or DELETE to the
 * teacher's favourites URL. A TakeOffBean event closes the page, a WechatBean event reloads it,
 * and onDestroy unregisters and unbinds.
 */
package com.dallario.show.muse.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.airbnb.deeplinkdispatch.DeepLink;
import com.apkfuns.logutils.LogUtils;
import com.bumptech.glide.Glide;
import com.dallario.show.muse.MainActivity;
import com.dallario.show.muse.R;
import com.dallario.show.muse.activity.base.BaseAppCompatActivity;
import com.dallario.show.muse.adapter.TeacherCourseRecycleViewAdapter;
import com.dallario.show.muse.adapter.TeacherRecyclerViewAdapter;
import com.dallario.show.muse.bean.IsFavorBeanTeachPage;
import com.dallario.show.muse.bean.TakeOffBean;
import com.dallario.show.muse.bean.TeacherDetailsBean;
import com.dallario.show.muse.bean.WechatBean;
import com.dallario.show.muse.conf.Constants;
import com.dallario.show.muse.network.JsonCallback;
import com.dallario.show.muse.network.JustCallback;
import com.dallario.show.muse.utils.DensityUtils;
import com.dallario.show.muse.utils.PreferenceUtils;
import com.dallario.show.muse.utils.StrKit;
import com.dallario.show.muse.view.CirclePercentView;
import com.dallario.show.muse.view.DialogCreator;
import com.lzy.okhttputils.OkHttpUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Links of this form open the page; readTeacherId takes the {id} path segment from the intent
 * extras under "id" when is_deep_link_flag is set.
 */
@DeepLink("showmuse://page/teachers/{id}")
public class TeacherActivity extends BaseAppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {


    @BindView(R.id.teacher_iv_back)
    ImageView mTeacherIvBack;
    @BindView(R.id.teacher_tv_title)
    TextView mTeacherTvTitle;
    @BindView(R.id.teacher_iv_right)
    ImageView mTeacherIvRight;
    @BindView(R.id.teacher_iv_share)
    ImageView mTeacherIvShare;
    @BindView(R.id.teacher_favor)
    ImageView favor;
    @BindView(R.id.teacher_pic_iv)
    CircleImageView mTeacherPicIv;
    @BindView(R.id.teacher_name_tv)
    TextView mTeacherNameTv;
    @BindView(R.id.teacher_tv)
    TextView mTeacherTv;
    @BindView(R.id.teacher_recyclerview)
    RecyclerView mTeacherRecyclerview;
    @BindView(R.id.divider)
    View divider;
    @BindView(R.id.teacher_circleView)
    CirclePercentView teacherCircleView;
    @BindView(R.id.teacher_badge_tv)
    TextView teacherBadgeTv;
    @BindView(R.id.teacher_badge)
    LinearLayout teacherBadge;
    @BindView(R.id.item_gift)
    ImageView itemGift;
    @BindView(R.id.shop_url)
    ImageView shopUrl;
    @BindView(R.id.expand_iv)
    ImageView expand_iv;

    @BindView(R.id.select_layout)
    LinearLayout select_view;
    @BindView(R.id.videos_tv)
    TextView videos_tv;
    @BindView(R.id.courses_tv)
    TextView courses_tv;
    @BindView(R.id.one_title_tv)
    TextView oneTitleTv;


    /**
     * Set to this in onCreate before the first request, because the API_HOST lookup, Glide and the
     * web page intents all go through it.
     */
    Context context;
    /**
     * Holds the dialog last built by showBadgeDialog; that dialog's click listener dismisses
     * through this field, so it reads whichever dialog is current at click time.
     */
    private Dialog badgeDialog;
    /**
     * Favourite state the button shows. It is set from isIsFavourite on each load and flipped by
     * each tap, then restored if the request fails.
     */
    private boolean isFavor;
    /**
     * Filled by readTeacherId before loadTeacher runs; it is the path segment in both the teacher
     * URL and the favourites URL.
     */
    private String teacherId;
    /**
     * Whether the introduction is shown in full. It starts false, so the first tap on expand_iv
     * expands.
     */
    private boolean expanded;
    /**
     * Null until the first successful load; showShareDialog returns early while it is null.
     */
    private TeacherDetailsBean teacherDetails;
    /**
     * Set once the introduction has been collapsed and never reset, so after a reload the new
     * layout listener does not collapse it again.
     */
    private boolean expandChecked;
    /**
     * Kept so that the next loadTeacher can remove it before adding its replacement.
     */
    private ViewTreeObserver.OnGlobalLayoutListener introLayoutListener;

    /**
     * Returned by ButterKnife.bind in onCreate; onDestroy calls unbind, which sets every bound
     * view field to null.
     */
    private Unbinder unbinder;

    /**
     * Draws the favourite icon from isFavor and rebinds the click listener, so each tap does the
     * opposite of the previous one. The icon and flag change before the request is sent. They are
     * changed back if the request fails, and only a success posts an event.
     */
    private void updateFavorButton() {
        if (isFavor) {
            favor.setImageResource(R.drawable.teacher_isfavor);
            favor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    favor.setImageResource(R.drawable.teacher_unfavor);
                    // Rebinding here means the next tap already issues the opposite request, even
                    // before this DELETE has answered.
                    isFavor = false;
                    updateFavorButton();
                    // DELETE on {API_HOST}/v2/teachers/{id}/favourites removes the favourite; the
                    // PUT below on the same URL adds it.
                    OkHttpUtils.delete(PreferenceUtils.getString(context, Constants.API_HOST) + "/v2/teachers/" + teacherId + "/favourites").execute(new JustCallback<String>(String.class) {
                        @Override
                        public void onSuccess(String s, Call call, Response response) {
                            LogUtils.a("do event bus");

                            // The event carries true after a removal succeeds and false after an
                            // add succeeds.
                            EventBus.getDefault().post(new IsFavorBeanTeachPage(true));

                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            // Restores the previous state and redraws, which also puts back the
                            // matching click handler.
                            super.onError(call, response, e);
                            isFavor = true;
                            updateFavorButton();
                        }
                    });
                }
            });
        } else {
            favor.setImageResource(R.drawable.teacher_unfavor);
            favor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    favor.setImageResource(R.drawable.teacher_isfavor);
                    isFavor = true;
                    updateFavorButton();
                    // PUT on the same favourites URL marks the teacher as a favourite.
                    OkHttpUtils.put(PreferenceUtils.getString(context, Constants.API_HOST) + "/v2/teachers/" + teacherId + "/favourites").execute(new JustCallback<String>(String.class) {
                        @Override
                        public void onSuccess(String s, Call call, Response response) {
                            LogUtils.a("do event bus");
                            EventBus.getDefault().post(new IsFavorBeanTeachPage(false));
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            super.onError(call, response, e);
                            isFavor = false;
                            updateFavorButton();
                        }
                    });
                }
            });
        }
    }

    /**
     * Lists the teacher's courses one per row, replacing whatever adapter and layout manager the
     * shared RecyclerView had.
     */
    @SuppressLint("WrongConstant")
    private void showCourses() {
        List<TeacherDetailsBean.CoursesBean> courses = teacherDetails.getCourses();

        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);//设置为垂直布局

        mTeacherRecyclerview.setLayoutManager(manager);
        // The RecyclerView is shared with showLessons, which adds 20dp side padding; this clears
        // it so course rows span the full width.
        mTeacherRecyclerview.setPadding(0, 0, 0, 0);
        TeacherCourseRecycleViewAdapter adapter = new TeacherCourseRecycleViewAdapter(courses);
        mTeacherRecyclerview.setAdapter(adapter);
    }

    /**
     * Lists the lessons in a two-column grid. Each call builds a new adapter, so switching tabs
     * rebuilds the list from teacherDetails.
     */
    private void showLessons() {
        List<TeacherDetailsBean.LessonsBean> lessons = teacherDetails.getLessons();
        GridLayoutManager manager = new GridLayoutManager(this, 2);
        manager.setOrientation(GridLayoutManager.VERTICAL);//设置为垂直布局
        mTeacherRecyclerview.setLayoutManager(manager);
        // 20dp left and right padding is converted to pixels for this screen's density, so the
        // grid sits inset from the edges.
        mTeacherRecyclerview.setPadding(DensityUtils.dip2px(context, 20), DensityUtils.dip2px(context, 0), DensityUtils.dip2px(context, 20), DensityUtils.dip2px(context, 0));
        TeacherRecyclerViewAdapter adapter = new TeacherRecyclerViewAdapter(this, lessons);
        mTeacherRecyclerview.setAdapter(adapter);
        adapter.setOnItemClickListener(new TeacherRecyclerViewAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position, int type) {
                // Only type 1 navigates; the adapter's other click types do nothing here.
                if (type == 1) {//单击跳转Details页面
                    // The lesson's id goes to DetailsActivity as a String extra under "detailsId".
                    String s = String.valueOf(lessons.get(position).getId());
                    Intent intent = new Intent(TeacherActivity.this, DetailsActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("detailsId", s);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Builds the badge dialog through DialogCreator with one listener that every button passes
     * through, then shows it.
     */
    private void showBadgeDialog(final TeacherDetailsBean.BadgesBean badge) {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {

                    case R.id.dialog_badge_bt:

                        // The action button opens gotoUrl in WebviewActivity, with gotoUrlTitle as
                        // the title, only when progress is exactly 100 and the URL is non-empty.
                        // For example, progress 80 just closes the dialog.
                        if (badge.getProgress() == 100) {
                            if (!StrKit.isEmpty(badge.getGotoUrl())) {
                                Intent intent = new Intent(context, WebviewActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("url", badge.getGotoUrl());
                                bundle.putString("title", badge.getGotoUrlTitle());
                                intent.putExtras(bundle);
                                context.startActivity(intent);
                                badgeDialog.dismiss();
                            }
                        } else {
                            badgeDialog.dismiss();
                        }
                        break;

                    case R.id.dialog_close:
                        badgeDialog.dismiss();
                        break;


                }
                // This runs after the switch for every click, so any view that reports to this
                // listener also closes the dialog.
                badgeDialog.dismiss();
            }
        };

        // Stored before show() so the listener above dismisses this dialog and not an older one.
        badgeDialog = DialogCreator.createSyncBadgeDialog(context, badge, listener);
        badgeDialog.show();

    }

    /**
     * Picks the id source from is_deep_link_flag: the deep link's "id" extra, or else the
     * "teacherId" extra. Both branches expect the intent to carry extras.
     */
    private void readTeacherId() {
        boolean isDeepLink = getIntent().getBooleanExtra("is_deep_link_flag", false);
        if (isDeepLink) {
            Bundle bundle = getIntent().getExtras();
            LogUtils.e("Deeplink params: " + bundle);
            teacherId = bundle.getString("id");
            if (TextUtils.isEmpty(teacherId)) {

            }

        } else {
            teacherId = getIntent().getExtras().getString("teacherId");
        }
    }

    /**
     * When this is the task's only activity, as after a deep link, backing out opens MainActivity
     * in a cleared task instead of leaving the app. Otherwise it behaves like a normal back.
     */
    private void exitToMain() {
        if (isTaskRoot()) {
            LogUtils.e("当前activity是该应用唯一");
            Intent intent = new Intent(this, MainActivity.class);
            // NEW_TASK with CLEAR_TASK removes every activity in the current task; finish() also
            // ends this one directly.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        } else {
            LogUtils.e("当前activity不是是该应用唯一");
            // Calls super because this class's onBackPressed routes to exitToMain and would loop.
            super.onBackPressed();
        }

    }

    @Override
    public void onRefresh() {

    }

    /**
     * The system back action follows the same rule as the toolbar back icon.
     */
    @Override
    public void onBackPressed() {
        exitToMain();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher);
        // Must run before any @BindView field is touched.
        unbinder = ButterKnife.bind(this);
        // Lets the two onEvent methods receive posts; onDestroy unregisters.
        EventBus.getDefault().register(this);
        Bundle bundle = getIntent().getExtras();
        context = this;
        bundle.getInt("position");

        // The id has to be known before loadTeacher builds its URL.
        readTeacherId();
        LogUtils.e(teacherId);

        mTeacherIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitToMain();
            }
        });
        mTeacherIvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The right icon goes home by opening MainActivity in a cleared task, when the
                // base class's canClick() allows.
                if (canClick()) {
                    Intent intent = new Intent(TeacherActivity.this, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                }
            }
        });
        mTeacherIvShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showShareDialog();
            }
        });


        // Until this request succeeds, the views keep the state set in the layout file.
        loadTeacher();
    }

    private void showShareDialog() {
        // Nothing can be shared before a load has filled teacherDetails.
        if (teacherDetails == null) {
            return;
        }

        OnekeyShare share = new OnekeyShare();
        //关闭sso授权
        share.disableSSOWhenAuthorize();
        share.setTitle(teacherDetails.getShareTitle());

        // The introduction is the share text on every platform except Sina Weibo, which the
        // callback below overrides.
        share.setText(teacherDetails.getIntroduction());
        share.setImageUrl(teacherDetails.getShareImg());
        share.setUrl(teacherDetails.getShareUrl());
        // Sina Weibo gets the title and the link as its text
        share.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
            @Override
            public void onShare(Platform platform, Platform.ShareParams shareParams) {


                if (SinaWeibo.NAME.equals(platform.getName())) {

                    shareParams.setText(teacherDetails.getShareTitle() + "\n" + teacherDetails.getShareUrl());
                    shareParams.setImageUrl(teacherDetails.getShareImg());
                    shareParams.setUrl(teacherDetails.getShareUrl());
                }
            }
        });


        share.show(this);
    }

    /**
     * GET /v2/teachers/{id} against the API_HOST preference fills the whole page on success. Each
     * call replaces the layout listener and rebinds the click listeners. Any exception while
     * filling the page is caught and shown as an "error" toast, which can leave the page partly
     * filled.
     */
    private void loadTeacher() {
        OkHttpUtils.get(PreferenceUtils.getString(context, Constants.API_HOST) + "/v2/teachers/" + teacherId)
                .execute(new JsonCallback<TeacherDetailsBean>(TeacherDetailsBean.class) {
                    @Override
                    public void onSuccess(final TeacherDetailsBean details, Call call, Response response) {
                        try {
                            // Stored first so that the share dialog and the tab clicks use the
                            // newest response.
                            teacherDetails = details;
                            mTeacherTvTitle.setText(details.getName());
                            mTeacherNameTv.setText(details.getName());
                            mTeacherTv.setText(details.getIntroduction());

                            expand_iv.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Expanded means up to 100 lines and no ellipsis. Collapsed
                                    // means 4 lines ending in an ellipsis, with the arrow icon
                                    // matching the state.
                                    expanded = !expanded;
                                    if (expanded) {
                                        mTeacherTv.setMaxLines(100);
                                        mTeacherTv.setEllipsize(null);
                                        expand_iv.setImageDrawable(getResources().getDrawable(R.drawable.ico_arrowup));
                                    } else {
                                        mTeacherTv.setMaxLines(4);
                                        mTeacherTv.setEllipsize(TextUtils.TruncateAt.END);
                                        expand_iv.setImageDrawable(getResources().getDrawable(R.drawable.ico_arrowdown));
                                    }
                                }
                            });
                            // Collapse the introduction once if it is taller than 220 px
                            if (introLayoutListener != null) {
                                // Without removing the previous listener, each reload would add
                                // another listener on the same view tree.
                                mTeacherTv.getViewTreeObserver().removeOnGlobalLayoutListener(introLayoutListener);
                            }
                            mTeacherTv.getViewTreeObserver().addOnGlobalLayoutListener(introLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    // This listener runs on every layout pass until the next
                                    // load replaces it. expandChecked makes the collapse happen at most
                                    // once, so a later layout does not undo the user's expand.
                                    if (!expandChecked) {
                                        int height = mTeacherTv.getMeasuredHeight();
                                        Log.i("TeacherActivity", mTeacherTv.getMeasuredHeight() + "height");
                                        // The measured height is in pixels, so how many lines of
                                        // text pass the threshold depends on screen density.
                                        if (height > 220) {
                                            // Only the line limit is set here; the ellipsis is
                                            // added when the user collapses through expand_iv.
                                            mTeacherTv.setMaxLines(4);
                                            expand_iv.setVisibility(View.VISIBLE);
                                            expandChecked = true;
                                        }
                                    }
                                }
                            });
                            Log.i("TeacherActivity", details.getLessons().size() + "count" + details.getCourses().size());
                            // For example, 3 courses and 0 lessons show a single "courses" list; 0
                            // courses and 5 lessons show a single "videos" list. When both or
                            // neither are present, the tab row appears with lessons listed first.
                            if (details.getCourses().size() > 0 && details.getLessons().size() == 0) {
                                oneTitleTv.setVisibility(View.VISIBLE);
                                oneTitleTv.setText(getString(R.string.courses));
                                showCourses();
                            } else if (details.getCourses().size() == 0 && details.getLessons().size() > 0) {
                                oneTitleTv.setVisibility(View.VISIBLE);
                                oneTitleTv.setText(getString(R.string.videos));
                                showLessons();
                            } else {
                                // Tab clicks colour the chosen label R.color.divider and the other
                                // menu_gray, then rebuild the list.
                                select_view.setVisibility(View.VISIBLE);
                                showLessons();
                                videos_tv.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        videos_tv.setTextColor(getResources().getColor(R.color.divider));
                                        courses_tv.setTextColor(getResources().getColor(R.color.menu_gray));
                                        showLessons();
                                    }
                                });
                                courses_tv.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        videos_tv.setTextColor(getResources().getColor(R.color.menu_gray));
                                        courses_tv.setTextColor(getResources().getColor(R.color.divider));
                                        showCourses();
                                    }
                                });
                            }

                            divider.setVisibility(View.VISIBLE);
                            mTeacherRecyclerview.setVisibility(View.VISIBLE);
                            // The favourite state comes from the response, and redrawing the
                            // button binds the matching PUT or DELETE handler.
                            isFavor = details.isIsFavourite();
                            updateFavorButton();
                            Glide.with(context).load(details.getAvatar()).into(mTeacherPicIv);


                            // Only the first badge is used. With no badges the badge row keeps its
                            // layout visibility and has no click handler.
                            if (details.getBadges().size() > 0) {
                                teacherBadge.setVisibility(View.VISIBLE);
                                Glide.with(context)
                                        .load(details.getBadges().get(0).getImg())
                                        .into(teacherCircleView);

                                int badgesProgress = details.getBadges().get(0).getProgress();
                                // The same progress fills the ring and the label; for example, 40
                                // draws a 40 percent ring and the text "40%".
                                teacherCircleView.setPercent(details.getBadges().get(0).getProgress());


                                teacherBadgeTv.setText(String.valueOf(badgesProgress) + "%");
                                teacherBadge.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        // Each tap builds a fresh dialog from the first badge of
                                        // this response.
                                        showBadgeDialog(details.getBadges().get(0));
                                        badgeDialog.show();

                                    }
                                });

                            }
                            // The gift icon is shown only when a link exists and is hidden
                            // otherwise; the link opens in WebviewActivity under the gifts title.
                            if (StrKit.notEmpty(details.getGiftDetailsLink())) {
                                itemGift.setVisibility(View.VISIBLE);
                                itemGift.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(context, WebviewActivity.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putString("url", details.getGiftDetailsLink());
                                        bundle.putString("title", context.getString(R.string.gitfs));
                                        intent.putExtras(bundle);
                                        context.startActivity(intent);
                                    }
                                });
                            } else {
                                itemGift.setVisibility(View.GONE);
                            }
                            // The shop icon is made visible only when a shop URL exists, and it
                            // opens that URL with an empty title.
                            if (StrKit.notEmpty(details.getShopUrl())) {
                                shopUrl.setVisibility(View.VISIBLE);
                                shopUrl.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(context, WebviewActivity.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putString("url", details.getShopUrl());
                                        bundle.putString("title", "");
                                        intent.putExtras(bundle);
                                        startActivity(intent);

                                    }
                                });
                            }

                        } catch (Exception e) {
                            showToast("error");
                            LogUtils.c(e);
                        }
                    }
                });
    }

    /**
     * Runs EventBus unregister and view unbinding. After unbind, the view fields are null.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    /**
     * Any TakeOffBean closes the page; its text is only logged.
     */
    @Subscribe
    public void onEvent(TakeOffBean takeOffBean) {
        LogUtils.b("TeacherActivity", takeOffBean.getS());
        finish();
    }

    /**
     * Any WechatBean reloads the teacher, which replaces the layout listener (see loadTeacher).
     */
    @Subscribe
    public void onEvent(WechatBean bean) {
        LogUtils.b("TeacherActivity", bean.getAgain());
        loadTeacher();
    }
}
