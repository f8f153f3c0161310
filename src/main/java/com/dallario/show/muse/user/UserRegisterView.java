/*
 * Builds the registration popup from the view_register layout: an email field, a close button, a
 * sign-up image button and an underlined resend button. The host passes one click listener, which
 * is spread over the three buttons; each button is tagged with one of the public constants so the
 * listener can tell them apart through getTag. The host can also watch the email field and switch
 * sign-up on or off with acitveSignUpButton and unacitveSignUpButton.
 */
package com.dallario.show.muse.user;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallario.show.muse.R;

public class UserRegisterView extends RelativeLayout{
	private Context mContext;
	/**
	 * Tag values set on the buttons in setupView and read back by the shared click listener.
	 */
	public static final int CLOSE_BUTTON = 0;
	public static final int SIGN_UP_BUTTON = 1;
	public static final int RESEND_BUTTON = 2;

	private TextView mTitleView;
	private EditText mEmailadress;
	private ImageButton mCloseButton;
	private ImageButton mSignUpButton;
	private Button mResendButton;

	public UserRegisterView(Context context) {
		this(context, null);
	}

	public UserRegisterView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public UserRegisterView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		setupView();
	}
	
	/**
	 * Adds rather than replaces, so each call stacks another watcher on the email field.
	 */
	public void setTextChangeListener(TextWatcher textwatcher){
		mEmailadress.addTextChangedListener(textwatcher);
	}
	
	public EditText getEmailAddress(){
		return mEmailadress;
	}
	@Override
	public void setOnClickListener(OnClickListener onclicklistener) {
		mCloseButton.setOnClickListener(onclicklistener);
		mSignUpButton.setOnClickListener(onclicklistener);
		mResendButton.setOnClickListener(onclicklistener);
	}

	private void setupView() {
		LayoutInflater inflater = (LayoutInflater) this.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_register, this, true);
		
		mTitleView = (TextView) findViewById(R.id.register_view_title);
		mTitleView.setText(mContext.getResources().getString(R.string.REGISTER_VIEW_TITLE));
		
		mEmailadress = (EditText) findViewById(R.id.register_view_email);
		mEmailadress.setHint(mContext.getResources().getString(R.string.LOGIN_VIEW_EMAIL_ADDRESS));
		
		mCloseButton = (ImageButton) findViewById(R.id.register_view_close);
		mCloseButton.setTag(CLOSE_BUTTON);
		// Only the close button gets the press-darkening touch listener.
		mCloseButton.setOnTouchListener(imageButtonOnTouchListener);
		
		mSignUpButton = (ImageButton) findViewById(R.id.register_view_register_button);
		mSignUpButton.setTag(SIGN_UP_BUTTON);
		
		mResendButton = (Button) findViewById(R.id.register_view_resend_button);
        mResendButton.setTag(RESEND_BUTTON);
        SpannableString content = new SpannableString(getResources().getString(R.string.REGISTER_VIEW_RESEND));
        // The underline spans the whole resend string, from 0 to its length.
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        mResendButton.setText(content);
	}
	
	/**
	 * Swaps to the inactive image and disables the button, so taps no longer reach the click
	 * listener.
	 */
	public void unacitveSignUpButton(){
		mSignUpButton.setImageResource(R.drawable.btn_popup_register_0);
		mSignUpButton.setEnabled(false);
	}
	
	public void acitveSignUpButton(){
		mSignUpButton.setImageResource(R.drawable.btn_popup_register_1);
		mSignUpButton.setEnabled(true);
	}

	/**
	 * Darkens an image button's drawable on press and clears the tint on release or cancel; views
	 * without a drawable are left alone.
	 */
	private OnTouchListener imageButtonOnTouchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			ImageView imageView = (ImageView) v;
			if (imageView.getDrawable() != null) {

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// A semi-transparent dark overlay; SRC_ATOP tints only the drawable's opaque
					// pixels, so its transparent areas stay clear.
					imageView.getDrawable().setColorFilter(
							Color.parseColor("#88222222"),
							PorterDuff.Mode.SRC_ATOP);
					imageView.invalidate();
				} else if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL) {
					imageView.getDrawable().clearColorFilter();
					imageView.invalidate();
				}

			}

			// Returning false leaves the event unconsumed, so the button's normal click handling
			// still runs.
			return false;
		}

	};
}
