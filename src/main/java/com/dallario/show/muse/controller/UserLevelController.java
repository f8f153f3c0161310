/*
 * Shows the user's points level. Stored level values from preferences fill a level progress bar,
 * and a points detail page is loaded into a WebView with the saved access token sent as a bearer
 * Authorization header. createView inflates the layout and binds the view fields, and initView
 * needs that done first because it uses all of them. A WebViewClient then takes every link:
 * custom-scheme page links leave the WebView as a VIEW Intent, links on the app server's scheme
 * and host reload with the same header, and all others load without it. The progress bar shows
 * during each page load.
 */
package com.dallario.show.muse.controller;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dallario.show.muse.R;
import com.dallario.show.muse.conf.Constants;
import com.dallario.show.muse.utils.PreferenceUtils;
import com.dallario.show.muse.view.LevelProgressOne;

import java.util.HashMap;

/**
 * 直接加载webview 显示完整积分规则
 */
public class UserLevelController extends BaseController {

    @BindView(R.id.level_bar)
    LevelProgressOne levelBar;
    @BindView(R.id.level_title)
    TextView levelTitle;
    @BindView(R.id.level_content)
    TextView levelContent;
    @BindView(R.id.level_web)
    WebView levelWeb;
    @BindView(R.id.progressBar)
    ProgressBar loadingProgress;

    /**
     * Text forms of the stored integers, set in initView.
     */
    private String points;
    private String pointsLevel;
    private String pointsLevelTotal;

    @Override
    public View createView(Context context) {
        View view = View.inflate(this.context, R.layout.controller_user_level, null);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void initView() {
        points = String.valueOf(PreferenceUtils.getInt2(context, "points"));
        pointsLevel = String.valueOf(PreferenceUtils.getInt2(context, "pointsLevel"));
        pointsLevelTotal = String.valueOf(PreferenceUtils.getInt2(context, "pointsLevelTotal"));

        levelBar.setLeveltext("Lv." + pointsLevel);
        float level = PreferenceUtils.getInt2(context, "pointsLevel");
        float levelTotal = PreferenceUtils.getInt2(context, "pointsLevelTotal");
        // Floats keep the ratio from truncating: level 3 of total 12 gives 0.25, so progress is
        // 25, where int division would give 0.
        levelBar.setProgress((int) ((level/ levelTotal) * 100));

        final String appUrl = PreferenceUtils.getString2(context, Constants.appUrlKey);
        String url = appUrl + "/v2/app/points-details";
        final HashMap<String, String> stringStringHashMap = new HashMap<String, String>();
        // The client below captures this header map and reuses it for in-app links.
        stringStringHashMap.put("Authorization", "Bearer " + PreferenceUtils.getString2(context, "login_access_token"));
        WebSettings webSettings = levelWeb.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        levelWeb.loadUrl(url, stringStringHashMap);
        levelWeb.setBackgroundColor(0);
        levelWeb.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, String url) {
                // Matches the custom scheme anywhere in the URL, not only as a prefix.
                if (url.contains("showmuse://page")) {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Uri content_url = Uri.parse(url);
                    intent.setData(content_url);
                    context.startActivity(intent);
                } else if (isAppUrl(url, appUrl)) {
                    view.loadUrl(url, stringStringHashMap);
                } else {
                    view.loadUrl(url);
                }
                // Returning true tells the WebView not to load the URL itself, so each branch
                // above does the loading or hands it off.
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
        levelWeb.setVisibility(View.VISIBLE);

    }

    /**
     * Compares only scheme and host, ignoring case, port and path, so an https app URL matches an
     * HTTPS link to the same host but not an http one. If appUrl has no host or no scheme, the
     * result is false.
     */
    private static boolean isAppUrl(String url, String appUrl) {
        Uri target = Uri.parse(url);
        Uri app = Uri.parse(appUrl);
        return app.getHost() != null && app.getHost().equalsIgnoreCase(target.getHost())
                && app.getScheme() != null && app.getScheme().equalsIgnoreCase(target.getScheme());
    }
}
