/*
 * Inflates the view_reset_password layout into this LinearLayout when it is constructed.
 */
package com.dallario.show.muse.user;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.dallario.show.muse.R;

public class UserResetPasswordView extends LinearLayout {
	private Context mContext;
	private EditText mNewPasswordEdit;
	private EditText mConfirmPasswordEdit;
	private ImageButton mConfirmButton;

	/**
	 * Both shorter constructors chain to the three-argument one, so the layout is inflated however
	 * the view is created, in code or from XML.
	 */
	public UserResetPasswordView(Context context) {
		this(context, null);
	}

	public UserResetPasswordView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public UserResetPasswordView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		setupView();
	}
	
	private void setupView() {
		LayoutInflater inflater = (LayoutInflater) this.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_reset_password, this, true);
	}
}
