/*
 * Registers a new account by posting an email and password to the API host's /v2/user/register
 * endpoint and reading a JSON status from the reply. A code of 200 returns result 101 to the
 * caller with the typed account and the server message, which LoginActivity uses to prefill its
 * field and show a dialog. Code 400 and other codes show a message and keep this screen open. The
 * back button finishes, and it also opens LoginActivity when the screen was launched with
 * mActivity set to GuideActivity.
 */
package com.dallario.show.muse.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.apkfuns.logutils.LogUtils;
import com.dallario.show.muse.R;
import com.dallario.show.muse.activity.base.BaseActivity;
import com.dallario.show.muse.conf.Constants;
import com.dallario.show.muse.utils.PreferenceUtils;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {
    private String sourceActivity;
    private Unbinder unbinder;
    @BindView(R.id.register_account)
    EditText mRegisterAccount;
    @BindView(R.id.register_password)
    EditText mRegisterPassword;
    @BindView(R.id.register)
    Button mRegister;
    @BindView(R.id.register_back)
    ImageView mRegisterBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        unbinder = ButterKnife.bind(this);
        initViews();
    }

    private void initViews() {
        // Expects the launching intent to carry extras with an mActivity string, as
        // LoginActivity's register button supplies; only the back button reads it afterwards.
        sourceActivity = getIntent().getExtras().getString("mActivity");
        mRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // isClickAllowed is inherited; a refused tap does nothing.
                if (isClickAllowed()) {
                    String password = mRegisterPassword.getText().toString();
                    // Same checks as LoginActivity's login: spaces are removed from the account,
                    // both fields must be non-empty, and then the email pattern is applied.
                    String userAccount = mRegisterAccount.getText().toString().replace(" ", "");
                    if (!TextUtils.isEmpty(userAccount) && !TextUtils.isEmpty(password)) {

                        if (!isEmailValid(userAccount)) {
                            showMessage(getString(R.string.email_format));
                        } else {
                            OkHttpUtils.post(PreferenceUtils.getString(RegisterActivity.this, Constants.API_HOST_KEY) + "/v2/user/register")
                                    .params("email", userAccount)
                                    .params("password", password).execute(new StringCallback() {
                                @Override
                                public void onSuccess(String content, Call call, Response response) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(content);
                                        // The status comes from the JSON body's code field, not
                                        // the HTTP status; a missing code reads as 0 and falls
                                        // through to the errors branch.
                                        int statusCode = jsonObject.optInt("code");
                                        if (statusCode == 200) {
                                            String info = jsonObject.optString("message");
                                            Intent data = new Intent();
                                            // The extra carries the field's current text, without
                                            // the space stripping applied to the posted email.
                                            data.putExtra("userAccount", mRegisterAccount.getText().toString());
                                            data.putExtra("msg", info);
                                            // 101 is the result code LoginActivity's
                                            // onActivityResult handles for request code 1.
                                            setResult(101, data);
                                            finish();
                                        } else if (statusCode == 400) {
                                            String info = jsonObject.optString("message");
                                            showMessage(info);
                                        } else {
                                            // Other codes show the message of the first entry in
                                            // the errors array; if that array or field is absent,
                                            // the JSONException is only logged and nothing is
                                            // shown.
                                            JSONArray array = jsonObject.getJSONArray("errors");
                                            JSONObject message = array.getJSONObject(0);
                                            String error = message.getString("message");
                                            showMessage(error);
                                        }
                                    } catch (JSONException e) {
                                        LogUtils.c(e);
                                    }
                                }
                            });
                        }
                    } else {
                        showMessage(getString(R.string.user_email_password_not_null));
                    }
                }
            }
        });
        mRegisterBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isClickAllowed()) {
                    // Only a GuideActivity source also starts LoginActivity; any other source,
                    // such as LoginActivity, just finishes and returns to it.
                    if (sourceActivity.equals("GuideActivity")) {
                        Intent guideIntent = new Intent(RegisterActivity.this, LoginActivity.class);
                        startActivity(guideIntent);
                    }
                    finish();
                }
            }
        });
    }

    // validating email id
    public boolean isEmailValid(String email) {
        // Same pattern as LoginActivity.isEmailValid, so both screens accept the same addresses.
        String regex = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,}|[0-9]{1,3})(\\]?)$";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the bindings made in onCreate; a second unbind would throw.
        if (unbinder != null)
            unbinder.unbind();
    }
}
