/*
 * Runs the login screen: each login button tap first passes a background connectivity check, then
 * starts a Facebook, WeChat, Weibo, email-registration or guest login. The Facebook, Weibo and
 * guest paths show a progress dialog and call UserManager.userLogin. Results are read from local
 * broadcasts, which MessageReceiver routes to onUserLoggedIn or onWeChatFailed. The receiver is
 * registered in onStart and removed in onDestroy, and a static flag keeps the WeChat progress
 * dialog showing across resumes until one of those handlers clears it. A successful login opens
 * ContentActivity and finishes this screen, and the menu key opens a server picker.
 */
package com.dallario.show.muse.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beyondz.android.library.BZUtils;
import com.dallario.show.muse.ContentActivity;
import com.dallario.show.muse.MyApplication;
import com.dallario.show.muse.R;
import com.dallario.show.muse.analytics.AnalyticsManager;
import com.dallario.show.muse.main.AppManager;
import com.dallario.show.muse.main.AppSetting;
import com.dallario.show.muse.main.PreferenceUtils;
import com.dallario.show.muse.main.SocialManager;
import com.dallario.show.muse.network.ApiError;
import com.dallario.show.muse.network.NetworkManager;
import com.dallario.show.muse.utils.DialogUtils;
import com.dallario.show.muse.wxapi.WXEntryActivity;
import com.google.android.gms.analytics.Tracker;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tendcloud.tenddata.TCAgent;

import java.security.MessageDigest;

public class LoginActivity extends Activity implements View.OnClickListener {
	private static final String DEBUG_TAG = "LoginActivity";
	public static final String INTENT_KEY_ALLOW_GUEST_LOGIN = "intentAllowGuestLogin";
	/**
	 * Read in onCreate into mAllowBackPress; when this extra is absent or false, the back key does
	 * nothing on this screen.
	 */
	public static final String INTENT_KEY_ALLOW_BACK_PRESS = "intentA";
	private static final int EMAIL_LOGIN_RESULT_CODE = 77;
	private static final String SCREEN_NAME = "LoginScreen";
	private MessageReceiver mMessageReceiver;
	private IntentFilter mMessageFilter;
	private UserLoginSelectionView mUserLoginSelectionView;
	private UserResetPasswordView mUserResetPasswordView;
	private RelativeLayout mContentLayout;
	private TextView mVersionText;
	private boolean mAllowGuestLogin;
	private boolean mAllowBackPress;
	/**
	 * Static, so it outlives this activity instance; it is set when WeChat login starts and
	 * cleared only by onUserLoggedIn on success or by onWeChatFailed.
	 */
	private static boolean isWechatProcessing = false;
	private Tracker mTracker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.d(DEBUG_TAG, "onCreate");

		//analysis
		MyApplication application = (MyApplication) getApplication();
		mTracker = application.getDefaultTracker();

		setContentView(R.layout.activity_login);

		// Read before setupLoginSelectionView runs, because that method hides the guest button
		// based on this flag.
		mAllowGuestLogin
			= getIntent().getBooleanExtra(INTENT_KEY_ALLOW_GUEST_LOGIN, false);
		mAllowBackPress
		= getIntent().getBooleanExtra(INTENT_KEY_ALLOW_BACK_PRESS, false);

		mMessageReceiver = new MessageReceiver();
		mMessageFilter = new IntentFilter();
		// The receiver handles exactly these two actions, and it compares them case-insensitively.
		mMessageFilter.addAction("com.dallario.show.muse.BROADCAST_MSG_USER_DID_LOGIN");
		mMessageFilter.addAction("com.dallario.show.muse.BROADCAST_MSG_WECHAT_LOGIN_FAILED");

		mContentLayout = (RelativeLayout) findViewById(R.id.login_view_center);
		mVersionText = (TextView) findViewById(R.id.login_version_text);
		// A missing package only prints the stack trace and leaves the version label unchanged.
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		      mVersionText.setText(pInfo.versionName);
		    } catch (PackageManager.NameNotFoundException e) {
		      
		    e.printStackTrace();
		}
		// Must follow the findViewById call above, since it adds the selection view into
		// mContentLayout.
		setupLoginSelectionView();		

		// Any failure while hashing is printed and does not stop the screen from starting.
		try {
			checkKeyhash();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * For each signing certificate of the package, takes a SHA digest of its bytes and logs it
	 * Base64-encoded under the tag KeyHash:; nothing is returned or stored.
	 */
	private void checkKeyhash() throws Exception {
		PackageInfo info = getPackageManager().getPackageInfo(
				"com.dallario.show.muse",
		        PackageManager.GET_SIGNATURES);
		for (Signature signature : info.signatures) {
		    MessageDigest md = MessageDigest.getInstance("SHA");
		    md.update(signature.toByteArray());
		    Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		Log.d(DEBUG_TAG, "onStart");

		// Unregistering first keeps a repeated onStart from registering the same receiver twice;
		// the receiver stays registered through onStop and is removed only in onDestroy.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
		LocalBroadcastManager.getInstance(this).registerReceiver(
				mMessageReceiver, mMessageFilter);
	}

	@Override
	protected void onResume() {
		super.onResume();

		Log.d(DEBUG_TAG, "onResume");
		TCAgent.onPageStart(this, SCREEN_NAME);

		//analysis
		AnalyticsManager.getInstance();
		AnalyticsManager.sendScreensToAnalytics(mTracker, SCREEN_NAME);

		// Shows the progress dialog again whenever the screen resumes while a WeChat login has
		// neither succeeded nor failed.
		if (isWechatProcessing) {
			DialogUtils.showProgressDialog(this, null);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		Log.d(DEBUG_TAG, "onPause");
		TCAgent.onPageEnd(this, SCREEN_NAME);
	}

	@Override
	protected void onStop() {
		super.onStop();

		Log.d(DEBUG_TAG, "onStop");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		Log.d(DEBUG_TAG, "onDestroy");
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
	}

	@Override
	public void onBackPressed() {
		// Back is swallowed unless the launching intent allowed it.
		if (mAllowBackPress) {
			super.onBackPressed();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Every result goes to both the Facebook and the Weibo handlers; SocialManager decides
		// which one acts on a given request code.
		SocialManager.getInstance(this).facebookOnActivityResult(this, requestCode, resultCode, data);
		SocialManager.getInstance(this).weiboOnActivityResult(this, requestCode, resultCode, data);
	}

	private void setupLoginSelectionView() {
		UserLoginSelectionView loginSelectioinView = new UserLoginSelectionView(this);
		mUserLoginSelectionView = loginSelectioinView;
		RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		mContentLayout.addView(mUserLoginSelectionView, layout);
		// This activity receives every button click from the view, and onClick then routes it by
		// view id.
		mUserLoginSelectionView.setButtonsOnClickListener(this);

		if (!mAllowGuestLogin) {
			mUserLoginSelectionView.hideGuestLoginButton();
		}
	}

	private void setupResetPasswordView() {
		UserResetPasswordView resetPasswordView = new UserResetPasswordView(this);
		mUserResetPasswordView = resetPasswordView;
		RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		mContentLayout.addView(mUserResetPasswordView, layout);
	}

	@Override
	public void onClick(View v) {
		
		// The click is not handled here: InternetCheckAndClick checks connectivity in the
		// background and dispatches on the button id in onPostExecute.
		new InternetCheckAndClick().execute(v.getId());
	}

	private void facebookLogin() {
		SocialManager.getInstance(this).facebookAuthorize(this, true, new SocialManager.FacebookSessionListener() {
			@Override
			public void onFacebookAuthorizeSucceeded(String accessToken) {
				String uid = SocialManager.getInstance(LoginActivity.this).getFacebookUserId();
				String userEmail = SocialManager.getInstance(LoginActivity.this).getFacebookUserEmail();
				String email = userEmail;
				String username = SocialManager.getInstance(LoginActivity.this).getFacebookUsername();

				// Without an email no login request is sent; the Facebook session is also logged
				// out before returning.
				if (BZUtils.isNullOrEmptyString(email)) {
					String messageFormat = getString(R.string.LOGIN_FAIL);
					String reason = getString(R.string.LOGIN_CANNOT_GET_EMAIL);
					String message = String.format(messageFormat, reason);
					DialogUtils.showToastMessage(LoginActivity.this,
				                                 message,
				                                 Toast.LENGTH_SHORT,
				                                 Gravity.CENTER);

					SocialManager.getInstance(LoginActivity.this).facebookLogout();
					return;
				}

				DialogUtils.showProgressDialog(LoginActivity.this, null);
				// The progress dialog stays up until onUserLoggedIn hides it when the login
				// broadcast arrives.
				UserManager.getInstance(LoginActivity.this).userLogin(email, username, uid, accessToken, User.LoginType.FACEBOOK);
			}

			@Override
			public void onFacebookAuthorizeFailed(SocialManager.FacebookRequestListener.Error error) {
				String messageFormat = getString(R.string.LOGIN_FAIL);
				String message = String.format(messageFormat, error.toString());
				DialogUtils.showToastMessage(LoginActivity.this,
				                             message,
				                             Toast.LENGTH_SHORT,
				                             Gravity.CENTER);
			}

			@Override
			public void onFacebookAuthorizeCancelled() {
				Log.d(DEBUG_TAG, "Cancelled facebook login");
			}

			@Override
			public void onFacebookNewPermissionsGranted(String accessToken) {
				// Don't need this
			}
		});
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes getIntent return this new intent; the toasts below report the WeChat
		// extras it carries, showing the token only as present or absent.
		setIntent(intent);
		Toast.makeText(this, "@@wx_token_key: ##" + (getIntent().getStringExtra("wx_token_key") != null) + "##", Toast.LENGTH_LONG).show();
		Toast.makeText(this, "@@_wxapi_command_type: ##" + getIntent().getIntExtra("_wxapi_command_type", 0) + "##", Toast.LENGTH_LONG).show();
		Toast.makeText(this, "@@_mmessage_appPackage: ##" + getIntent().getStringExtra("_mmessage_appPackage") + "##", Toast.LENGTH_LONG).show();
		Toast.makeText(this, "@@snsapi_userinfo: ##" + getIntent().getStringExtra("snsapi_userinfo") + "##", Toast.LENGTH_LONG).show();
	}

	private void wechatLogin() {
		// Raises the static flag before leaving for WXEntryActivity, so onResume can restore the
		// progress dialog when this screen comes back.
		isWechatProcessing = true;
		DialogUtils.showProgressDialog(this, null);

		WXEntryActivity.getReadyForWechatLogin();
		
		Intent intent = new Intent(this, WXEntryActivity.class);
		intent.putExtra("login", "login");
		startActivity(intent);
	}

	private void weiboLogin() {
		SocialManager.getInstance(this).weiboAuthorize(this, new SocialManager.WeiboSessionListener() {
			@Override
			public void onWeiboAuthorizeSucceeded(String accessToken) {
				String uid = SocialManager.getInstance(LoginActivity.this).getWeiboUserId();
				// Weibo gives no email, so one is built from the user id; for example, uid 12345
				// gives wb12345.
				String email = String.format("wb%s", uid);
				String username = SocialManager.getInstance(LoginActivity.this).getWeiboUsername();

				if (BZUtils.isNullOrEmptyString(email)) {
					String messageFormat = getString(R.string.LOGIN_FAIL);
					String reason = getString(R.string.LOGIN_CANNOT_GET_EMAIL);
					String message = String.format(messageFormat, reason);
					DialogUtils.showToastMessage(LoginActivity.this,
				                                 message,
				                                 Toast.LENGTH_SHORT,
				                                 Gravity.CENTER);
					return;
				}

				DialogUtils.showProgressDialog(LoginActivity.this, null);

				// The uid is passed twice: once inside the built email and once as the uid
				// argument.
				UserManager.getInstance(LoginActivity.this).userLogin(email, username, uid, accessToken, User.LoginType.WEIBO);
			}

			@Override
			public void onWeiboAuthorizeFailed(WeiboException error) {
				String messageFormat = getString(R.string.LOGIN_FAIL);
				String message = String.format(messageFormat, error.getMessage());
				DialogUtils.showToastMessage(LoginActivity.this,
				                             message,
				                             Toast.LENGTH_SHORT,
				                             Gravity.CENTER);
			}

			@Override
			public void onWeiboAuthorizeCancelled() {
				Log.d(DEBUG_TAG, "Cancelled weibo login");
			}

		});
	}

	@SuppressWarnings("unused")
	private boolean checkIfWeiboAppInstalled() {
		PackageManager packageManager = getPackageManager();
		try {
            packageManager.getPackageInfo("com.sina.weibo", PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
	}

	private void registerLogin() {
		Intent intent = new Intent(this, LoginRegisterActivity.class);
		// Starts the email register screen with request code 77; its result reaches
		// onActivityResult, which forwards only to the social handlers.
		startActivityForResult(intent, EMAIL_LOGIN_RESULT_CODE);
	}

	private void guestLogin() {
		DialogUtils.showProgressDialog(this, null);
		// Guest login sends no credentials: UserManager gets null for email, name, uid and token,
		// plus the GUEST type.
		UserManager.getInstance(this).userLogin(null, null, null, null, User.LoginType.GUEST);
	}

	private void onUserLoggedIn(boolean success, ApiError error) {
		// Runs for success and failure alike, so the dialog shown by any login path that reaches
		// this handler is removed here.
		DialogUtils.hideProgressDialog();
		if (success) {
			isWechatProcessing = false;

			// Defaults to true, so a device with no stored value counts as a first launch.
			boolean isFirstLaunch = PreferenceUtils.getInstance(this).getBooleanValue("APP_SETTING_IS_FIRST_LAUNCH", true);
			
			Intent intent = new Intent(this, ContentActivity.class);
			// SINGLE_TOP reuses ContentActivity if it is already at the top of the task, instead
			// of stacking another copy.
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			
			// The tutorial shows once, because the flag is saved as false right after it, so later
			// logins skip it.
			if (isFirstLaunch) {
				AppManager.getInstance(this).showTutorial(this);
				PreferenceUtils.getInstance(this).saveValueForKey("APP_SETTING_IS_FIRST_LAUNCH", false);
			}
			
			finish();
			
		} else {
			// A failure carrying code 200 shows no dialog; any other code shows a generic
			// unknown-error message, not the server's reason.
			if (error.getCode() != 200) {
				String title = getString(R.string.LOGIN_FAIL);
				String reason = getString(R.string.COMMON_UNKNOWN_ERROR);
				DialogUtils.showConfirmDialog(this, title, reason, getString(R.string.COMMON_OK), null);
			}
		}
	}
	
	private void onWeChatFailed() {
		// Clears the static flag and hides the dialog, so onResume stops showing it again.
		isWechatProcessing = false;
		DialogUtils.hideProgressDialog();
	}

	private class MessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// A login broadcast carries a success boolean, which defaults to false, and an
			// ApiError parcel that onUserLoggedIn reads on failure.
			if (action.equalsIgnoreCase("com.dallario.show.muse.BROADCAST_MSG_USER_DID_LOGIN")) {
				boolean success = intent.getBooleanExtra("success", false);
				ApiError error = intent.getParcelableExtra("error");

				onUserLoggedIn(success, error);

				Log.v(DEBUG_TAG, "USER_DID_LOGIN################ ");
			} else if (action.equalsIgnoreCase("com.dallario.show.muse.BROADCAST_MSG_WECHAT_LOGIN_FAILED")) {
				onWeChatFailed();

				Log.v(DEBUG_TAG, "USER_DID_LOGIN################ ");
			}
		}
	}

	private class InternetCheckAndClick extends AsyncTask<Integer, Void, Integer> {
    	@Override
    	protected Integer doInBackground(Integer... params) {
    		NetworkManager.getInstance(LoginActivity.this);
    		// Any value other than the connected one becomes -10, which onPostExecute treats as
    		// offline; when connected, the clicked view id is returned unchanged.
    		int rv = NetworkManager.isInternetConnected();
    		// -20 means the device is connected
    		if (rv == -20) {
    			return params[0];
    		} else {
    			return -10;
    		}
    	}

    	/**
    	 * Runs on the UI thread, so the login methods below can show dialogs and start activities
    	 * directly.
    	 */
    	@Override
    	protected void onPostExecute(Integer result) {
    		if (result == -10) {
    			String title = getString(R.string.NO_INTERNET_TITLE);
    			String main = getString(R.string.NO_INTERNET_MAIN_TXT);
    			String confirm = getString(R.string.COMMON_OK);
    			DialogUtils.showConfirmDialog(LoginActivity.this, title, main, confirm, null);
    		} else {
    			switch (result) {
    			case R.id.login_button_facebook:
    				facebookLogin();
    				break;

    			case R.id.login_button_wechat:
    				wechatLogin();
    				break;

    			case R.id.login_button_weibo:
    				weiboLogin();
    				break;


    			case R.id.login_register_button:
    				registerLogin();
    				break;

    			case R.id.login_button_guest:
    				guestLogin();
    				break;

    			// An id that matches no login button is only logged.
    			default:
    				Log.w(DEBUG_TAG, "### Unknown button id: " + result);
    				break;
    			}
    		}
    	}
    }
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean rv = false;
		switch(keyCode) {
		// The menu key is consumed here and opens the server picker; other keys keep their default
		// handling.
		case KeyEvent.KEYCODE_MENU:
			showServerSelectionDialog();
			rv = true;
			break;

		default:
			rv = super.onKeyUp(keyCode, event);
			break;
		}
		return rv;
	}

	private void showServerSelectionDialog() {
		String[] items = {"Production Server", "Development Server"};
		AppSetting.Server server = AppManager.getInstance(this).getAppServer();
		// Stays -1 for a server that is neither value, which leaves no item checked.
		int defaultSelected = -1;
		if (server == AppSetting.Server.PRODUCTION) {
			defaultSelected = 0;

		} else if (server == AppSetting.Server.DEVELOPMENT) {
			defaultSelected = 1;

		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setSingleChoiceItems(items, defaultSelected, null);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				AlertDialog appDialog = (AlertDialog)dialog;
				ListView listView = appDialog.getListView();
				// Reads the checked row from the list, since the item listener passed to
				// setSingleChoiceItems is null.
				int position = listView.getCheckedItemPosition();

				// PRODUCTION is the fallback, so position -1 (nothing checked) selects production.
				AppSetting.Server server = AppSetting.Server.PRODUCTION;
				if (position == 0) {
					server = AppSetting.Server.PRODUCTION;
				} else if (position == 1) {
					server = AppSetting.Server.DEVELOPMENT;
				}

				AppManager appManager = AppManager.getInstance(LoginActivity.this);
				AppSetting.Server oldServer = appManager.getAppServer();
				// setAppServer and serverHasChanged run only when the choice differs from the
				// current server; picking the same one just closes the dialog.
				if (oldServer != server) {
					appManager.setAppServer(server);
					appManager.serverHasChanged();
				}

				dialog.dismiss();
			}
		});
		builder.show();

	}



}
