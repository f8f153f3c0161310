/*
 * AppCompat base activity with the same start-up steps: saved language, network toast and Umeng
 * resume/pause hooks. It keeps two dialogs. The loading dialog comes from DialogCreator and is
 * rebuilt on every show. The CustomProgressDialog is created once and reused until it is
 * dismissed. canClick combines a rapid-click guard with a network check before an action proceeds.
 */
package com.dallario.show.muse.activity.base;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.dallario.show.muse.R;
import com.dallario.show.muse.utils.ApkUtils;
import com.dallario.show.muse.utils.ClickUtils;
import com.dallario.show.muse.utils.PreferenceUtils;
import com.dallario.show.muse.utils.StrKit;
import com.dallario.show.muse.utils.ToastUtils;
import com.dallario.show.muse.view.CustomProgressDialog;
import com.dallario.show.muse.view.DialogCreator;
import com.umeng.analytics.MobclickAgent;

import java.util.Locale;

import org.piwik.sdk.PiwikApplication;
import org.piwik.sdk.Tracker;

public class BaseAppCompatActivity extends AppCompatActivity {
    /**
     * Set to this in onCreate, so it is null before super.onCreate has run.
     */
    public Context context;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        context = this;
        setLanguage(PreferenceUtils.getString2(this,
                "language"));
        checkNetwork();

    }

    @Override
    protected void onResume() {
        MobclickAgent.onResume(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPause(this);
        super.onPause();
        // Only the loading dialog is cleared at pause. The progress dialog stays until it is
        // dismissed or onDestroy runs.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    protected void showToast(CharSequence text) {
        Toast toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
        toast.show();
    }

    public void showMessage(String message) {
        showToast(message);
    }

    private Dialog loadingDialog;

    /**
     * 方法概要 :  加载框
     */
    public void showLoading() {
        // Alias for showLoadingDialog.
        showLoadingDialog();
    }

    /**
     * Each call dismisses any earlier dialog, then creates a new one and replaces the reference,
     * so only the latest one is shown and dismissed through dismissLoadingDialog.
     */
    protected void showLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        loadingDialog = DialogCreator.createProgressDialog(this);
        loadingDialog.show();
    }

    protected void dismissLoadingDialog() {
        // The dismiss is skipped while the activity is finishing. The reference then stays until
        // onDestroy clears it.
        if (loadingDialog != null && BaseAppCompatActivity.this != null && !BaseAppCompatActivity.this.isFinishing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * 方法描述 :  关闭加载框
     */
    public void hideLoading() {
        // Alias for dismissLoadingDialog.
        dismissLoadingDialog();
    }

    protected void setLanguage(String language) {
        // A blank value does nothing. An unknown non-blank code keeps the current locale but is
        // still saved.
        if (!StrKit.isBlank(language)) {
            Resources res = getResources();
            Configuration config = res.getConfiguration();
            DisplayMetrics dm = res.getDisplayMetrics();
            if (language.equals("zh_CN")) {
                config.locale = Locale.SIMPLIFIED_CHINESE;
            } else if (language.equals("zh_HK")) {
                config.locale = Locale.TRADITIONAL_CHINESE;
            } else if (language.equals("en")) {
                config.locale = Locale.ENGLISH;
            }
            res.updateConfiguration(config, dm);
            // save in sharedPreference
            PreferenceUtils.putString(this, "language", language);
        }

    }

    public void checkNetwork() {
        if (!ApkUtils.isNetworkConnected()) {
            ToastUtils.showShortToast(this, getString(R.string.network_error));
        }
    }

    CustomProgressDialog progressDialog = null;

    protected void showProgressDialog() {
        // Created lazily with an empty message. Later calls show the same instance again until
        // dismissProgressDialog nulls it.
        if (progressDialog == null) {
            progressDialog = CustomProgressDialog.createDialog(this);
            progressDialog.setMessage("");
        }
        progressDialog.show();
    }

    protected void dismissProgressDialog() {
        // Like dismissLoadingDialog, this leaves the dialog in place while the activity is
        // finishing.
        if (progressDialog != null && BaseAppCompatActivity.this != null && !BaseAppCompatActivity.this.isFinishing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public Tracker getTracker3() {
        // Requires the application class to extend PiwikApplication, or the cast throws.
        return ((PiwikApplication) getApplication()).getTracker();
    }

    /***
     * 检查用户是否连续快速点击与判断网络是否可用
     */
    public boolean canClick() {
        // A rapid repeat click returns false without a toast. Only the offline case shows the
        // network-error message.
        boolean isClick = ClickUtils.isFastClick();
        if (!isClick) {
            if (!ApkUtils.isNetworkConnected()) {
                ToastUtils.showShortToast(this, getString(R.string.network_error));
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }


}
