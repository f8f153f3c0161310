/*
 * Runs the settings screen: subtitle and autoplay toggles, a language picker, cache clearing, web
 * pages for terms, privacy, feedback and invite, a store rating link, the version label and
 * logout. The two toggle states live in int fields that start from the launching intent's extras,
 * and the checkboxes change only those fields. syncSettings posts them to the server and stores
 * them in preferences on success; it runs on a non-root back press and on confirming a language
 * change. Cache clearing reports its outcome through the handler, which refreshes the cache-size
 * label. onCreate must bind views and read the extras before initViews, because initViews reads
 * both.
 */
package com.dallario.show.muse.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.apkfuns.logutils.LogUtils;
import com.dallario.show.muse.MainActivity;
import com.dallario.show.muse.R;
import com.dallario.show.muse.activity.base.BaseAppCompatActivity;
import com.dallario.show.muse.bean.FromSettingRefreshBean;
import com.dallario.show.muse.bean.SyncBean;
import com.dallario.show.muse.conf.Constants;
import com.dallario.show.muse.db.SQLOperateImpl;
import com.dallario.show.muse.network.JsonCallback;
import com.dallario.show.muse.network.JustCallback;
import com.dallario.show.muse.utils.ApkUtils;
import com.dallario.show.muse.utils.CacheUtils;
import com.dallario.show.muse.utils.PreferenceUtils;
import com.dallario.show.muse.utils.StrKit;
import com.lzy.okhttpserver.download.DownloadService;
import com.lzy.okhttputils.OkHttpUtils;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

public class SystemSettingActivity extends BaseAppCompatActivity {
    @BindView(R.id.terms_privacy_policy)
    RelativeLayout termsPrivacyPolicy;
    @BindView(R.id.terms_condition)
    RelativeLayout termsCondition;
    @BindView(R.id.system_setting_feedback)
    RelativeLayout systemSettingFeedback;
    @BindView(R.id.system_setting_ratting_tv)
    TextView systemSettingRattingTv;
    @BindView(R.id.terms_condition_tv)
    TextView termsConditionTv;
    @BindView(R.id.system_setting_version)
    RelativeLayout systemSettingVersion;
    @BindView(R.id.system_auto_play)
    RelativeLayout systemAutoPlay;
    @BindView(R.id.system_change_language)
    RelativeLayout systemChangeLanguage;
    @BindView(R.id.system_change_language_tv)
    TextView systemChangeLanguageTv;
    @BindView(R.id.system_setting_back_iv)
    TextView mSystemSettingBackIv;
    @BindView(R.id.system_setting_subtitle_cb)
    CheckBox subtitleCheckBox;
    @BindView(R.id.system_setting_auto_play_cb)
    CheckBox autoPlayCheckBox;
    @BindView(R.id.system_setting_subtitle)
    RelativeLayout mSystemSettingSubtitle;
    @BindView(R.id.system_setting_cache_tv)
    TextView mSystemSettingCacheTv;
    @BindView(R.id.system_setting_cache)
    RelativeLayout mSystemSettingCache;
    @BindView(R.id.system_setting_version_tv)
    TextView mSystemSettingVersionTv;
    @BindView(R.id.system_setting_exit)
    Button mSystemSettingExit;
    @BindView(R.id.system_setting_invite)
    RelativeLayout mSystemSettingInvite;
    @BindView(R.id.system_be_teacher)
    TextView beATeacher;
    @BindView(R.id.system_setting_ratting)
    RelativeLayout systemSettingRatting;
    private Unbinder unbinder;
    private Context context;
    private String languageName;
    /**
     * 1 means on and 0 means off; it starts from the "video_subtitles_on" extra, and Bundle.getInt
     * yields 0 when the key is absent.
     */
    private int subtitleOn;
    /**
     * Same 1/0 encoding, taken from the "auto_play_on_wifi" extra; it is stored under the
     * preference key "autoplay" after a successful sync.
     */
    private int autoPlayOn;
    /**
     * Comes from the "isGuest" extra and is false when it is missing; it switches the exit button
     * label and skips the logout request.
     */
    private boolean guestMode;
    /**
     * Holds one of "en", "zh_CN" or "zh_HK" once initViews resolves it; the picker dialog
     * overwrites it before the change is applied.
     */
    private String language;
    private String accessToken;
    private SQLOperateImpl sqlOperate;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so the
     * 6/7 messages from the cache dialog are handled on the UI thread in a later loop pass;
     * onDestroy drops any still pending.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 6: cache cleared, 7: clearing the cache failed
            switch (msg.what) {
                case 6:
                    showToast(getString(R.string.clear_ok));
                    try {
                        mSystemSettingCacheTv.setText(CacheUtils.getTotalCacheSize(SystemSettingActivity.this));
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtils.c(e);
                    }
                    break;
                case 7:
                    showToast(getString(R.string.clear_failed));
                    break;
            }
        }
    };

    /**
     * Wipes the database rows through deleteAll and removes every download task; it is used both
     * by cache clearing and after a successful logout, and it creates a fresh SQLOperateImpl on
     * each call.
     */
    private void clearLocalData() {
        sqlOperate = new SQLOperateImpl(context);
        sqlOperate.deleteAll();
        DownloadService.getDownloadManager().removeAllTask();
    }

    /**
     * When this activity is the root of its task, a plain back would leave the app, so
     * MainActivity is started in a cleared new task and this screen finishes. Settings are posted
     * to the server only on the non-root path.
     */
    private void exitToHome() {
        if (isTaskRoot()) {
            Intent intent = new Intent(context, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        } else {
            syncSettings();
            // super.onBackPressed is called directly because this class's onBackPressed calls
            // exitToHome, and calling it here would recurse.
            super.onBackPressed();
        }
    }

    private void initViews() {
        String baseUrl = PreferenceUtils.getString(context, Constants.BASE_URL);
        String faqUrl = baseUrl + "/v2/app/faq";
        String faqTitle = getResources().getString(R.string.activity_system_qusetion);
        // A guest sees the login label on the exit button; its click opens LoginActivity in either
        // mode.
        if (guestMode)
            mSystemSettingExit.setText(R.string.guide_login);
        mSystemSettingBackIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (canClick())
                    exitToHome();
            }
        });
        // The checked state is set before the listener is attached, so this initial setChecked
        // does not run the listener.
        if (subtitleOn == 1)
            subtitleCheckBox.setChecked(true);
        else
            subtitleCheckBox.setChecked(false);
        // Only the field changes here; nothing reaches preferences or the server until
        // syncSettings runs.
        subtitleCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    subtitleOn = 1;
                else
                    subtitleOn = 0;
            }
        });
        if (autoPlayOn == 1)
            autoPlayCheckBox.setChecked(true);
        else
            autoPlayCheckBox.setChecked(false);
        autoPlayCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    autoPlayOn = 1;
                else
                    autoPlayOn = 0;
            }
        });
        // A stored "language" preference wins; when it is blank, the device locale decides: zh_CN
        // maps to Simplified Chinese, zh_TW or zh_HK both map to code "zh_HK", and any other
        // locale maps to "en". For example, a device locale of zh_TW gives language "zh_HK" and
        // the Traditional Chinese label. A stored code other than zh_CN or zh_HK shows the English
        // label.
        language = PreferenceUtils.getString(this, "language");
        if (StrKit.isBlank(language)) {
            String locale = getResources().getConfiguration().locale.toString();
            if (locale.equals("zh_CN")) {
                languageName = "简体中文";
                language = "zh_CN";
            } else if (locale.equals("zh_TW") || locale.equals("zh_HK")) {
                languageName = "繁體中文";
                language = "zh_HK";
            } else {
                languageName = "English";
                language = "en";
            }
        } else {
            if (language.equals("zh_CN"))
                languageName = "简体中文";
            else if (language.equals("zh_HK"))
                languageName = "繁體中文";
            else
                languageName = "English";
        }
        systemChangeLanguageTv.setText(languageName);
        systemChangeLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The initial selection index must match the order of R.array.language_list: 0 is
                // en, 1 is zh_CN and 2 is zh_HK. An unrecognised code falls back to 0.
                final String[] languages = getResources().getStringArray(R.array.language_list);
                //初始化选择项
                int choice;
                if (language.equals("en"))
                    choice = 0;
                else if (language.equals("zh_CN"))
                    choice = 1;
                else if (language.equals("zh_HK"))
                    choice = 2;
                else
                    choice = 0;
                AlertDialog.Builder builder = new AlertDialog.Builder(SystemSettingActivity.this);
                builder.setTitle(getString(R.string.activity_system_change_language))
                        .setSingleChoiceItems(languages, choice, new DialogInterface.OnClickListener() {
                            // Tapping an item only records the code in the field; it takes effect
                            // only when the positive button is pressed.
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0)
                                    language = "en";
                                else if (which == 1)
                                    language = "zh_CN";
                                else if (which == 2)
                                    language = "zh_HK";
                            }
                        });
                builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming pushes the toggle values, applies the language through the
                        // base class's setLanguage, finishes this screen and restarts MainActivity
                        // in a cleared task, so screens are rebuilt in the new language. The sync
                        // call returns at once and its result arrives later.
                        syncSettings();
                        setLanguage(language);
                        finish();
                        Intent intent = new Intent(SystemSettingActivity.this, MainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }
                });
                builder.setNegativeButton(getString(R.string.cancle), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        });
        // When computing the size throws, the label keeps its layout text.
        try {
            mSystemSettingCacheTv.setText(CacheUtils.getTotalCacheSize(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
        mSystemSettingCache.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (canClick()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(SystemSettingActivity.this);
                    builder.setView(LayoutInflater.from(SystemSettingActivity.this).inflate(R.layout.systemsetting_cache, null));
                    builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Clearing runs synchronously on the UI thread. If clearLocalData
                            // throws, clearAllCache is skipped and message 7 is sent instead of 6.
                            dialog.dismiss();
                            Message msg = new Message();
                            try {
                                clearLocalData();
                                CacheUtils.clearAllCache(SystemSettingActivity.this);
                                msg.what = 6;
                                handler.sendMessage(msg);
                            } catch (Exception e) {
                                e.printStackTrace();
                                LogUtils.c(e);
                                msg.what = 7;
                                handler.sendMessage(msg);
                            }
                        }
                    });
                    builder.setNegativeButton(getString(R.string.cancle), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                }
            }
        });
        termsPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (canClick()) {
                    Intent intent = new Intent(context, WebviewActivity.class);
                    intent.putExtra("url", "http://www.videoapp.example/terms/privacy-policy");
                    intent.putExtra("title", getString(R.string.privacy_policy_tips));
                    startActivity(intent);
                }
            }
        });
        termsCondition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (canClick()) {
                    Intent intent = new Intent(context, WebviewActivity.class);
                    intent.putExtra("url", "http://www.videoapp.example/v2/app/terms");
                    intent.putExtra("title", getString(R.string.userterms_tips));
                    startActivity(intent);
                }
            }
        });
        systemSettingRatting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (canClick()) {
                    try {
                        // The market: scheme opens an installed store app. If no activity handles
                        // it, startActivity throws ActivityNotFoundException and the web store
                        // page is opened instead.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.dallario.show.muse")));
                    } catch (ActivityNotFoundException anf) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://sj.qq.com/myapp/detail.htm?apkName=com.dallario.show.muse")));
                    }
                }
            }
        });
        mSystemSettingVersionTv.setText(ApkUtils.getVersionName(this));
        mSystemSettingExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!canClick())
                    return;
                // The login screen starts, in a cleared task, before the logout request finishes.
                Intent intent = new Intent(SystemSettingActivity.this, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                // The logout request is sent only for a signed-in user; a guest just goes to login.
                if (guestMode)
                    return;
                String url = PreferenceUtils.getString(context, Constants.BASE_URL);
                // The token is cleared, the "logout" flag is set and local data is wiped only in
                // onSuccess, so a failed request leaves the stored token in place.
                OkHttpUtils.post(url + "/v2/user/logout")
                        .execute(new JustCallback<String>(String.class) {
                            @Override
                            public void onSuccess(String s, Call call, Response response) {
                                PreferenceUtils.putString(SystemSettingActivity.this, "login_access_token", null);
                                PreferenceUtils.putBoolean(SystemSettingActivity.this, "logout", true);
                                clearLocalData();
                            }
                        });
            }
        });
        // The title is read once here and captured for the invite page. The invite URL is read
        // from "beteacheurl" each time the row is clicked, and this click is not gated by
        // canClick.
        String betaTeacherTitle = PreferenceUtils.getString(context, "betachertitle");
        beATeacher.setText(PreferenceUtils.getString(context, "betachertitle"));
        mSystemSettingInvite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent1 = new Intent(context, WebviewActivity.class);
                Bundle bundle1 = new Bundle();
                bundle1.putString("url", PreferenceUtils.getString(context, "beteacheurl"));
                bundle1.putString("title", betaTeacherTitle);
                intent1.putExtras(bundle1);
                startActivity(intent1);
            }
        });
    }

    /**
     * Values are sent as the strings "0" or "1". Both are written to preferences, and only after
     * the server reports success.
     */
    private void syncSettings() {
        // The base URL comes from preferences at call time.
        String url = PreferenceUtils.getString(context, Constants.BASE_URL);
        OkHttpUtils.post(url + "/v2/user/settings")
                .params("video_subtitles_on", String.valueOf(subtitleOn))
                .params("should_not_appear", "in the settings")
                .params("auto_play_on_wifi", String.valueOf(autoPlayOn))
                .execute(new JsonCallback<SyncBean>(SyncBean.class) {
                    @Override
                    public void onSuccess(SyncBean settingBean, Call call, Response response) {
                        // The SyncBean response body is not read. On success, subscribers to
                        // FromSettingRefreshBean on the default EventBus are told to refresh. Any
                        // exception while storing or posting shows an "error" toast.
                        try {
                            PreferenceUtils.putInt(context, "autoplay", autoPlayOn);
                            PreferenceUtils.putInt(context, "video_subtitles_on", subtitleOn);
                            EventBus.getDefault().post(new FromSettingRefreshBean("on"));
                        } catch (Exception e) {
                            showToast("error");
                            LogUtils.c(e);
                        }
                    }
                });
    }

    /**
     * Hardware back takes the same path as the on-screen back control.
     */
    @Override
    public void onBackPressed() {
        exitToHome();
    }

    /**
     * The binding class attaches this to the feedback row through a debouncing listener. The
     * access token read in onCreate is added to the feedback URL as a query parameter.
     */
    @OnClick(R.id.system_setting_feedback)
    public void onClick() {
        Intent intent = new Intent(context, WebviewActivity.class);
        Bundle bundle = new Bundle();
        String baseUrl = PreferenceUtils.getString(context, Constants.BASE_URL);
        String faqUrl = baseUrl + "/v2/app/feedback" + "?access_token=" + accessToken;
        String faqTitle = getString(R.string.activity_system_feedback);
        bundle.putString("url", faqUrl);
        bundle.putString("title", faqTitle);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * The launching intent must carry an extras bundle, because getExtras is dereferenced
     * directly.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_setting);
        // Binding has to come before initViews, which reads every bound view field.
        this.unbinder = ButterKnife.bind(this);
        this.context = this;
        Bundle bundle = getIntent().getExtras();
        subtitleOn = bundle.getInt("video_subtitles_on");
        autoPlayOn = bundle.getInt("auto_play_on_wifi");
        guestMode = bundle.getBoolean("isGuest");
        accessToken = PreferenceUtils.getString(this, "login_access_token");
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending cache messages are removed first so handleMessage cannot write to a label that
        // unbind has just set to null.
        handler.removeCallbacksAndMessages(null);
        if (unbinder != null)
            unbinder.unbind();
    }

}
