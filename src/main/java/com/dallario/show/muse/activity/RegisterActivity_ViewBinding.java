/*
 * Assigns RegisterActivity's four bound view fields from a root view at construction and nulls
 * them on unbind.
 */
package com.dallario.show.muse.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dallario.show.muse.R;

public class RegisterActivity_ViewBinding implements Unbinder {
    private RegisterActivity target;

    /**
     * findRequiredViewAsType throws with the quoted field name when an id is missing or the view
     * has another type.
     */
    public RegisterActivity_ViewBinding(RegisterActivity target, View source) {
        this.target = target;

        target.mRegisterAccount = Utils.findRequiredViewAsType(source, R.id.register_account, "field 'mRegisterAccount'", EditText.class)
;
        target.mRegisterPassword = Utils.findRequiredViewAsType(source, R.id.register_password, "field 'mRegisterPassword'", EditText.class)
;
        target.mRegister = Utils.findRequiredViewAsType(source, R.id.register, "field 'mRegister'", Button.class)
;
        target.mRegisterBack = Utils.findRequiredViewAsType(source, R.id.register_back, "field 'mRegisterBack'", ImageView.class)
;
    }

    @Override
    public void unbind() {
        RegisterActivity target = this.target;
        // Target is nulled on the first unbind, so calling it again throws instead of quietly
        // doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRegisterAccount = null;
        target.mRegisterPassword = null;
        target.mRegister = null;
        target.mRegisterBack = null;
    }
}
