/*
 * Base Activity that applies the saved UI language and shows a toast when there is no network on
 * creation. It reports resume and pause to Umeng analytics and dismisses and drops its dialog
 * references on pause and destroy. It also gives subclasses toast helpers, a Piwik tracker
 * accessor and a network check for clicks.
 */
package com.dallario.show.muse.activity.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.dallario.show.muse.R;
import com.dallario.show.muse.utils.ApkUtils;
import com.dallario.show.muse.utils.PreferenceUtils;
import com.dallario.show.muse.utils.StrKit;
import com.dallario.show.muse.utils.ToastUtils;
import com.dallario.show.muse.view.CustomProgressDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.Locale;

import org.piwik.sdk.PiwikApplication;
import org.piwik.sdk.Tracker;

public class BaseActivity extends Activity {
    public String appTag = "demoapp";
    private Dialog loadingDialog;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        // The locale is applied during onCreate, so resources loaded after this call use the saved
        // language.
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
        // Dialogs are dismissed at pause so they do not stay attached to a hidden activity.
        // Nulling the fields means any later use starts from a fresh dialog.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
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


    /**
     * A blank value does nothing. Any non-blank value is saved again, and a value other than the
     * three codes leaves the locale unchanged while still calling updateConfiguration.
     */
    protected void setLanguage(String language) {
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
            // Writes the changed configuration, with the current display metrics, into this
            // activity's Resources.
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

    /**
     * Package-private and nulled on pause and destroy. This class never creates it.
     */
    CustomProgressDialog progressDialog = null;


    public Tracker getTracker2() {
        // Throws ClassCastException unless the application class extends PiwikApplication.
        return ((PiwikApplication) getApplication()).getTracker();
    }

    /**
     * Returns false and shows the network-error toast when offline. Otherwise it returns true.
     */
    public boolean isClickAllowed() {
        if (!ApkUtils.isNetworkConnected()) {
            ToastUtils.showShortToast(this, getString(R.string.network_error));
            return false;
        } else {

            return true;
        }
    }


}
