/*
 * A forgot-password panel with a title, description, email field and close, send and resend
 * buttons, built from a layout when constructed. Each button is tagged with one of the CLOSE_,
 * SEND_ or RESEND_BUTTON constants, so one click listener passed to setOnClickListener can tell
 * them apart by getTag(). Callers watch the email field through setTextChangeListener and switch
 * the send button's image with the two send-button methods.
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

public class UserForgetPasswordView extends RelativeLayout {

    // Button Type
    public static final int CLOSE_BUTTON = 0;
    /**
     * Tag values set on the buttons in setupView and read back by the shared click listener.
     */
    public static final int SEND_BUTTON = 1;
    public static final int RESEND_BUTTON = 2;

    // UI
    private Context mContext;
    private TextView mTitleView;
    private TextView mDesc;
    private EditText mEmailadress;
    private ImageButton mCloseButton;
    private ImageButton mSendButton;
    private Button mResendButton;

    // Darkens the image while it is pressed
    private View.OnTouchListener imageButtonOnTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The cast needs an ImageView; it is attached only to the close button, which is an
            // ImageButton.
            ImageView imageView = (ImageView) v;
            if (imageView.getDrawable() != null) {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // The filter is applied on the drawable on press and removed on release or
                    // cancel.
                    imageView.getDrawable().setColorFilter(Color.parseColor("#88222222"),
                            PorterDuff.Mode.SRC_ATOP);
                    imageView.invalidate();

                } else if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    imageView.getDrawable().clearColorFilter();
                    imageView.invalidate();

                }

            }
            // Returning false leaves the event unconsumed, so normal click handling, and with it
            // the tagged click listener, still runs.
            return false;
        }

    };

    /*
     * Constructor
     */
    public UserForgetPasswordView(Context context) {
        this(context, null);
    }

    public UserForgetPasswordView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserForgetPasswordView(Context context, AttributeSet attrs,
                                  int defStyle) {
        super(context, attrs, defStyle);
        // Must be set before setupView, which reads resources through mContext.
        this.mContext = context;

        setupView();
    }

    public void setTextChangeListener(TextWatcher textWatcher) {
        // Adds rather than replaces, so each call registers one more watcher.
        mEmailadress.addTextChangedListener(textWatcher);
    }

    public EditText getEmailEditText() {
        return mEmailadress;
    }

    /**
     * Overridden so the listener goes to the three buttons instead of this layout; it needs
     * setupView to have created them, which the constructor ensures.
     */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        mCloseButton.setOnClickListener(listener);
        mSendButton.setOnClickListener(listener);
        mResendButton.setOnClickListener(listener);
    }

    /*
     * Setup view
     */
    private void setupView() {
        // Inflate layout
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_forget_password, this, true);

        // Find view
        mTitleView = (TextView) findViewById(R.id.forget_password_view_title);
        // The title, hint, description and resend label are all filled from string resources here,
        // not from the layout.
        mTitleView.setText(mContext.getResources().getString(R.string.FORGET_VIEW_TITLE));

        mDesc = (TextView) findViewById(R.id.forget_password_view_desc);
        mEmailadress = (EditText) findViewById(R.id.forget_password_view_email);
        mEmailadress.setHint(mContext.getResources().getString(R.string.LOGIN_VIEW_EMAIL_ADDRESS));

        mCloseButton = (ImageButton) findViewById(R.id.forget_password_view_close);
        // The tag lets the shared click listener recognise this button; the same is done for send
        // and resend below.
        mCloseButton.setTag(CLOSE_BUTTON);
        // Only the close button gets the darken-on-press effect.
        mCloseButton.setOnTouchListener(imageButtonOnTouchListener);

        mSendButton = (ImageButton) findViewById(R.id.forget_password_view_send_button);
        mSendButton.setTag(SEND_BUTTON);

        mResendButton = (Button) findViewById(R.id.forget_password_view_resend_button);
        mResendButton.setTag(RESEND_BUTTON);

        mDesc.setText(mContext.getResources().getString(R.string.FORGET_PASSWORD_VIEW_DESC));
        SpannableString content = new SpannableString(mContext.getResources().getString(R.string.REGISTER_VIEW_RESEND));
        // The underline spans the whole label, from 0 to its length.
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        mResendButton.setText(content);
    }

    /**
     * Only the image changes; the click listener stays attached to the send button.
     */
    public void unacitveSendButton() {
        mSendButton.setImageResource(R.drawable.btn_popup_send_0);
    }

    /**
     * Shows the active send image; pairs with unacitveSendButton above.
     */
    public void acitveSendButton() {
        mSendButton.setImageResource(R.drawable.btn_popup_send_1);
    }

}
