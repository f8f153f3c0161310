/*
 * Shows one course, fetched as JSON from HOST/v2/courses/{id}, where HOST comes from preferences
 * and the id from a deep link or a "courseId" extra. onCreate binds views, registers on EventBus,
 * reads the id, then starts loadCourse; each load calls bindCourse, which fills the price bar and
 * rebuilds the list. Buying runs showBuyDialog, then showAlertDialog, then enrollCourse, which
 * sends a PUT to the enroll URL. On success it syncs, posts the returned bean on EventBus and
 * rebinds. Reloads also happen on swipe, on onRestart and on a WechatBean event.
 */
package com.dallario.show.muse.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.airbnb.deeplinkdispatch.DeepLink;
import com.apkfuns.logutils.LogUtils;
import com.dallario.show.muse.DoSyncRequest;
import com.dallario.show.muse.MainActivity;
import com.dallario.show.muse.R;
import com.dallario.show.muse.activity.base.BaseFragmentActivity;
import com.dallario.show.muse.adapter.CoursePagerRecycleViewApdapterNew;
import com.dallario.show.muse.bean.CoursePagerBean;
import com.dallario.show.muse.bean.WechatBean;
import com.dallario.show.muse.conf.Constants;
import com.dallario.show.muse.network.JsonCallback;
import com.dallario.show.muse.utils.PreferenceUtils;
import com.dallario.show.muse.view.DialogCreator;
import com.lzy.okhttputils.OkHttpUtils;

import java.text.DecimalFormat;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Placeholders in these patterns arrive as the extras "id" and "groupId", together with the
 * "is_deep_link_flag" extra that readDeepLinkParams checks.
 */
@DeepLink({"showmuse://page/courses/{id}", "showmuse://page/courses/{id}/lessons-group/{groupId}"})
public class CoursePagerActivity extends BaseFragmentActivity implements SwipeRefreshLayout.OnRefreshListener {
    // Set once in readDeepLinkParams before the first load and used in both the load and the
    // enroll URL.
    private String courseId;

    @BindView(R.id.refreshLayout)
    SwipeRefreshLayout refreshLayout;
    // Filled only by the second deep-link pattern; otherwise it stays null and the success
    // handlers skip their log line.
    private String groupId;
    private DoSyncRequest syncRequest;

    @BindView(R.id.course_pager_iv_back)
    TextView mCoursePagerIvBack;

    @BindView(R.id.course_pager_tv_title)
    TextView mCoursePagerTvTitle;

    @BindView(R.id.course_pager_iv_right)
    TextView mCoursePagerIvRight;

    @BindView(R.id.course_pager_recyclerview)
    RecyclerView mCoursePagerRecycleView;
    private CoursePagerBean course;
    // Holds the confirm dialog so its own click listener can dismiss it; each new dialog replaces
    // the reference.
    private Dialog dialog;

    @BindView(R.id.buy_layout)
    LinearLayout buyLayout;
    @BindView(R.id.price_tv)
    TextView priceTv;
    @BindView(R.id.buy_tv)
    TextView buyTv;

    private Unbinder unbinder;

    // type picks the confirm action: 0 shows a plain alert with no action; 100 opens login, 200
    // enrolls, 300 opens the shop. Example: an enroll error with code 888 arrives as type 300, so
    // confirming opens ShopActivity with isAutoBack set. Any other type only dismisses.
    private void showAlertDialog(String message, final int type, String confirm) {
        if (type == 0) {
            DialogCreator.showAlert(this, message);
            return;
        }
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                // The left button only dismisses; clicks on other views are ignored.
                if (id != R.id.bottom_left_bt) {
                    if (id != R.id.bottom_right_bt) {
                        return;
                    }
                    // The checks are separate ifs, but the type values differ, so at most one
                    // action runs per click.
                    if (type == 100) {
                        Intent loginIntent = new Intent(CoursePagerActivity.this, LoginActivity.class);
                        loginIntent.putExtra("isAutoBack", true);
                        CoursePagerActivity.this.startActivity(loginIntent);
                    }
                    if (type == 200) {
                        CoursePagerActivity.this.enrollCourse();
                    }
                    if (type == 300) {
                        Intent loginIntent2 = new Intent(CoursePagerActivity.this, ShopActivity.class);
                        loginIntent2.putExtra("isAutoBack", true);
                        CoursePagerActivity.this.startActivity(loginIntent2);
                    }
                }
                // Reached by both buttons, after the right button's action has started.
                CoursePagerActivity.this.dialog.dismiss();
            }
        };
        this.dialog = DialogCreator.createConfirmDialog(this, message, getString(R.string.cancle), confirm, listener);
        this.dialog.show();
    }

    // Shows the spinner itself, because it is started from a dialog rather than a swipe.
    private void enrollCourse() {
        this.refreshLayout.setRefreshing(true);
        String HOST = PreferenceUtils.getString(this, Constants.KEY_HOST);
        String url = HOST + "/v2/courses/" + this.courseId + "/enroll";
        OkHttpUtils.put(url).execute(new JsonCallback<CoursePagerBean>(CoursePagerBean.class) {
            @Override
            public void onSuccess(CoursePagerBean bean, Call call, Response response) {
                try {
                    CoursePagerActivity.this.refreshLayout.setRefreshing(false);
                    CoursePagerActivity coursePagerActivity = CoursePagerActivity.this;
                    // A new DoSyncRequest is created on every successful enroll.
                    coursePagerActivity.syncRequest = new DoSyncRequest(coursePagerActivity);
                    CoursePagerActivity.this.syncRequest.sync();
                    // This activity is also subscribed to CoursePagerBean, so this post reaches
                    // onEvent as well as any other subscribers.
                    EventBus.getDefault().post(bean);
                    CoursePagerActivity.this.bindCourse(bean);
                    // isAutoBack is true only when a caller asked for it, as the login and shop
                    // screens here are asked; the screen then closes right after enrolling.
                    if (CoursePagerActivity.this.getIntent().getExtras().getBoolean("isAutoBack")) {
                        CoursePagerActivity.this.finish();
                    }
                    if (CoursePagerActivity.this.groupId != null) {
                        LogUtils.a("setCurrentItem-groupid-" + CoursePagerActivity.this.groupId);
                    }
                } catch (Exception e) {
                    CoursePagerActivity.this.showToast("error");
                    LogUtils.d("CoursePagerActivity", e);
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                CoursePagerActivity.this.refreshLayout.setRefreshing(false);
                try {
                    LogUtils.e(e.getMessage());
                    JSONObject jsonObject = new JSONObject(e.getMessage());
                    int code = jsonObject.getInt("code");
                    String error = jsonObject.getString("message");
                    Log.e("CoursePagerActivity", error);
                    if (code == 400) {
                        CoursePagerActivity.this.showAlertDialog(error, 0, CoursePagerActivity.this.getString(R.string.confirm));
                    }
                    if (code == 888) {
                        CoursePagerActivity.this.showAlertDialog(error, 300, CoursePagerActivity.this.getString(R.string.recharge));
                    }
                } catch (JSONException je) {
                    Log.e("CoursePagerActivity", je.getMessage());
                }
            }
        });
    }

    private void showBuyDialog() {
        // Guests get a login prompt (type 100); signed-in users get the purchase confirmation
        // (type 200).
        boolean isGuest = PreferenceUtils.getBoolean(this, "guest");
        String mes = isGuest ? getString(R.string.login_alert) : getString(R.string.alert_confirm_buy);
        showAlertDialog(mes, isGuest ? 100 : 200, getString(R.string.confirm));
    }

    // Must run before loadCourse, because both request URLs read courseId.
    private void readDeepLinkParams() {
        if (getIntent().getBooleanExtra("is_deep_link_flag", false)) {

            Bundle parameters = getIntent().getExtras();
            LogUtils.e("Deeplink params: " + parameters);
            this.courseId = parameters.getString("id");
            // Keeps groupId null when the link matched the pattern without a group.
            if (parameters.getString("groupId") != null) {
                this.groupId = parameters.getString("groupId");
            }
        } else {
            this.courseId = getIntent().getExtras().getString("courseId");
        }
    }

    // When this is the only activity in its task, as after a deep link, it starts MainActivity and
    // finishes, so back does not leave the app. Otherwise it does a normal back.
    private void exitToMain() {
        if (isTaskRoot()) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(268468224);
            startActivity(intent);
            finish();
        } else {
            // Calls super directly because this class's own onBackPressed calls exitToMain, which
            // would loop.
            super.onBackPressed();
        }
    }

    // Sends a GET to HOST/v2/courses/{courseId}. The spinner is cleared in both callbacks.
    private void loadCourse() {
        LogUtils.b("CoursePagerActivity", this.courseId);
        String HOST = PreferenceUtils.getString(this, Constants.KEY_HOST);
        String url = HOST + "/v2/courses/" + this.courseId;
        OkHttpUtils.get(url).execute(new JsonCallback<CoursePagerBean>(CoursePagerBean.class) {
            @Override
            public void onSuccess(CoursePagerBean bean, Call call, Response response) {
                try {
                    CoursePagerActivity.this.refreshLayout.setRefreshing(false);
                    // Keeps the latest loaded bean; enroll results are bound without updating it.
                    CoursePagerActivity.this.course = bean;
                    CoursePagerActivity.this.bindCourse(bean);
                    if (CoursePagerActivity.this.groupId != null) {
                        LogUtils.a("setCurrentItem-groupid-" + CoursePagerActivity.this.groupId);
                    }
                } catch (Exception e) {
                    CoursePagerActivity.this.showToast("error");
                    Log.e("CoursePagerActivity", e.getMessage());
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                // The view fields are nulled by unbind in onDestroy, so a response arriving after
                // the screen closes finds no layout.
                if (CoursePagerActivity.this.refreshLayout != null) {
                    CoursePagerActivity.this.refreshLayout.setRefreshing(false);
                }
                CoursePagerActivity.this.showToast("error");
                LogUtils.d("CoursePagerActivity", e);
            }
        });
    }

    // A price of exactly 0 hides the buy bar. Otherwise the currency string is prepended with no
    // space to the amount formatted to two decimals, so currency "$" and 12.5 show as "$12.50",
    // and 0.5 shows as "0.50". Each call replaces the layout manager and adapter, so rebinding
    // redraws the whole list.
    private void bindCourse(CoursePagerBean bean) {
        if (bean.getPriceAmount() == 0.0f) {
            this.buyLayout.setVisibility(View.GONE);
        } else {
            this.buyLayout.setVisibility(View.VISIBLE);
            DecimalFormat df = new DecimalFormat("##0.00");
            String price = bean.getPriceCurrency() + df.format(bean.getPriceAmount());
            this.priceTv.setText(price);
            // The click listener is replaced on each bind, so only one buy handler is ever
            // attached.
            this.buyTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CoursePagerActivity.this.showBuyDialog();
                }
            });
        }
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(1);
        this.mCoursePagerRecycleView.setLayoutManager(linearLayoutManager);
        final CoursePagerRecycleViewApdapterNew cprvan = new CoursePagerRecycleViewApdapterNew(this, bean);
        cprvan.setOnItemClickListener(new CoursePagerRecycleViewApdapterNew.OnItemClickListener() {
            @Override
            public void onItemClick(String detailsId) {
                Intent intent = new Intent(CoursePagerActivity.this, DetailsActivity.class);
                Bundle b = new Bundle();
                b.putString("detailsId", detailsId);
                intent.putExtras(b);
                CoursePagerActivity.this.startActivity(intent);
            }
        });
        this.mCoursePagerRecycleView.setAdapter(cprvan);
    }

    @Override
    public void onRefresh() {
        Log.i("CoursePagerActivity", "refreshing");
        // The spinner is cleared in loadCourse's callbacks.
        loadCourse();
    }

    // Back from the system and the on-screen back view both go through exitToMain.
    @Override
    public void onBackPressed() {
        exitToMain();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_pager);
        // Must come before any view field is touched, because the bindings fill those fields.
        this.unbinder = ButterKnife.bind(this);
        // Registered before any request starts, so an enroll result or WechatBean posted during
        // loading is received.
        EventBus.getDefault().register(this);
        readDeepLinkParams();
        LogUtils.b("CoursePagerActivity", this.courseId);
        this.mCoursePagerIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CoursePagerActivity.this.exitToMain();
            }
        });
        // Started before the spinner is shown; the callbacks run later on the network response, so
        // they still clear it.
        loadCourse();
        this.refreshLayout.setColorSchemeColors(Color.RED, Color.BLUE, Color.GREEN);
        this.refreshLayout.setOnRefreshListener(this);
        // Shows the spinner for the initial load started above. The load's callbacks clear it.
        this.refreshLayout.setRefreshing(true);
    }

    // Undoes onCreate's registration and bindings; the null check covers a create that failed
    // before binding.
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        Unbinder unbinder = this.unbinder;
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    // Rebinds from any posted CoursePagerBean, including the one enrollCourse posts from this
    // screen.
    @Subscribe
    public  void onEvent(CoursePagerBean bean) {
        bindCourse(bean);
    }

    // A WechatBean event triggers a fresh load of the course; its getAgain value is only logged.
    @Subscribe
    public  void onEvent(WechatBean bean) {
        LogUtils.b("CoursePagerActivity", bean.getAgain());
        loadCourse();
    }

    // Reloads on return, for example after LoginActivity or ShopActivity, so the price bar and
    // list reflect a new enrollment or balance.
    @Override
    protected void onRestart() {
        super.onRestart();
        loadCourse();
    }
}
