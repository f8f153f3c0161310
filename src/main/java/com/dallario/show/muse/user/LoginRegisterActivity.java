/*
 * Hosts three overlapping panels (login, register and forgot-password) inside one centered
 * container and switches between them by toggling visibility, with login shown at start. Text
 * watchers enable each panel's action button once its required fields are non-empty. Tag-based
 * click listeners route taps to methods that check the email format and then call UserManager.
 * Results return asynchronously as local broadcasts, which MessageReceiver dispatches to
 * dialog-showing handlers; it is registered in onStart and removed in onDestroy. The remember-me
 * flag is seeded from AppManager's saved credentials and decides, on each login result, whether
 * the typed email and password are saved or cleared.
 */
package com.dallario.show.muse.user;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dallario.show.muse.MyApplication;
import com.dallario.show.muse.R;
import com.dallario.show.muse.analytics.AnalyticsManager;
import com.dallario.show.muse.main.AppManager;
import com.dallario.show.muse.main.PreferenceUtils;
import com.dallario.show.muse.network.ApiError;
import com.dallario.show.muse.utils.DialogUtils;
import com.google.android.gms.analytics.Tracker;
import com.tendcloud.tenddata.TCAgent;

public class LoginRegisterActivity extends Activity {
    //region Variables
    public static final String DEBUG_TAG = LoginRegisterActivity.class.getSimpleName();
    /**
     * Passed to the page-start call and to AnalyticsManager in onResume and to the page-end call
     * in onPause, so the paired start and end calls always name the same screen.
     */
    private static final String SCREEN_NAME = "EmailLoginScreen";

    /**
     * Single container that all three panels are added to, each centered with WRAP_CONTENT size;
     * it is looked up in onCreate before any setup method adds to it.
     */
    private ViewGroup mOutsideBg;

    private UserLoginView mUserLoginView;
    private UserRegisterView mUserRegisterView;
    private UserForgetPasswordView mUserForgetPasswordView;

    /**
     * Read when a login broadcast arrives, not when the login is sent, so toggling remember-me
     * while a request is in flight changes what happens to the stored account.
     */
    private boolean isRememberMe;
    private MessageReceiver mMessageReceiver;
    /**
     * Holds the three action strings that MessageReceiver.onReceive compares against; an action
     * added here also needs a branch there to be handled.
     */
    private IntentFilter mMessageFilter;

    private Tracker mTracker;


    //endregion

    //region Watchers
    // first check if both the edit texts are not empty then change active/unactive login button
    private TextWatcher loginViewWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        // Re-reads both login fields instead of using the edited Editable, so whichever field
        // changed, the button state reflects both; for example "a" plus an empty password keeps it
        // inactive.
        @Override
        public void afterTextChanged(Editable s) {
            if (mUserLoginView.getEmailEditText().length() > 0 && mUserLoginView.getPassword().length() > 0) {
                // active login button
                mUserLoginView.acitveLoginButton();
            } else {
                mUserLoginView.unacitveLoginButton();
            }
        }
    };

    private TextWatcher registerViewWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        // Only emptiness is checked here; format is checked later in userRegister, so an address
        // like "abc" enables the button but is rejected with a dialog on tap.
        @Override
        public void afterTextChanged(Editable s) {
            if (mUserRegisterView.getEmailAddress().length() > 0) {
                // active signup button
                mUserRegisterView.acitveSignUpButton();
            } else {
                mUserRegisterView.unacitveSignUpButton();
            }
        }
    };

    private TextWatcher forgetpasswordViewWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        // Any non-empty text enables sending; userForgetPassword does the real format check when
        // the button is tapped.
        @Override
        public void afterTextChanged(Editable s) {
            if (mUserForgetPasswordView.getEmailEditText().length() > 0) {
                // active passwordsend button
                mUserForgetPasswordView.acitveSendButton();
            } else {
                mUserForgetPasswordView.unacitveSendButton();
            }
        }
    };

    /**
     * Each view wired to this listener must carry an Integer tag, since the cast fails for a
     * missing or non-Integer tag. Tags 0 to 4 mean back, log in, show register panel, show
     * forgot-password panel and toggle remember-me; any other value is ignored.
     */
    private View.OnClickListener loginClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int tag = (Integer) v.getTag();
            switch (tag) {
                case 0:
                    onBackPressed();
                    break;
                case 1:
                    userLogin();
                    break;
                case 2:
                    showRegisterView();
                    break;
                case 3:
                    showForgetpasswordView();
                    break;
                case 4:
                    activeRememberMe();
                    break;
            }
        }
    };
    /**
     * Tags 0 to 2 mean back to login, register and resend; the same Integer-tag rule as the login
     * listener applies.
     */
    private View.OnClickListener registerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int tag = (Integer) v.getTag();
            switch (tag) {
                case 0:
                    backToLoginView();
                    break;
                case 1:
                    userRegister();
                    break;
                case 2:
                    userRegisterResend();
                    break;
            }
        }
    };
    /**
     * Tags 1 and 2 both submit the reset request, so two different views in this panel trigger the
     * same send.
     */
    private View.OnClickListener forgetPasswordClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int tag = (Integer) v.getTag();
            switch (tag) {
                case 0:
                    backToLoginView();
                    break;
                case 1:
                    userForgetPassword();
                    break;
                case 2:
                    userForgetPassword();
                    break;
            }
        }
    };

    //endregion

    //region override methods -LifeCycle
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_register);

        MyApplication application = (MyApplication) getApplication();
        // Fetched here because onResume passes it to AnalyticsManager on every resume.
        mTracker = application.getDefaultTracker();

        mOutsideBg = (RelativeLayout) findViewById(R.id.login_register_outside_bg);

        // Remember-me starts on only when both an email and a password are stored; if just one is
        // saved, the flag is off and the fields are left empty.
        isRememberMe = AppManager.getInstance(this).isUserEmailSaved() && AppManager.getInstance(this).isUserPasswordSaved();

        Log.v(DEBUG_TAG, "user login saved" + AppManager.getInstance(this).isUserEmailSaved());

        mMessageReceiver = new MessageReceiver();
        mMessageFilter = new IntentFilter();
        mMessageFilter.addAction("com.dallario.show.muse.BROADCAST_MSG_USER_DID_LOGIN");
        mMessageFilter.addAction("com.dallario.show.muse.BROADCAST_MSG_USER_DID_FORGET_PASSWORD");
        mMessageFilter.addAction("com.dallario.show.muse.BROADCAST_MSG_USER_DID_REGISTER");

        // Must follow the isRememberMe assignment above, because the login setup pre-fills the
        // fields and the remember dot from that flag.
        setupLoginRegisterView();

        setupRegisterView();

        setupForgetPasswordView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.v(DEBUG_TAG, "onStart");
        // Removing first stops a repeated onStart, after an onStop that does not unregister, from
        // adding the same receiver twice; while stopped the receiver stays registered, so results
        // arriving in the background are still handled.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, mMessageFilter);
    }
    @Override
    protected void onResume() {
        super.onResume();
        Log.v(DEBUG_TAG,"onResume");

        // Paired with onPageEnd in onPause so each visible period of this screen is timed.
        TCAgent.onPageStart(this, SCREEN_NAME);

        AnalyticsManager.getInstance();
        AnalyticsManager.sendScreensToAnalytics(mTracker,SCREEN_NAME);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.v(DEBUG_TAG,"onPause");
        TCAgent.onPageEnd(this,SCREEN_NAME);
    }
    @Override
    protected void onStop() {
        super.onStop();
        Log.v(DEBUG_TAG, "onStop");
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.v(DEBUG_TAG, "onDestroy");
        // The only place the receiver is removed, matching the registration made in onStart.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }
    //endregion

    //region Interface Methods
    public void onButtonClicked() {

    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Swaps the default exit animation for a fade-out; it runs after super.onBackPressed has
        // started finishing the activity.
        overridePendingTransition(0, R.anim.fade_out);
    }

    //endregion

    //region Login Register View related
    private void setupLoginRegisterView() {
        UserLoginView loginView = new UserLoginView(this);
        loginView.setTextChangeListener(loginViewWatcher);
        loginView.setOnClickListener(loginClickListener);

        mUserLoginView = loginView;

        // Lights the dot and fills both fields from the saved account, so a returning user can log
        // in with one tap.
        if (isRememberMe) {
            mUserLoginView.acitveRememberDot();
            mUserLoginView.getEmailEditText().setText(AppManager.getInstance(this).getUserSavedEmail());
            mUserLoginView.getPassword().setText(AppManager.getInstance(this).getUserSavedPassword());
        }

        RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // -1 is RelativeLayout.TRUE, switching CENTER_IN_PARENT on; all three panels use these
        // same centered params, so they sit exactly on top of one another.
        layout.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        mOutsideBg.addView(mUserLoginView, layout);
    }
    //endregion

    //region Register View related
    private void setupRegisterView() {
        UserRegisterView registerView = new UserRegisterView(this);
        registerView.setTextChangeListener(registerViewWatcher);
        registerView.setOnClickListener(registerClickListener);

        mUserRegisterView = registerView;

        RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layout.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        mOutsideBg.addView(mUserRegisterView, layout);
        // Added hidden; showRegisterView reveals it and backToLoginView hides it again.
        mUserRegisterView.setVisibility(View.INVISIBLE);
    }

    private void setupForgetPasswordView() {
        UserForgetPasswordView forgetPasswordView = new UserForgetPasswordView(this);
        forgetPasswordView.setTextChangeListener(forgetpasswordViewWatcher);
        forgetPasswordView.setOnClickListener(forgetPasswordClickListener);

        mUserForgetPasswordView = forgetPasswordView;

        RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layout.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        mOutsideBg.addView(mUserForgetPasswordView, layout);
        mUserForgetPasswordView.setVisibility(View.INVISIBLE);

    }

    /**
     * Panels are swapped by visibility only, so text typed in any panel stays there when the user
     * switches back.
     */
    private void showRegisterView() {
        mUserLoginView.setVisibility(View.INVISIBLE);
        mUserRegisterView.setVisibility(View.VISIBLE);

    }
    private void showForgetpasswordView() {
        mUserLoginView.setVisibility(View.INVISIBLE);
        mUserForgetPasswordView.setVisibility(View.VISIBLE);
    }
    private void backToLoginView() {
        //hide current view and display loginView
        if (mUserRegisterView.getVisibility() == View.VISIBLE) {
            mUserRegisterView.setVisibility(View.INVISIBLE);
        }
        if (mUserForgetPasswordView.getVisibility() == View.VISIBLE) {
            mUserForgetPasswordView.setVisibility(View.INVISIBLE);
        }
        mUserLoginView.setVisibility(View.VISIBLE);

        if(UserLoginView.getEmail()!=null){
            //set the edittext of login view to the registered email address
            mUserLoginView.setEmailEditText(UserLoginView.getEmail());
            Log.v(DEBUG_TAG, "setEmailEditText: " + UserLoginView.getEmail());
        }
    }

    //endregion

    //region logic methods
    private boolean verifyEmailFormat(final String condidate) {
        return Patterns.EMAIL_ADDRESS.matcher(condidate).matches();
    }
    /**
     * Only the email is checked; the password can be any non-empty text the watcher allowed.
     */
    private boolean verifyLoginAccountInput() {
        boolean isEmail = verifyEmailFormat(mUserLoginView.getEmailEditText().getText().toString());
        return isEmail;
    }

    private void userLogin() {
        //first check if this is a email for sure?
        if (verifyLoginAccountInput()) {
            // The progress dialog stays up until onLogInAttemptResult hides it when the login
            // broadcast comes back.
            DialogUtils.showProgressDialog(this, null);
            UserManager.getInstance(this).userLogin(mUserLoginView.getEmailEditText().getText().toString(), mUserLoginView.getPassword().getText().toString(), false);
        } else {
            String title = this.getResources().getString(R.string.LOGIN_VIEW_FAIL);
            String message = this.getResources().getString(R.string.LOGIN_WRONG_EMAIL);
            String confirm = this.getResources().getString(R.string.COMMON_OK);
            DialogUtils.showConfirmDialog(this, title, message, confirm, null);
        }
    }
    /**
     * Runs only from MessageReceiver for the login action, after the remember-me credentials have
     * been saved or cleared.
     */
    private void onLogInAttemptResult(boolean success, ApiError error) {
        DialogUtils.hideProgressDialog();
        if (success) {
            // A missing key reads as true, so the tutorial appears on the first successful login;
            // the key is then set false so later logins skip it.
            boolean firstLaunch = PreferenceUtils.getInstance(this).getBooleanValue("APP_SETTING_IS_FIRST_LAUNCH", true);
            if (firstLaunch) {
                AppManager.getInstance(this).showTutorial(this);
                PreferenceUtils.getInstance(this).saveValueForKey("APP_SETTING_IS_FIRST_LAUNCH", false);
            }
            // Returns the launching intent as result data with RESULT_OK so the caller can tell
            // the login succeeded, then closes this screen.
            Intent intent = getIntent();
            setResult(RESULT_OK, intent);
            finish();
        } else {
            String title = getString(R.string.LOGIN_FAIL);
            String s;
            // Code 200 selects the invalid user or password text; every other code gets the
            // generic unknown-error text.
            if (error.getCode() == 200) {
                s = getString(R.string.LOGIN_INVALID_USER_PW);
            } else {
                s = getString(R.string.COMMON_UNKNOWN_ERROR);
            }

            Log.v(DEBUG_TAG, "error code for user login **************** " + error.getCode() );
            DialogUtils.showConfirmDialog(this, title, s, getString(R.string.COMMON_OK), null);
        }
    }

    private void userRegister() {
        String email = mUserRegisterView.getEmailAddress().getText().toString();
        String username = email.split("@")[0];
        if (verifyEmailFormat(email)) {
            UserManager.getInstance(this).userRegister(username, email);
            // Copies the address into the login panel as soon as the request is sent, before the
            // server has answered.
            mUserLoginView.setEmailText(email);
        } else {
            String title = this.getResources().getString(R.string.REGISTER_FAIL);
            String message = this.getResources().getString(R.string.LOGIN_WRONG_EMAIL);
            String confirm = this.getResources().getString(R.string.COMMON_OK);
            DialogUtils.showConfirmDialog(this, title, message, confirm, null);
        }
    }
    /**
     * Sends to whatever address is in the register field now, after the same format check used for
     * registering.
     */
    private void userRegisterResend() {
        String emailAddress = mUserRegisterView.getEmailAddress().getText().toString();
        if(verifyEmailFormat(emailAddress)){
            UserManager.getInstance(this).userRegisterResend(mUserRegisterView.getEmailAddress().getText().toString());
        } else {
            String title = this.getResources().getString(R.string.REGISTER_FAIL);
            String message = this.getResources().getString(R.string.LOGIN_WRONG_EMAIL);
            String confirm = this.getResources().getString(R.string.COMMON_OK);
            DialogUtils.showConfirmDialog(this, title, message, confirm, null);
        }
    }
    private void userForgetPassword() {
        String email = mUserForgetPasswordView.getEmailEditText().getText().toString();
        if (verifyEmailFormat(email)) {
            UserManager.getInstance(this).userForgetPassword(mUserForgetPasswordView.getEmailEditText().getText().toString());
        } else {
            String title = this.getResources().getString(R.string.FORGET_PASSWORD_FAIL);
            String message = this.getResources().getString(R.string.LOGIN_WRONG_EMAIL);
            String confirm = this.getResources().getString(R.string.COMMON_OK);
            DialogUtils.showConfirmDialog(this, title, message, confirm, null);
        }
    }

    /**
     * Flips the flag and the dot only; nothing is saved or cleared until the next login result
     * arrives.
     */
    private void activeRememberMe() {
        isRememberMe = !isRememberMe;

        if (isRememberMe) {
            mUserLoginView.acitveRememberDot();
        } else {
            mUserLoginView.unacitveRememberDot();
        }
    }
    //endregion

    //region Broadcast receivers handling methods
    private void didRegister(boolean success, ApiError apierror, String email) {
        String title;
        String message;
        String confirm;

        if (success) {
            title = this.getResources().getString(R.string.REGISTER_VIEW_TITLE);
            message = this.getResources().getString(R.string.REGISTER_SUCCESS_MESSAGE);
            confirm = this.getResources().getString(R.string.COMMON_OK);
            //set the Email
            UserLoginView.setEmail(email);
        } else if (apierror.getCode() == 201) {
            title = this.getResources().getString(R.string.REGISTER_VIEW_TITLE);
            message = this.getResources().getString(R.string.REGISTER_FAIL_ERROR);
            confirm = this.getResources().getString(R.string.COMMON_OK);
        } else {
            title = this.getResources().getString(R.string.REGISTER_VIEW_TITLE);
            message = apierror.getMessage();
            confirm = this.getResources().getString(R.string.COMMON_OK);
        }
        DialogUtils.showConfirmDialog(this, title, message, confirm, null);
    }

    /**
     * On failure the title is always the forgot-password failure text; codes 200 and 101 each map
     * to a fixed message, and any other code shows the error's own message.
     */
    private void didForgetPassword(boolean success, ApiError apierror) {
        String title;
        String message;
        String confirm;

        if (success) {
            title = this.getResources().getString(R.string.FORGET_PASSWORD_SUCCESS);
            message = this.getResources().getString(R.string.FORGET_PASSWORD_SUCCESS_MESSAGE);
            confirm = this.getResources().getString(R.string.COMMON_OK);
        } else if (apierror.getCode() == 200) {
            title = this.getResources().getString(R.string.FORGET_PASSWORD_FAIL);
            message = this.getResources().getString(R.string.FORGET_PASSWORD_USER_NOT_FOUND);
            confirm = this.getResources().getString(R.string.COMMON_OK);
        } else if (apierror.getCode() == 101) {
            title = this.getResources().getString(R.string.FORGET_PASSWORD_FAIL);
            message = this.getResources().getString(R.string.FORGET_PASSWORD_REGISTER_BY_OTHER);
            confirm = this.getResources().getString(R.string.COMMON_OK);
        } else {
            title = this.getResources().getString(R.string.FORGET_PASSWORD_FAIL);
            message = apierror.getMessage();
            confirm = this.getResources().getString(R.string.COMMON_OK);
        }
        DialogUtils.showConfirmDialog(this, title, message, confirm, null);
    }
    //endregion

    private class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Actions are compared ignoring case against the strings registered in onCreate; an
            // action that matches none of them is ignored.
            if (action.equalsIgnoreCase("com.dallario.show.muse.BROADCAST_MSG_USER_DID_LOGIN")) {
                boolean success = intent.getBooleanExtra("success", false);
                // The login error comes from the "error" extra, while the other two actions read
                // theirs from "dataObject"; senders must use these keys.
                ApiError error = (ApiError) intent.getParcelableExtra("error");

                // With remember-me on, a successful login saves the credentials as typed now, and
                // a failed one keeps the previous account. With it off, the stored account is
                // cleared on any result. This runs before onLogInAttemptResult, which may finish
                // the activity.
                if (success && isRememberMe) {
                    AppManager.getInstance(getApplicationContext()).saveUserAccount(mUserLoginView.getEmailEditText().getText().toString(), mUserLoginView.getPassword().getText().toString());
                } else if (!isRememberMe) {
                    AppManager.getInstance(getApplicationContext()).saveUserAccount(null, null);
                }
                onLogInAttemptResult(success, error);

            } else if (action.equalsIgnoreCase("com.dallario.show.muse.BROADCAST_MSG_USER_DID_FORGET_PASSWORD")) {
                boolean success = intent.getBooleanExtra("success", false);
                ApiError apiError = (ApiError) intent.getParcelableExtra("dataObject");
                didForgetPassword(success, apiError);

            } else if (action.equalsIgnoreCase("com.dallario.show.muse.BROADCAST_MSG_USER_DID_REGISTER")) {
                boolean success = intent.getBooleanExtra("success", false);
                ApiError apiError = (ApiError) intent.getParcelableExtra("dataObject");
                String email = intent.getStringExtra("dataObjectSecond");
                Log.v(DEBUG_TAG,email + "  set it!");
                didRegister(success, apiError, email);
            }
        }
    }
}
