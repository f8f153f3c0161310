/*
 * Compound view for the email-and-password login popup. setupView inflates the layout, looks up
 * the fields and buttons, sets their texts and tags each clickable child with one of the *_BUTTON
 * constants. Callers then register one click listener through setOnClickListener and one
 * TextWatcher through setTextChangeListener. They also switch the login button and the remember-me
 * dot between their active and inactive looks. A static email value sits beside the view, shared
 * by every instance and separate from the email field.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallario.show.muse.R;

public class UserLoginView extends RelativeLayout {

    /**
     * Tag values attached in setupView, so a shared click listener can read the clicked view's tag
     * to learn which control fired.
     */
    public static final int CLOSE_BUTTON = 0;
    public static final int LOGIN_BUTTON = 1;
    public static final int REGISTER_BUTTON = 2;
    public static final int FORGET_PASSWORD_BUTTON = 3;
    public static final int REMEMBER_BUTTON = 4;

    private Context mContext;

    private TextView mTitleView;

    private EditText mEmailAddress;
    private EditText mPassword;
    private ImageButton mCloseButton;
    private TextView mLoginButton;
    private TextView mRegisterButton;

    private ImageView mRememberMeDot;
    private Button mForgetPasswordButton;
    private LinearLayout mRememberButton;

    /**
     * Gives the close button pressed feedback by tinting its drawable. It is attached only to that
     * ImageButton, which is why the cast to ImageView holds.
     */
    private View.OnTouchListener imageButtonOnTouchListener = new View.OnTouchListener(){

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            ImageView view = (ImageView) v;

            // Views without a drawable get no tint but still pass the event on.
            if (view.getDrawable() != null) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    //darken the drawable with a semi-transparent overlay while pressed
                    view.getDrawable().setColorFilter(Color.parseColor("#88222222"), PorterDuff.Mode.SRC_ATOP);
                    view.invalidate();
                }
                else if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    //clear the overlay
                    view.getDrawable().clearColorFilter();
                    view.invalidate();
                }
            }

            // Returning false leaves the event unconsumed, so the normal press and click handling
            // still runs after the tint.
            return false;
        }
    };

    public UserLoginView(Context context) {
        this(context, null, 0);
    }

    public UserLoginView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserLoginView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;

        setupView();
    }

    /**
     * The same watcher is added to both fields, so it fires for edits in either. Each call adds
     * rather than replaces, so calling twice registers the watcher twice per field.
     */
    public void setTextChangeListener(TextWatcher watcher) {
        mEmailAddress.addTextChangedListener(watcher);
        mPassword.addTextChangedListener(watcher);
    }

    public EditText getEmailEditText() {
        return mEmailAddress;
    }

    public EditText getPassword() {
        return mPassword;
    }

    /**
     * Overridden to hand the listener to the five tagged children instead of to this layout, so
     * clicks on the rest of the view are not wired by this call.
     */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        mCloseButton.setOnClickListener(listener);
        mLoginButton.setOnClickListener(listener);
        mRegisterButton.setOnClickListener(listener);
        mForgetPasswordButton.setOnClickListener(listener);
        mRememberButton.setOnClickListener(listener);
    }

    /**
     * Static, so one value is shared by all instances and outlives any single view; setting it
     * does not change the email field.
     */
    private static String email;

    public static void setEmail(String address) {
        email = address;
    }

    public static String getEmail() {
        return email;
    }

    public void setEmailEditText(String email) {
        mEmailAddress.setText(email);
    }

    private void setupView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_login, this, true);

        mTitleView = (TextView)findViewById(R.id.login_view_title);
        mTitleView.setText(mContext.getResources().getString(R.string.LOGIN_VIEW_TITLE));

        mEmailAddress = (EditText)findViewById(R.id.login_view_email);
        mEmailAddress.setHint(mContext.getResources().getString(R.string.LOGIN_VIEW_EMAIL_ADDRESS));
        mPassword = (EditText)findViewById(R.id.login_view_password);
        mPassword.setHint(mContext.getResources().getString(R.string.LOGIN_VIEW_PASSWORD));
        mCloseButton = (ImageButton)findViewById(R.id.login_view_close);
        mCloseButton.setTag(Integer.valueOf(CLOSE_BUTTON));
        mCloseButton.setOnTouchListener(imageButtonOnTouchListener);
        mLoginButton = (TextView)findViewById(R.id.login_view_login_button);
        mLoginButton.setTag(Integer.valueOf(LOGIN_BUTTON));
        mRememberMeDot = (ImageView)findViewById(R.id.login_view_remember_me_view);
        mRememberButton = (LinearLayout)findViewById(R.id.login_view_remember_me_button);
        mRememberButton.setTag(Integer.valueOf(REMEMBER_BUTTON));
        mForgetPasswordButton = (Button)findViewById(R.id.login_view_forget_password_button);
        mForgetPasswordButton.setTag(Integer.valueOf(FORGET_PASSWORD_BUTTON));
        // Underlines the whole forgot-password title by spanning from 0 to its full length.
        SpannableString content = new SpannableString(mContext.getResources().getString(R.string.FORGET_VIEW_TITLE));
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        mForgetPasswordButton.setText(content);
        mRegisterButton = (TextView)findViewById(R.id.login_view_register_button);
        mRegisterButton.setTag(Integer.valueOf(REGISTER_BUTTON));
    }



    /**
     * Swaps to the inactive background and disables the button so it stops delivering clicks;
     * acitveLoginButton reverses both.
     */
    public void unacitveLoginButton() {
        mLoginButton.setBackgroundResource(R.drawable.btn_popup_login_0);
        mLoginButton.setEnabled(false);
    }

    public void acitveLoginButton() {
        mLoginButton.setBackgroundResource(R.drawable.btn_popup_login_1);
        mLoginButton.setEnabled(true);
    }

    /**
     * Only the dot image changes, and the remember state itself is not stored in this view.
     */
    public void unacitveRememberDot() {
        mRememberMeDot.setImageResource(R.drawable.btn_login_remember_0);
    }

    public void acitveRememberDot() {
        mRememberMeDot.setImageResource(R.drawable.btn_login_remember_1);
    }

    /**
     * Has the same effect as setEmailEditText: it replaces the email field's text, which also
     * fires any registered TextWatcher.
     */
    public void setEmailText(String text) {
        mEmailAddress.setText(text);
    }
}
