/*
 * Links ResetPasswordActivity's three view fields to their layout ids and clears them again on
 * unbind. The constructor looks up each id in source and casts it to the field's type, and
 * ButterKnife names the field when a view is missing.
 */
package com.dallario.show.muse.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dallario.show.muse.R;

public class ResetPasswordActivity_ViewBinding implements Unbinder {
  private ResetPasswordActivity target;

  public ResetPasswordActivity_ViewBinding(ResetPasswordActivity target, View source) {
    this.target = target;

    target.mResetpasswordBack = Utils.findRequiredViewAsType(source, R.id.resetpassword_back, "field 'mResetpasswordBack'", ImageView.class);
    target.mResetpasswordAccount = Utils.findRequiredViewAsType(source, R.id.resetpassword_account, "field 'mResetpasswordAccount'", EditText.class);
    target.mResetpassword = Utils.findRequiredViewAsType(source, R.id.resetpassword, "field 'mResetpassword'", Button.class);
  }

  @Override
  public void unbind() {
    ResetPasswordActivity target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // The target is cleared before the fields, so a second unbind call finds it null and throws
    // IllegalStateException.
    this.target = null;

    target.mResetpasswordBack = null;
    target.mResetpasswordAccount = null;
    target.mResetpassword = null;
  }
}
