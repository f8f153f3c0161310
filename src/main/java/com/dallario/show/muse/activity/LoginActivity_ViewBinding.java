/*
 * Looks up each ButterKnife-bound view of LoginActivity in a given root view and assigns it to the
 * matching field, then nulls those fields again on unbind.
 */
package com.dallario.show.muse.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dallario.show.muse.R;

public class LoginActivity_ViewBinding implements Unbinder {
    private LoginActivity target;

    /**
     * Each lookup uses findRequiredViewAsType, which throws with the quoted field name if the id
     * is missing or the view has another type, so a layout lacking any of these seven ids stops
     * binding.
     */
    public LoginActivity_ViewBinding(LoginActivity target, View source) {
        this.target = target;

        target.mLoginGuest = Utils.findRequiredViewAsType(source, R.id.login_guest, "field 'mLoginGuest'", Button.class)
;
        target.mLoginAccount = Utils.findRequiredViewAsType(source, R.id.login_account, "field 'mLoginAccount'", EditText.class)
;
        target.mLoginPassword = Utils.findRequiredViewAsType(source, R.id.login_password, "field 'mLoginPassword'", EditText.class)
;
        target.mLogin = Utils.findRequiredViewAsType(source, R.id.login, "field 'mLogin'", Button.class)
;
        target.mLoginWechat = Utils.findRequiredViewAsType(source, R.id.login_wechat, "field 'mLoginWechat'", ImageButton.class)
;
        target.mLoginForgetPassword = Utils.findRequiredViewAsType(source, R.id.login_forget_password, "field 'mLoginForgetPassword'", TextView.class)
;
        target.mLoginRegister = Utils.findRequiredViewAsType(source, R.id.login_register, "field 'mLoginRegister'", TextView.class)
;
    }

    @Override
    public void unbind() {
        LoginActivity target = this.target;
        // The first unbind nulls target, so any later call throws here instead of clearing fields
        // again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mLoginGuest = null;
        target.mLoginAccount = null;
        target.mLoginPassword = null;
        target.mLogin = null;
        target.mLoginWechat = null;
        target.mLoginForgetPassword = null;
        target.mLoginRegister = null;
    }
}
