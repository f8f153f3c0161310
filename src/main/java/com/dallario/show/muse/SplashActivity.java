/*
 * Runs the app's launch screen. On first use it shows a privacy consent dialog, then asks the
 * server for app settings, saves them to preferences, and may show an update prompt before routing
 * the user. Users without a stored access token go to GuideActivity, and the rest see a
 * full-screen banner with a per-second countdown; a failed request falls back to MainActivity. The
 * API host is written to preferences under HOST_KEY before the banner requests run, because they
 * read it back from there rather than from the field. The banner list and countdown are shared
 * between the banner callback, the click handlers and the countdown runnable on the handler, which
 * onDestroy stops.
 */
package com.dallario.show.muse;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.apkfuns.logutils.LogUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.dallario.show.muse.activity.WebviewActivity;
import com.dallario.show.muse.activity.base.BaseActivity;
import com.dallario.show.muse.bean.AppPreferencesBean;
import com.dallario.show.muse.bean.BannerBean;
import com.dallario.show.muse.conf.Constants;
import com.dallario.show.muse.network.JsonCallback;
import com.dallario.show.muse.network.NotokenCallback;
import com.dallario.show.muse.utils.PreferenceUtils;
import com.dallario.show.muse.utils.StrKit;
import com.lzy.okhttputils.OkHttpUtils;
import com.mob.MobSDK;
import com.mob.OperationCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Response;

public class SplashActivity extends BaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Views bound by SplashActivity_ViewBinding when onCreate calls ButterKnife.bind; they stay
     * null until then and are cleared again by unbind in onDestroy.
     */
    @BindView(R.id.banner_skip)
    RelativeLayout bannerSkip;
    @BindView(R.id.loading_progress)
    ProgressBar bannerLoading;
    @BindView(R.id.close_tv)
    TextView closeTv;

    /**
     * The API host, stored under HOST_KEY for every later request. The "api.host" setting points it
     * at another server.
     */
    public static String getApiHost() {
        return System.getProperty("api.host", "https://api.examplevid.example");
    }

    /**
     * Read once when the activity is constructed, so a later change to the system property has no
     * effect on this instance.
     */
    private final String apiHost = getApiHost();
    /**
     * Copied from the preferences response and saved under its preference key; this class does not
     * read it back.
     */
    private boolean guestAllowed;
    /**
     * Released in onDestroy; it is null only if onCreate never reached the bind call.
     */
    private Unbinder unbinder;
    /**
     * Holds at most one privacy dialog; showPrivacyDialog cancels any earlier one before making a
     * new one.
     */
    private AlertDialog privacyDialog;
    /**
     * Banner image view, looked up by id in onCreate because it is not one of the bound fields.
     */
    private ImageView bannerImage;
    /**
     * Set by fetchBanners; only the first entry is ever shown, timed or reported as read.
     */
    private List<BannerBean.BannersBean> banners;
    /**
     * Seconds left on the banner timer, seeded from the first banner's show timer and decremented
     * by countdownRunnable on each tick.
     */
    private int countdown;
    private String bannerLink;
    /**
     * Set to this activity in onCreate so the anonymous callbacks can build intents and Glide
     * requests.
     */
    private Context context;


    @BindView(R.id.splash_iv)
    ImageView splashIv;
    /**
     * Positions of digit characters in the current countdown text, rebuilt on every tick.
     */
    private List<Integer> highlightIndices;

    /**
     * Created with the activity, so it posts to the thread that built the activity, where views
     * may be touched.
     */
    Handler handler = new Handler();
    /**
     * Ticks once a second after the banner image is ready. Each run shows the current value, then
     * decrements it; when the value drops to -1 it opens MainActivity and reports the banner read.
     * For a show timer of 3 the text shows 3, 2, 1 and 0 one second apart, and the run that shows
     * 0 also leaves the screen.
     */
    Runnable countdownRunnable = new Runnable() {

        @Override
        public void run() {
            closeTv.setText("");
            String text = String.format(getString(R.string.banner_close), countdown);

            // Each character is tested on its own, so a two-digit count such as 10 gets a separate
            // span on each digit.
            highlightIndices = new ArrayList<>();
            for (int i = 0; i < text.length(); i++) {
                if (isAllDigits(String.valueOf(text.charAt(i)))) {
                    highlightIndices.add(i);
                }
            }

            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);
            for (int i = 0; i < highlightIndices.size(); i++) {
                // Both spans cover one character; AbsoluteSizeSpan(50) sets that digit's size in
                // pixels.
                spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.RED),
                        highlightIndices.get(i),
                        highlightIndices.get(i) + 1,
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                spannableStringBuilder.setSpan(new AbsoluteSizeSpan(50),
                        highlightIndices.get(i),
                        highlightIndices.get(i) + 1,
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            closeTv.setText(spannableStringBuilder);
            countdown--;
            LogUtils.a(countdown);
            // Navigation happens before the read report, and markBannerRead's error paths check
            // isFinishing so they do not start MainActivity a second time.
            if (countdown == -1) {
                Intent intent = new Intent(context, MainActivity.class);
                startActivity(intent);
                finish();
                markBannerRead(banners.get(0).getId());

            } else
                handler.postDelayed(this, 1000);

        }
    };


    /**
     * Sends the device id and fixed source fields to the preferences endpoint and stores the
     * returned settings. The device id is generated once as a random UUID and kept in preferences,
     * so later launches send the same value. Every outcome stores the host under HOST_KEY before
     * going on, since fetchBanners and markBannerRead read the host from there.
     */
    private void requestAppPreferences() {
        String deviceId = PreferenceUtils.getString(this, "deviceid");
        // An empty stored id is treated as missing and replaced.
        if (deviceId == null || TextUtils.isEmpty(deviceId)) {
            deviceId = UUID.randomUUID().toString();
            PreferenceUtils.putString(this, "deviceid", deviceId);
        }
        LogUtils.b("SplashActivity", deviceId);

        // The device id is the only varying parameter; the push id is sent empty and the source
        // value is fixed.
        OkHttpUtils.post(apiHost + "/v2/app/preferences")
                .params("deviceId", deviceId)
                .params("jpushId", "")
                .params("apkSource", "forthirdparty")
                .execute(new NotokenCallback<AppPreferencesBean>(AppPreferencesBean.class) {
                    @Override
                    public void onSuccess(AppPreferencesBean appPreferencesBean, Call call, Response response) {
                        // Any exception here, such as a null nested bean, lands in the catch
                        // below. That path shows "error" and goes on as a failed request does.
                        try {
                            System.out.println(appPreferencesBean.toString());
                            PreferenceUtils.putString(context, Constants.HOST_KEY, apiHost);
                            AppPreferencesBean.WebBean web = appPreferencesBean.getWeb();
                            AppPreferencesBean.SystemMessagesBean messagesBean = appPreferencesBean.getSystem_messages();
                            String value40301 = messagesBean.getValue40301();
                            String value40302 = messagesBean.getValue40302();
                            String shop_banner_title = messagesBean.getShop_banner_title();
                            // The video download settings object is read twice here, once for the
                            // limit and once for the enabled flag.
                            int limit = appPreferencesBean.getVideoDownloads().getLimit();
                            boolean show_page_title = web.isShow_page_title();
                            PreferenceUtils.putBoolean(SplashActivity.this, "show_page_title", show_page_title);

                            PreferenceUtils.putString(SplashActivity.this, "value40301", value40301);
                            PreferenceUtils.putString(SplashActivity.this, "value40302", value40302);
                            PreferenceUtils.putString(SplashActivity.this, "shop_banner_title", shop_banner_title);
                            PreferenceUtils.putString(SplashActivity.this, "shop_url", appPreferencesBean.getShop_url());
                            PreferenceUtils.putString(SplashActivity.this, "shop_banner_url", appPreferencesBean.getShop_banner_url());
                            LogUtils.a(appPreferencesBean.isGuestAsUser());
                            PreferenceUtils.putBoolean(context, "guestAsUser", appPreferencesBean.isGuestAsUser());
                            PreferenceUtils.putBoolean(context, "downloadenable", appPreferencesBean.getVideoDownloads().isEnable());
                            PreferenceUtils.putInt(SplashActivity.this, "downloadlimit", limit);
                            guestAllowed = appPreferencesBean.isGuest_allowed();

                            PreferenceUtils.putBoolean(SplashActivity.this, "gust_allowed", guestAllowed);

                            // A prompt is shown only when the server returns exactly one update
                            // entry; an empty list or several entries skip the prompt and continue
                            // the launch. Whether that entry is mandatory picks the dialog: the
                            // forced one cannot lead into the app, the optional one can.
                            if (appPreferencesBean.getVersion_update().size() == 1) {
                                String msg = appPreferencesBean.getVersion_update().get(0).getMessage();
                                if (appPreferencesBean.getVersion_update().get(0).isIsMandatory()) {
                                    showForcedUpdateDialog(msg);
                                } else if (!appPreferencesBean.getVersion_update().get(0).isIsMandatory()) {
                                    showOptionalUpdateDialog(msg);
                                } else
                                    enterMainFlow();
                            } else
                                enterMainFlow();

                        } catch (Exception e) {
                            showMessage("error");
                            LogUtils.c(e);
                            onError(call, response, e);
                        }
                    }

                    // Used for server errors and, through the catch above, for malformed
                    // responses: the host is still saved and the user goes straight to
                    // MainActivity, bypassing guide, banner and update checks.
                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        PreferenceUtils.putString(context, Constants.HOST_KEY, apiHost);
                        Intent intent = new Intent(context, MainActivity.class);
                        startActivity(intent);
                        finish();
                    }

                    // Transport failures take the same path as onError.
                    @Override
                    public void parseNetworkFail(Call call, IOException e) {
                        PreferenceUtils.putString(context, Constants.HOST_KEY, apiHost);
                        Intent intent = new Intent(context, MainActivity.class);
                        startActivity(intent);
                        finish();

                    }
                });
    }

    private void startBannerFlow() {


        fetchBanners();    //获取banner列表
    }

    /**
     * Reports the given banner as read, using the host saved under HOST_KEY. Every caller has
     * already started MainActivity and finished, so the response body is ignored.
     */
    private void markBannerRead(int id) {

        OkHttpUtils.post(PreferenceUtils.getString(context, Constants.HOST_KEY) + "/v2/ads/full-screen-banners/" + String.valueOf(id) + "/read")
                .execute(new JsonCallback<BannerBean>(BannerBean.class) {
                    @Override
                    public void onSuccess(BannerBean bannerBean, Call call, Response response) {
                        // nothing
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        // the callers have already started the next screen
                        if (isFinishing()) return;
                        Intent intent = new Intent(context, MainActivity.class);
                        startActivity(intent);
                        finish();
                    }

                    @Override
                    public void parseNetworkFail(Call call, IOException e) {
                        if (isFinishing()) return;
                        Intent intent = new Intent(context, MainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                });
    }


    /**
     * Opens the app's store listing. If no installed app handles the market scheme,
     * ActivityNotFoundException sends the user to a web listing instead. Both paths clear the task
     * and finish this screen.
     */
    private void openAppStore() {
        try {
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=com.dallario.show.muse"));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        } catch (ActivityNotFoundException e) {

            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("http://sj.qq.com/myapp/detail.htm?apkName=com.dallario.show.muse"));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
    }


    /**
     * Loads the full-screen banner list from the saved host and shows the first banner. An empty
     * list goes straight to MainActivity without a read report. A null list or any other exception
     * in the callback lands in the catch and goes the same way through onError.
     */
    private void fetchBanners() {

        OkHttpUtils.get(PreferenceUtils.getString(this, Constants.HOST_KEY) + "/v2/ads/full-screen-banners")
                .execute(new JsonCallback<BannerBean>(BannerBean.class) {
                    @Override
                    public void onSuccess(BannerBean bannerBean, Call call, Response response) {
                        try {
                            banners = bannerBean.getBanners();
                            // The skip handler is attached before the size check, but the skip
                            // view is made visible only when a banner exists.
                            bannerSkip.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Skipping finishes first and reports the banner read
                                    // afterwards, in the same order as the countdown.
                                    Intent intent = new Intent(context, MainActivity.class);
                                    startActivity(intent);
                                    finish();
                                    markBannerRead(banners.get(0).getId());
                                }
                            });

                            if (banners.size() > 0) {
                                bannerLoading.setVisibility(View.VISIBLE);
                                bannerSkip.setVisibility(View.VISIBLE);
                                // The timer starts from the first banner's show timer value; with
                                // 5, the first tick shows 5.
                                countdown = banners.get(0).getShowTimer();
                                LogUtils.a(countdown);
                                bannerLoading.setVisibility(View.VISIBLE);

                                RequestBuilder requestBuilder = Glide.with(context).load(banners.get(0).getUrl()).centerCrop();
                                // The countdown is posted only once the image is ready, so the
                                // timer does not run while the image is loading. Returning false
                                // from both callbacks lets Glide go on to set the drawable or run
                                // its own failure handling.
                                requestBuilder.listener(new RequestListener<Drawable>() {
                                    @Override
                                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                        bannerLoading.setVisibility(View.GONE);
                                        handler.postDelayed(countdownRunnable, 1000);
                                        return false;

                                    }
                                });
                                requestBuilder.into(bannerImage);
                                // A click does nothing when the link is blank. Otherwise the link
                                // is opened by the system only if it contains the checked
                                // substring, and any other link goes to MainActivity instead.
                                // Either way the banner is reported read after this screen
                                // finishes.
                                bannerImage.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (StrKit.notBlank(banners.get(0).getLink())) {
                                            bannerLink = banners.get(0).getLink();

                                            if (!bannerLink.contains("examplevid")) {
                                                Intent intent = new Intent(context, MainActivity.class);
                                                startActivity(intent);
                                                finish();
                                                markBannerRead(banners.get(0).getId());

                                            } else {
                                                // The link opens in whichever app handles
                                                // ACTION_VIEW for it, in a new task.
                                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                intent.setData(Uri.parse(bannerLink));
                                                startActivity(intent);
                                                finish();
                                                markBannerRead(banners.get(0).getId());
                                            }
                                        }
                                    }
                                });
                            } else {
                                Intent intent = new Intent(context, MainActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        } catch (Exception e) {
                            showMessage("error");
                            LogUtils.c(e);
                            onError(call, response, e);
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        Intent intent = new Intent(context, MainActivity.class);
                        startActivity(intent);
                        finish();
                    }

                    @Override
                    public void parseNetworkFail(Call call, IOException e) {
                        Intent intent = new Intent(context, MainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                });


    }




    /**
     * A null stored access token sends the user to GuideActivity; any stored value, even an empty
     * string, continues to the banner.
     */
    private void enterMainFlow() {

        String accessToken = PreferenceUtils.getString(this, "login_access_token");
        if (accessToken == null) {
            startActivity(new Intent(this, GuideActivity.class));
            finish();
        } else {
            startBannerFlow();
        }
    }

    /**
     * Mandatory update prompt. Confirm opens the store listing, and cancel closes this screen
     * without starting any other, so the launch cannot go on past this version.
     */
    private void showForcedUpdateDialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg);
        builder.setTitle(getString(R.string.tips));
        // Back would close the dialog without a choice and leave the launch stuck here.
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                openAppStore();

            }
        });
        builder.setNegativeButton(getString(R.string.cancle), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                SplashActivity.this.finish();
            }
        });
        builder.create().show();
    }

    /**
     * Optional update prompt. Confirm opens the store, and cancel continues the launch through
     * enterMainFlow. It cannot be dismissed with Back either, so one of the two buttons decides.
     */
    private void showOptionalUpdateDialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg);
        builder.setTitle(getString(R.string.tips));
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                openAppStore();

            }
        });
        builder.setNegativeButton(getString(R.string.cancle), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                enterMainFlow();

            }
        });
        builder.create().show();
    }


    /**
     * Binds the views, then chooses the first step of the launch. The privacy dialog comes first
     * while the first-use flag is unset or true; otherwise the preferences request runs directly.
     * The flag is cleared only when the user agrees in the privacy dialog.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        unbinder = ButterKnife.bind(this);
        findViewById(R.id.splash_view);
        context = this;
        //获取屏幕宽度
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        bannerImage = findViewById(R.id.banner_vp);

        boolean firstUse = PreferenceUtils.getBoolean(this, "splash_frist_use", true);

        if (firstUse) {
            showPrivacyDialog();

        } else {
            requestAppPreferences();
        }
    }

    // 正则匹配规则
    private boolean isAllDigits(final CharSequence str) {
        // 仅当整个序列是单个非数字字符时返回 false。
        final Pattern NON_DIGIT_PATTERN = Pattern.compile("[^0-9]");
        // countdownRunnable passes one character at a time, so here a digit gives true and any
        // other character gives false.
        return !NON_DIGIT_PATTERN.matcher(str.toString()).matches();
    }

    /**
     * Builds the consent dialog with a custom layout, with three clickable red spans in its text
     * that open the terms, the privacy policy and the SDK provider's policy in WebviewActivity.
     * Cancel reports refusal and closes the screen. Agree reports consent, clears the first-use
     * flag and starts the preferences request.
     */
    private void showPrivacyDialog() {
        if (privacyDialog != null) {
            privacyDialog.cancel();
            privacyDialog = null;
        }

        privacyDialog = new AlertDialog.Builder(this).create();

        // The dialog is shown before its window content is replaced, because AlertDialog installs
        // its own layout when first shown, which would overwrite content set earlier.
        privacyDialog.show();
        // Not cancelable, so the user must pick one of the two buttons.
        privacyDialog.setCancelable(false);
        Window window = privacyDialog.getWindow();
        if (null != window) {
            // 设置窗口的内容页面,dialog_privacy.xml文件中定义view内容
            window.setContentView(R.layout.dialog_privacy);
            //设置window的gravity
            window.setGravity(Gravity.CENTER);

            TextView tvContent = (TextView) window.findViewById(R.id.tv_content);
            TextView tvCancel = (TextView) window.findViewById(R.id.tv_cancel);
            TextView tvAgree = (TextView) window.findViewById(R.id.tv_agree);

            String content = getString(R.string.splash_privacy_content);
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
            spannableStringBuilder.append(content);
            //用户条款
            int start = content.indexOf("《");
            String userterms_tips_match = getResources().getString(R.string.guide_userterms_tips_match);
            // 设置链接
            ClickableSpan userterms_tips_clickable = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent(SplashActivity.this, WebviewActivity.class);
                    intent.putExtra("url", "http://www.examplevid.example/v2/app/terms");
                    intent.putExtra("title", getString(R.string.userterms_tips));
                    startActivity(intent);

                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    // Overrides the link colour that the base call sets, so the span draws red.
                    ds.setColor(getResources().getColor(R.color.red));
                    // 去除超链接下划线
                    ds.setUnderlineText(false);
                }
            };
            // The span starts at the first 《 and runs the title's length plus 2, covering the
            // opening mark, the title and the closing mark. With the 《 at index 3 and a
            // four-character title, it spans 3 to 9.
            spannableStringBuilder.setSpan(userterms_tips_clickable, start, start + userterms_tips_match.length() + 2, 0);

            //隐私政策
            int start2 = content.lastIndexOf("《");
            // lastIndexOf picks the final 《 in the text, so this span marks the second bracketed
            // title when the text holds two.
            String userterms_tips_match2 = getResources().getString(R.string.privacy_policy_tips);
            // 设置链接
            ClickableSpan userterms_tips_clickable2 = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent(SplashActivity.this, WebviewActivity.class);
                    intent.putExtra("url", "http://www.examplevid.example/terms/privacy-policy");
                    intent.putExtra("title", getString(R.string.privacy_policy_tips));
                    startActivity(intent);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(getResources().getColor(R.color.red));
                    // 去除超链接下划线
                    ds.setUnderlineText(false);
                }
            };
            spannableStringBuilder.setSpan(userterms_tips_clickable2, start2, start2 + userterms_tips_match2.length() + 2, 0);


            // The policy link is found by its own address in the text, and the span covers exactly
            // that address.
            int mobIndex = content.indexOf("http://www.mob.com/about/policy");
            ClickableSpan mob = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent(SplashActivity.this, WebviewActivity.class);
                    intent.putExtra("url", "http://www.mob.com/about/policy");
                    intent.putExtra("title", getString(R.string.privacy_policy_tips));
                    startActivity(intent);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(getResources().getColor(R.color.red));
                    // 去除超链接下划线
                    ds.setUnderlineText(false);
                }
            };
            spannableStringBuilder.setSpan(mob, mobIndex, mobIndex + "http://www.mob.com/about/policy".length(), 0);

            //为文字添加连接,使其可点击
            tvContent.setMovementMethod(LinkMovementMethod.getInstance());
            // The LinkMovementMethod set above routes touches on the text to the ClickableSpan
            // onClick handlers, and SPANNABLE keeps the spans in the shown text.
            tvContent.setText(spannableStringBuilder, TextView.BufferType.SPANNABLE);
            // Refusal is reported to the SDK, and the screen closes without saving the first-use
            // flag, so the dialog appears again on the next launch.
            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submitPrivacyGrant(false);
                    privacyDialog.cancel();
                    finish();
                }
            });

            tvAgree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The grant is submitted and remembered before requestAppPreferences starts
                    // the rest of the launch.
                    submitPrivacyGrant(true);
                    PreferenceUtils.putBoolean(SplashActivity.this, "splash_frist_use", false);
                    privacyDialog.cancel();
                    requestAppPreferences();
                }
            });
        }
    }

    /**
     * Passes the user's choice to MobSDK. Success and failure are only logged, and the launch does
     * not wait for the result.
     */
    private void submitPrivacyGrant(boolean isgrantable) {
        MobSDK.submitPolicyGrantResult(isgrantable, new OperationCallback<Void>() {
            @Override
            public void onComplete(Void v) {
                Log.d("SplashActivity", "隐私协议授权结果提交：成功");
            }

            @Override
            public void onFailure(Throwable throwable) {
                Log.d("SplashActivity", "隐私协议授权结果提交：失败");
            }
        });
    }


    /**
     * Cancels the privacy dialog so it does not outlive the activity, removes any pending
     * countdown tick so it cannot run after the screen is gone, and releases the view bindings.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (privacyDialog != null) {
            privacyDialog.cancel();
            privacyDialog = null;
        }
        handler.removeCallbacks(countdownRunnable);
        if (unbinder != null)
            unbinder.unbind();
    }



}
