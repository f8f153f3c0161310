/*
 * Signs a user in through one of several token requests to the API host's /oauth/v2/token
 * endpoint: a guest grant, an email-and-password grant, or a third-party grant built from a
 * ShareSDK platform authorization. Each success stores the returned access token in preferences
 * under login_access_token, then either calls the sync request or opens MainActivity on a fresh
 * task, and finishes this screen. Views are bound by ButterKnife in onCreate and listeners are
 * wired in initViews. The register screen is started for a result, so a completed sign-up prefills
 * the account field and shows the server's message. One progress dialog field is shared by the
 * password and third-party flows.
 */
package com.dallario.show.muse.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;

import com.apkfuns.logutils.LogUtils;
import com.dallario.show.muse.DoSyncRequest;
import com.dallario.show.muse.MainActivity;
import com.dallario.show.muse.R;
import com.dallario.show.muse.activity.base.BaseAppCompatActivity;
import com.dallario.show.muse.bean.LoginBean;
import com.dallario.show.muse.conf.Constants;
import com.dallario.show.muse.network.JsonCallback;
import com.dallario.show.muse.network.NotokenCallback;
import com.dallario.show.muse.utils.ClickUtils;
import com.dallario.show.muse.utils.PreferenceUtils;
import com.dallario.show.muse.utils.StrKit;
import com.dallario.show.muse.utils.ToastUtils;
import com.dallario.show.muse.view.CustomProgressDialog;
import com.dallario.show.muse.view.DialogCreator;
import com.lzy.okhttputils.OkHttpUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements PlatformActionListener itself, so ShareSDK reports authorization results to
 * onComplete, onError and onCancel in this class, and its own onClick handles the Wechat button.
 */
public class LoginActivity extends BaseAppCompatActivity implements View.OnClickListener, PlatformActionListener {
    /**
     * Sent as the mActivity extra to RegisterActivity; any value other than GuideActivity makes
     * that screen's back button simply finish and return here.
     */
    private String sourceActivity = "LoginActivity";
    /**
     * Grant type, user id and token of the third-party account, filled by onComplete from the
     * platform's stored data and posted right after; they stay null if the platform is neither
     * SinaWeibo nor Wechat.
     */
    private String thirdPartyType;
    private String thirdPartyUserId;
    private String thirdPartyToken;
    /**
     * Read from the deviceid preference in initViews and sent as device_id with every token
     * request.
     */
    private String deviceId;
    /**
     * Sent as client_id and client_secret with all three kinds of token request.
     */
    private String clientId = "YOUR_CLIENT_ID";
    private String clientSecret = "YOUR_CLIENT_SECRET";
    @BindView(R.id.login_guest)
    Button mLoginGuest;
    @BindView(R.id.login_account)
    EditText mLoginAccount;
    @BindView(R.id.login_password)
    EditText mLoginPassword;
    @BindView(R.id.login) Button mLogin;
    @BindView(R.id.login_wechat)
    ImageButton mLoginWechat;
    @BindView(R.id.login_forget_password)
    TextView mLoginForgetPassword;
    @BindView(R.id.login_register)
    TextView mLoginRegister;
    /**
     * True when the launching intent sets isAutoBack; a successful login then calls
     * syncRequest.sync() instead of opening MainActivity.
     */
    private boolean autoBack;
    private DoSyncRequest syncRequest;
    /**
     * Loaded from the gust_allowed preference and decides whether the guest button is visible.
     */
    private boolean guestAllowed;
    /**
     * Blocks a second guest request while one is pending.
     */
    private boolean guestRequesting;
    /**
     * Kept in a field so the cancel listener built in onActivityResult can dismiss this same
     * dialog.
     */
    private Dialog messageDialog;
    private String userAccount;
    private Context context;
    private Unbinder unbinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Binding must come before initViews, which sets listeners on the bound fields; the
        // returned Unbinder is released in onDestroy.
        unbinder = ButterKnife.bind(this);
        context = this;
        setTranslucentStatus();
        initViews();
    }

    private void initViews() {
        autoBack = getIntent().getBooleanExtra("isAutoBack", false);
        syncRequest = new DoSyncRequest(context);
        // Clears a logout flag left set earlier; the fromeApp branch below may set it again, so
        // this order leaves it true only when this launch carried that extra.
        if (PreferenceUtils.getBoolean(this, "logout", false)) {
            PreferenceUtils.putBoolean(this, "logout", false);
        }
        deviceId = PreferenceUtils.getString(this, "deviceid");
        guestAllowed = PreferenceUtils.getBoolean(this, "gust_allowed");
        // Any non-null fromeApp extra clears the stored token, sets logout to true and shows the
        // token_invalid message.
        if (getIntent().getStringExtra("fromeApp") != null) {
            PreferenceUtils.putString(this, "login_access_token", null);
            PreferenceUtils.putBoolean(this, "logout", true);
            ToastUtils.showToast(context, getString(R.string.token_invalid));
        }
        if (guestAllowed) {
            mLoginGuest.setVisibility(View.VISIBLE);
        } else {
            mLoginGuest.setVisibility(View.GONE);
        }
        mLoginGuest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag stays true after success because the activity finishes; only onError or
                // an exception inside onSuccess resets it so the button works again.
                if (!guestRequesting) {
                    guestRequesting = true;
                    // Guest grant: only the device id and client credentials are sent, with no
                    // user name or password.
                    OkHttpUtils.post(PreferenceUtils.getString(LoginActivity.this, Constants.API_HOST_KEY) + "/oauth/v2/token")
                            .params("grant_type", "guest")
                            .params("device_id", deviceId)
                            .params("client_id", clientId)
                            .params("client_secret", clientSecret)
                            .execute(new JsonCallback<LoginBean>(LoginBean.class) {
                                @Override
                                public void onSuccess(LoginBean dataBody, Call call, Response response) {
                                    try {
                                        // Shared success path, repeated in the password and
                                        // third-party flows: store the token, then sync or open
                                        // MainActivity, then finish.
                                        String accessToken = dataBody.getAccess_token();
                                        PreferenceUtils.putString(LoginActivity.this, "login_access_token", accessToken);
                                        if (autoBack) {
                                            syncRequest.sync();
                                        } else {
                                            Intent mainIntent = new Intent(LoginActivity.this, MainActivity.class);
                                            // NEW_TASK with CLEAR_TASK drops every existing
                                            // activity in the task, so back from MainActivity does
                                            // not come back to this screen.
                                            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            startActivity(mainIntent);
                                        }
                                        finish();
                                    } catch (Exception e) {
                                        guestRequesting = false;
                                        showMessage("error");
                                        LogUtils.c(e);
                                    }
                                }

                                @Override
                                public void onError(Call call, Response response, Exception error) {
                                    // Runs the callback's own error handling first, then releases
                                    // the guest flag.
                                    super.onError(call, response, error);
                                    guestRequesting = false;
                                }
                            });
                }
            }
        });

        mLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // canClick is inherited; when it refuses, the tap does nothing.
                if (canClick()) {
                    String userAccount = mLoginAccount.getText().toString().replace(" ", "");
                    String userPassword = mLoginPassword.getText().toString();
                    if (!TextUtils.isEmpty(userAccount) && !TextUtils.isEmpty(userPassword)) {//账号密码不为空
                        // Format is checked only after both fields are non-empty, so an empty
                        // field shows the not-null toast rather than the format message.
                        if (!isEmailValid(userAccount)) {
                            showMessage(getString(R.string.email_format));
                        } else {
                            // Progress appears only once validation passes, and both callbacks
                            // below dismiss it.
                            showProgress();
                            OkHttpUtils.post(PreferenceUtils.getString(LoginActivity.this, Constants.API_HOST_KEY) + "/oauth/v2/token")
                                    .params("grant_type", "password")
                                    .params("username", userAccount)
                                    .params("password", userPassword).params("client_id", clientId).params("client_secret", clientSecret)
                                    .params("device_id", deviceId)
                                    .execute(new NotokenCallback<LoginBean>(LoginBean.class) {
                                        @Override
                                        public void onSuccess(LoginBean dataBody, Call call, Response response) {
                                            try {
                                                // Dismissed before the body is read, so the dialog
                                                // closes even if reading the token throws.
                                                dismissProgress();
                                                String accessToken = dataBody.getAccess_token();
                                                PreferenceUtils.putString(LoginActivity.this, "login_access_token", accessToken);
                                                if (autoBack) {
                                                    syncRequest.sync();
                                                } else {
                                                    Intent mainIntent = new Intent(LoginActivity.this, MainActivity.class);
                                                    mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                    startActivity(mainIntent);

                                                }
                                                finish();
                                            } catch (Exception e) {
                                                showMessage("error");
                                                LogUtils.c(e);
                                            }
                                        }

                                        @Override
                                        public void onError(Call call, Response response, Exception error) {
                                            dismissProgress();
                                            // The exception's message is shown as is; unlike the
                                            // third-party flow, the response body is not read
                                            // here.
                                            showMessage(error.getMessage());

                                        }
                                    });
                        }
                    } else {
                        Toast.makeText(LoginActivity.this, getString(R.string.user_email_password_not_null), Toast
                                .LENGTH_SHORT).show();
                    }
                }
            }
        });

        mLoginForgetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (canClick()) {
                    // Opens password reset with no extras and no result expected.
                    Intent passwordIntent = new Intent(LoginActivity.this, ResetPasswordActivity.class);
                    startActivity(passwordIntent);
                }
            }
        });
        mLoginRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (canClick()) {
                    Intent registerIntent = new Intent(LoginActivity.this, RegisterActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("mActivity", sourceActivity);
                    registerIntent.putExtras(bundle);
                    // Request code 1 is what onActivityResult checks; RegisterActivity answers
                    // with result 101 after a successful sign-up.
                    startActivityForResult(registerIntent, 1);
                }
            }
        });
        // The Wechat button goes through this activity's onClick, which applies the fast
        // double-click guard.
        mLoginWechat.setOnClickListener(this);
    }

    private void setTranslucentStatus() {
        // The translucent status bar applies only on KitKat (API 19) and newer; older devices keep
        // the default window.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams
                    .FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * Handles the return from RegisterActivity, where result 101 carries userAccount and msg
     * extras.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            switch (resultCode) {
                case 101:
                    // The account field is overwritten only when the returned userAccount passes
                    // StrKit.notBlank; the message dialog below is shown either way.
                    if (StrKit.notBlank(data.getStringExtra("userAccount"))) {
                        userAccount = data.getStringExtra("userAccount");
                        LogUtils.f("LoginActivity", userAccount);
                        mLoginAccount.setText(userAccount);
                    }
                    View.OnClickListener cancelListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            messageDialog.dismiss();
                        }
                    };
                    //从注册页面跳转到登录页面来
                    messageDialog = DialogCreator.createMessageDialog(context, data.getStringExtra("msg"), cancelListener);
                    messageDialog.show();
                    break;
                default:
                    break;
            }
        }
        // Super runs after the handling above, so other request and result codes still reach the
        // base class.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Taps that ClickUtils reports as a fast double click are ignored.
        if (ClickUtils.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.login_wechat:
                // Progress stays up through authorization and the token request; onCancel, onError
                // and the HTTP callbacks started in onComplete dismiss it.
                showProgress();
                Platform platform = ShareSDK.getPlatform(Wechat.NAME);//第三方普通用户授权登陆
                platform.setPlatformActionListener(this);
                // Starts authorization on the Wechat platform; because the listener was set just
                // above, the outcome arrives in this class's onComplete, onError or onCancel.
                platform.showUser(null);
                break;
        }
    }

    /**
     * A cancelled authorization only closes the progress dialog; no request is sent.
     */
    @Override
    public void onCancel(Platform platform, int i) {
        dismissProgress();
    }

    /**
     * Turns a finished platform authorization into a server token: the platform's stored token and
     * user id are posted as user_access_token and user_id, and the grant type names the platform.
     */
    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        LogUtils.b("second", "onComplete");
        LogUtils.b("LoginActivity", platform.getDb().getUserId());
        // The platform is matched by name; only SinaWeibo and Wechat fill the third-party fields.
        if (platform.getName().equals(SinaWeibo.NAME)) {
            thirdPartyToken = platform.getDb().getToken();
            thirdPartyUserId = platform.getDb().getUserId();
            thirdPartyType = "weibo";
        } else if (platform.getName().equals(Wechat.NAME)) {
            thirdPartyToken = platform.getDb().getToken();//用户接口调用凭证，
            thirdPartyUserId = platform.getDb().getUserId();//用户唯一标识
            thirdPartyType = "weixin";
        }
        OkHttpUtils.post(PreferenceUtils.getString(LoginActivity.this, Constants.API_HOST_KEY) + "/oauth/v2/token")
                .params("grant_type", thirdPartyType)
                .params("user_id", thirdPartyUserId)
                .params("user_access_token", thirdPartyToken).params("client_id", clientId).params("client_secret", clientSecret)
                .params("device_id", deviceId)
                .execute(new NotokenCallback<LoginBean>(LoginBean.class) {
                    @Override
                    public void onSuccess(LoginBean dataBody, Call call, Response response) {
                        try {
                            String accessToken = dataBody.getAccess_token();
                            dismissProgress();
                            PreferenceUtils.putString(LoginActivity.this, "login_access_token", accessToken);
                            if (autoBack) {
                                syncRequest.sync();
                            } else {
                                Intent mainIntent = new Intent(LoginActivity.this, MainActivity.class);
                                mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(mainIntent);
                            }
                            finish();
                        } catch (Exception e) {
                            showMessage("error");
                            LogUtils.c(e);
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception error) {
                        dismissProgress();
                        // Without a response there is no body to parse, so the exception's message
                        // is shown.
                        if (response == null) {
                            showMessage(error.getMessage());
                            return;
                        }
                        try {
                            // The error body is parsed as JSON. A 400 status shows the server's
                            // "error_description" text; other failures show the error message.
                            String result = response.body().string();
                            JSONObject jsonObject = new JSONObject(result);
                            int code = response.code();
                            String message = jsonObject.optString("error_description");
                            if (code == 400) {
                                showMessage(message);
                            } else {
                                showMessage(error.getMessage());
                            }
                        } catch (JSONException | IOException e) {
                            LogUtils.c(e);
                            showMessage(error.getMessage());
                        }
                    }
                });
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        // The progress dialog is always closed, but a platform other than SinaWeibo or Wechat
        // shows no message.
        LogUtils.b("second", "onError");
        dismissProgress();
        String thError;
        if (platform.getName().equals(SinaWeibo.NAME)) {
            // For SinaWeibo the shown text comes from the throwable's cause; for Wechat it comes
            // from the throwable itself.
            thError = throwable.getCause().getMessage();
            showMessage(thError.toString());
        } else if (platform.getName().equals(Wechat.NAME)) {
            thError = throwable.getMessage();
            showMessage(thError.toString());
        }
    }

    // validating email id
    public boolean isEmailValid(String email) {
        String regex = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,}|[0-9]{1,3})(\\]?)$";
        // The pattern is compiled anew on each call.
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(email);
        // matches() requires the whole string to fit the pattern, not just a prefix.
        return matcher.matches();
    }

    /**
     * Used by the password and Wechat flows; null means no dialog exists yet, so showProgress
     * creates one.
     */
    CustomProgressDialog progressDialog = null;

    protected void showProgress() {
        // An existing dialog is reused, so repeated calls show the same dialog rather than
        // stacking new ones.
        if (progressDialog == null) {
            progressDialog = CustomProgressDialog.createDialog(this);
        }
        progressDialog.show();
    }

    protected void dismissProgress() {
        // While the activity is finishing, the dialog is left for onDestroy, which dismisses it
        // without this check.
        if (progressDialog != null && !isFinishing()) {
            progressDialog.dismiss();
            // Dropping the reference makes the next showProgress build a fresh dialog.
            progressDialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissed here because dismissProgress skips the dialog once the activity is finishing.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        // Called once here; the binding class throws if unbind runs a second time.
        if (unbinder != null)
            unbinder.unbind();
    }
}
