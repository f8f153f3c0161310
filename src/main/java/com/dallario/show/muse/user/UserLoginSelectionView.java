/*
 * Compound view that inflates the login-choice layout into itself and hands one shared click
 * listener to its five buttons: three login image buttons, register and guest. setupView runs from
 * every constructor, so the button fields exist before setButtonsOnClickListener is called. The
 * guest button can be removed with hideGuestLoginButton.
 */
package com.dallario.show.muse.user;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dallario.show.muse.R;

public class UserLoginSelectionView extends LinearLayout {
    private ImageButton mFacebookLoginButton;
    private ImageButton mWechatLoginButton;
    private ImageButton mWeiboLoginButton;
    private RelativeLayout mRegisterButton;
    private RelativeLayout mGuestButton;
    private Context mContext;

    public UserLoginSelectionView(Context context) {
        // The shorter constructors forward to the three-argument one with a default style of 0, so
        // inflation always goes through setupView.
        this(context, null, 0);
    }

    public UserLoginSelectionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserLoginSelectionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        setupView();
    }

    private void setupView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_login_selection, this, true);

        mFacebookLoginButton = (ImageButton) findViewById(R.id.login_button_facebook);
        mWechatLoginButton = (ImageButton) findViewById(R.id.login_button_wechat);
        mWeiboLoginButton = (ImageButton) findViewById(R.id.login_button_weibo);
        mRegisterButton = (RelativeLayout) findViewById(R.id.login_register_button);
        mGuestButton = (RelativeLayout) findViewById(R.id.login_button_guest);
    }

    /**
     * One listener receives clicks from all five buttons, so it must tell them apart from the
     * clicked view itself.
     */
    public void setButtonsOnClickListener(OnClickListener onClickListener) {
        mFacebookLoginButton.setOnClickListener(onClickListener);
        mWechatLoginButton.setOnClickListener(onClickListener);
        mWeiboLoginButton.setOnClickListener(onClickListener);
        mRegisterButton.setOnClickListener(onClickListener);
        mGuestButton.setOnClickListener(onClickListener);
    }

    /**
     * Disables the guest button as well as hiding it, and GONE frees the space it took in the
     * layout.
     */
    public void hideGuestLoginButton() {
        RelativeLayout button = (RelativeLayout) findViewById(R.id.login_button_guest);
        button.setEnabled(false);
        button.setVisibility(View.GONE);
    }

}
