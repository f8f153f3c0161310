/*
 * Hosts a JavaScript-enabled WebView whose URL and title come from intent extras, or from the
 * stored API base URL for the messages deep link. onCreate binds the views and reads the base URL.
 * parseIntent then picks the URL and title, and setupWebView uses them to choose one of three
 * modes. The messages and FAQ pages load with a bearer-token header. A title of "question" gives a
 * page with no header bar that closes on two custom event links. Anything else loads as a plain
 * page under a title bar. The base URL is shared by parseIntent, setupWebView and isApiUrl, so it
 * must be read before those run.
 */
package com.dallario.show.muse.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.airbnb.deeplinkdispatch.DeepLink;
import com.apkfuns.logutils.LogUtils;
import com.dallario.show.muse.MainActivity;
import com.dallario.show.muse.R;
import com.dallario.show.muse.activity.base.BaseAppCompatActivity;
import com.dallario.show.muse.bean.ReddotBean;
import com.dallario.show.muse.conf.Constants;
import com.dallario.show.muse.utils.PreferenceUtils;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * DeepLinkDispatch marks intents it starts with the is_deep_link_flag extra, which parseIntent
 * checks.
 */
@DeepLink({"showmuse://page/user/messages"})
public class WebviewActivity extends BaseAppCompatActivity {

    @BindView(R.id.beateacher_iv_back)
    TextView mBeateacherIvBack;
    @BindView(R.id.beateacher_tv_title)
    TextView mBeateacherTvTitle;
    @BindView(R.id.beateacher_iv_right)
    TextView mBeateacherIvRight;
    @BindView(R.id.beateacher_top)
    RelativeLayout mBeateacherTop;

    @BindView(R.id.beateacher_webview)
    WebView mBeateacherWebview;
    @BindView(R.id.loading_progress)
    ProgressBar loadingProgress;

    // Set by parseIntent and compared in setupWebView to pick the display mode.
    private String title;
    private String url;
    private Unbinder unbinder;
    // The same object as this; the plain mode's page-finished callback uses it as the Context for
    // preferences.
    private Activity activity;
    // Prefix for the messages and FAQ paths, and the origin that isApiUrl compares against;
    // isApiUrl treats null as no match.
    private String apiBaseUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_be_atechaer);
        unbinder = ButterKnife.bind(this);
        activity = this;
        mBeateacherWebview.getSettings().setJavaScriptEnabled(true);
        Bundle bundle = getIntent().getExtras();
        // Must come before parseIntent and setupWebView, which both build or compare URLs from it.
        apiBaseUrl = PreferenceUtils.getString(this, Constants.BASE_URL);
        mBeateacherIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateHomeOrBack();
            }
        });

        parseIntent();
        setupWebView();
    }

    private void parseIntent() {
        // A deep-link launch carries no url or title extras, so the messages page and its string
        // resource fill them in; a direct launch must supply both extras.
        boolean isDeepLink = getIntent().getBooleanExtra("is_deep_link_flag", false);

        if (isDeepLink) {
            LogUtils.e("Deeplink params: " + getIntent().getExtras());
            url = apiBaseUrl + "/v2/user/messages";
            title = getResources().getString(R.string.message);
        } else {
            url = getIntent().getExtras().getString("url");
            title = getIntent().getExtras().getString("title");
        }

    }

    private void setupWebView() {
        // Exact string equality selects the authenticated mode: with base B, only B +
        // "/v2/user/messages" or B + "/v2/app/faq" match, while B + "/v2/app/faq?x=1" falls to the
        // other branches.
        if (url.equals(apiBaseUrl + "/v2/user/messages") || url.equals(apiBaseUrl + "/v2/app/faq")) {
            String token = PreferenceUtils.getString(this, "login_access_token");
            Map<String, String> map = new HashMap<>();
            // This header map is captured by the client below and sent again on later navigations
            // to the API origin.
            map.put("Authorization", "Bearer " + token);
            mBeateacherTvTitle.setText(title);
            mBeateacherWebview.loadUrl(url, map);
            LogUtils.f("WebviewActivity", url);
            LogUtils.f("WebviewActivity", String.valueOf(map.keySet()));
            mBeateacherWebview.setWebViewClient(new WebViewClient() {

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Log.i("showmuse", url);
                    // Links to lesson comments open the lesson details at the given reply
                    if (url.contains("comments") && url.contains("lessons")) {
                        String[] data = url.split("/");
                        // Stays empty when no segment equals exactly "lessons", for example when
                        // the word appears only inside a longer segment.
                        String detailsId = "";
                        for (int i = 0; i < data.length; i++) {
                            if (data[i].equals("lessons")) {
                                detailsId = data[i + 1];
                                break;
                            }
                        }
                        String replyId = data[data.length - 1];
                        Log.i("showmuse", detailsId);
                        Log.i("showmuse", replyId);

                        Intent i = new Intent(WebviewActivity.this, DetailsActivity.class);
                        Bundle b = new Bundle();
                        b.putString("detailsId", detailsId);
                        b.putString("replyId", replyId);
                        i.putExtras(b);
                        startActivity(i);
                        return true;
                    }

                    // Links with the app's own scheme go back to the system as ACTION_VIEW, so
                    // deep-link routing picks the target screen.
                    if (url.contains("showmuse://page")) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setData(Uri.parse(url));
                        context.startActivity(intent);
                    } else if (isApiUrl(url)) {
                        view.loadUrl(url, map);
                    } else {
                        view.loadUrl(url);
                    }
                    return true;
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    loadingProgress.setVisibility(View.VISIBLE);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    LogUtils.b("WebviewActivity", "BeAteacherActivity");
                    loadingProgress.setVisibility(View.GONE);
                    // After each finished page, a nonzero stored messagestotal posts
                    // ReddotBean("gone") on EventBus; a value of zero posts nothing.
                    int messagestotal = PreferenceUtils.getInt(WebviewActivity.this, "messagestotal");
                    if (messagestotal != 0) {
                        EventBus.getDefault().post(new ReddotBean("gone"));
                    }
                }
            });
        } else {
            // An exact, case-sensitive match on "question" hides the top bar and uses the
            // event-link client below.
            if (title.equals("question")) {
                mBeateacherTop.setVisibility(View.GONE);
                mBeateacherWebview.loadUrl(url);

                mBeateacherWebview.setWebViewClient(new WebViewClient() {

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        LogUtils.b("WebviewActivity", url);
                        // Every link is consumed here, so the page cannot navigate; the two event
                        // URLs close the activity, and all other links are ignored.
                        if (url.equals("smevent://continue_lesson") || url.equals("smevent://skip_question")) {
                            finish();
                        }
                        return true;
                    }

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        super.onPageStarted(view, url, favicon);
                        loadingProgress.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        loadingProgress.setVisibility(View.GONE);
                    }
                });
            } else {
                mBeateacherTvTitle.setText(title);
                mBeateacherWebview.loadUrl(url);
                mBeateacherWebview.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public void onProgressChanged(WebView view, int newProgress) {
                        // Hides the spinner once progress reaches 80, ahead of onPageFinished; the
                        // visibility check skips repeat calls for 90, 100 and so on.
                        if (loadingProgress.getVisibility() == View.VISIBLE
                                && newProgress >= 80) {
                            loadingProgress.setVisibility(View.GONE);
                        }
                    }
                });

                mBeateacherWebview.setWebViewClient(new WebViewClient() {

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // Every link reloads inside this WebView with no extra headers.
                        view.loadUrl(url);
                        return true;
                    }

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        super.onPageStarted(view, url, favicon);
                        loadingProgress.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        loadingProgress.setVisibility(View.GONE);

                        //修改标题
                        if (PreferenceUtils.getBoolean(activity, "show_page_title")) {
                            mBeateacherTvTitle.setText(view.getTitle());
                        }
                    }
                });
            }
        }
    }

    private boolean isApiUrl(String target) {
        if (apiBaseUrl == null || target == null) {
            return false;
        }
        Uri base = Uri.parse(apiBaseUrl);
        Uri uri = Uri.parse(target);
        return base.getScheme() != null && base.getScheme().equalsIgnoreCase(uri.getScheme())
                && base.getHost() != null && base.getHost().equalsIgnoreCase(uri.getHost())
                && base.getPort() == uri.getPort();
    }

    @Override
    protected void onDestroy() {
        // Runs before unbind, which sets this field to null, so the WebView is still reachable
        // here.
        if (mBeateacherWebview != null) {
            mBeateacherWebview.destroy();
        }
        super.onDestroy();
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    @Override
    public void onBackPressed() {
         // Uses the same task-root check as the header back view.
         navigateHomeOrBack();
    }

    // When this activity is the task root (e.g. opened by deep link), restart the main screen instead of leaving the app
    private void navigateHomeOrBack() {
        if (isTaskRoot()) {
            Intent intent = new Intent(context, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();

        } else {
            super.onBackPressed();
        }
    }
}
