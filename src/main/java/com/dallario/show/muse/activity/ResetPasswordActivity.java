/*
 * Lets a user ask for a password reset by entering an email address. onCreate inflates the layout,
 * binds the views with ButterKnife and then attaches the click listeners, and onDestroy releases
 * those bindings. The reset button removes spaces from the typed address and shows a message,
 * without sending anything, if the result is empty or badly formed. Otherwise it posts the address
 * to the reset path under the stored base URL. The JSON reply is read with Gson: code 200 shows
 * the server message and closes the screen, any other code shows the message and stays, and a
 * reply that cannot be read shows "error".
 */
package com.dallario.show.muse.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.apkfuns.logutils.LogUtils;
import com.dallario.show.muse.R;
import com.dallario.show.muse.activity.base.BaseAppCompatActivity;
import com.dallario.show.muse.bean.ResetPasswordBean;
import com.dallario.show.muse.conf.Constants;
import com.dallario.show.muse.utils.PreferenceUtils;
import com.google.gson.Gson;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Response;

public class ResetPasswordActivity extends BaseAppCompatActivity {
    @BindView(R.id.resetpassword_back)
    ImageView mResetpasswordBack;
    @BindView(R.id.resetpassword_account)
    EditText mResetpasswordAccount;
    @BindView(R.id.resetpassword)
    Button mResetpassword;
    private Unbinder unbinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        // Binding has to follow setContentView because the views are looked up in the inflated
        // layout, and bindListeners needs these fields already set.
        unbinder = ButterKnife.bind(this);
        bindListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers an onDestroy that runs before ButterKnife.bind has stored the
        // unbinder.
        if (unbinder != null)
            unbinder.unbind();
    }

    private void bindListeners() {
        mResetpasswordBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mResetpassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A reset request is only attempted when the base class's canClick allows it.
                if (canClick()) {
                    String email = mResetpasswordAccount.getText().toString().replace(" ", "");
                    if (TextUtils.isEmpty(email)) {
                        Toast.makeText(ResetPasswordActivity.this, getString(R.string.password_not_null), Toast.LENGTH_SHORT).show();
                    } else if (isEmailValid(email)) {
                        String url = PreferenceUtils.getString(ResetPasswordActivity.this, Constants.BASE_URL) + "/v2/user/reset-password";
                        OkHttpUtils.post(url)
                                .params("email", email)
                                .execute(new StringCallback() {
                                    @Override
                                    public void onSuccess(String s, Call call, Response response) {
                                        try {
                                            LogUtils.e(s);
                                            // A reply that is not valid JSON for ResetPasswordBean
                                            // makes Gson throw, and a reply that Gson reads as
                                            // null fails at getCode; both cases land in the catch
                                            // below.
                                            ResetPasswordBean resetPasswordBean = new Gson().fromJson(s, ResetPasswordBean.class);
                                            if (resetPasswordBean.getCode() == 200) {
                                                ResetPasswordActivity.this.showMessage(resetPasswordBean.getMessage());
                                                finish();
                                            } else {
                                                ResetPasswordActivity.this.showMessage(resetPasswordBean.getMessage());
                                            }
                                        } catch (Exception e) {
                                            ResetPasswordActivity.this.showMessage("error");
                                            LogUtils.c(e);
                                        }
                                    }
                                });
                    } else {
                        showMessage(getString(R.string.email_format));
                    }
                }
            }
        });
    }

    public boolean isEmailValid(String email) {
        /*
         * 判断邮件合法性的正则表达式
         */
        String regex = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,}|[0-9]{1,3})(\\]?)$";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(email);
        return m.matches();
    }
}
