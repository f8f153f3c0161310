/*
 * Sends the user account requests (password reset, email or social login, logout, registration and
 * registration resend) to the server as form-encoded Volley POSTs, and reports each outcome as an
 * app broadcast. Each request method builds a parameter map, gets its endpoint from AppManager by
 * a path key, and passes an IMMEDIATE-priority StringRequest to NetworkManager. Responses are
 * parsed by JSONParser. A successful login stores the user in AppManager's shared mCurrentUser,
 * saves it and starts a server sync; logout clears that same field. One instance is built per
 * process on the application context, and its constructor opens the database first.
 */
package com.dallario.show.muse.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.beyondz.android.library.BZDevice;
import com.beyondz.android.library.BZFile;
import com.beyondz.android.library.BZNetwork;
import com.beyondz.android.library.BZUtils;
import com.dallario.show.muse.badge.BadgeManager;
import com.dallario.show.muse.database.DataManager;
import com.dallario.show.muse.main.AppManager;
import com.dallario.show.muse.main.JSONParser;
import com.dallario.show.muse.main.LanguageManager;
import com.dallario.show.muse.main.SocialManager;
import com.dallario.show.muse.network.CommonRequestResult;
import com.dallario.show.muse.network.NetworkManager;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import java.util.HashMap;
import java.util.Map;

public class UserManager {
	private static final String DEBUG_TAG = UserManager.class.getSimpleName();
	
	private static UserManager sUserManager = null;
	/**
	 * Creates the instance on the first call and returns it on every later call; the context is
	 * only read on that first call.
	 */
	public static UserManager getInstance(Context context) {
		if (sUserManager != null) {
			return sUserManager;
		} else {
			// Keeps the application context rather than the caller's, so a singleton that outlives
			// screens does not hold on to an activity.
			sUserManager = new UserManager(context.getApplicationContext());
			return sUserManager;
		}
	}
	
	private Context mContext;
	private Map<String, String> mBasicRequestHeaders;
	
	private MessageReceiver mMessageReceiver;
	private IntentFilter mMessageFilter;
	
	/**
	 * The database is opened before the receiver is registered and the headers are built, so it is
	 * ready once getInstance returns.
	 */
	private UserManager(Context context) {
		Log.v(DEBUG_TAG, "Init: " + context);
				
		mContext = context;
		
		initHelpers();
		
		// MessageReceiver stays registered with LocalBroadcastManager for the life of the
		// singleton; nothing in this class unregisters it.
		mMessageReceiver = new MessageReceiver();
		mMessageFilter = new IntentFilter();
		LocalBroadcastManager.getInstance(mContext)
			.registerReceiver(mMessageReceiver, mMessageFilter);
		
		mBasicRequestHeaders = new HashMap<String, String>();
		mBasicRequestHeaders.put("User-Agent", "SMKit/1.0");
		mBasicRequestHeaders.put("Referer", "http://203.0.113.10");
	}
	
	/**
	 * Opens the database.
	 */
	public void initHelpers() {
		DataManager.getInstance(mContext).openDatabase();
	}
	
	/**
	 * Requests a password reset for the email and broadcasts
	 * BROADCAST_MSG_USER_DID_FORGET_PASSWORD with the outcome.
	 */
	public void userForgetPassword(String email) {
		
		// Null or empty input becomes "", so the form body never carries a null value; the same
		// guard opens the other request methods except logout.
		if(BZUtils.isNullOrEmptyString(email)) email = "";
				
		final HashMap<String, String> params = new HashMap<String, String>();
		params.put("email", email);
		// The localized language code travels with the email so the server gets the app's current
		// language along with the request.
		params.put("language", LanguageManager.getInstance(mContext).getLocalizedLanguage());
		
		// The endpoint is looked up by key in AppManager, with null as the second argument.
		final String apiUrlString = AppManager.getInstance(mContext).getApiUrlString("API_CONSTANT_PATH_USER_FORGET", null);
		Request<String> req = new StringRequest(Request.Method.POST, apiUrlString,
				
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						CommonRequestResult commonResult = JSONParser.parseUserForgetPasswordResult(response);
						boolean success;
						
						if (commonResult.isSuccess()) {
							success = true;
						} else {
							success = false;
							Log.e(DEBUG_TAG, "### userForget error");
						}
						
						// The bundle is built on success too, so on success "dataObject" holds
						// whatever getError returns for a successful result.
						Bundle data = new Bundle();
						data.putParcelable("dataObject", commonResult.getError());
						
						AppManager.getInstance(mContext).broadcastMessage("com.dallario.show.muse.BROADCAST_MSG_USER_DID_FORGET_PASSWORD",
								success, data);	
					}
				}
				, 
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e(DEBUG_TAG, "### userLogout: " + error);
						
						// A transport failure broadcasts false with a null bundle, so receivers
						// must handle missing data before reading "dataObject".
						AppManager.getInstance(mContext).broadcastMessage("com.dallario.show.muse.BROADCAST_MSG_USER_DID_FORGET_PASSWORD",
								false, null);
					}
				}
		) {
			// Volley dispatches higher-priority requests first, so this request goes ahead of
			// queued lower-priority ones.
			@Override
			public Request.Priority getPriority() {
				return Request.Priority.IMMEDIATE;
			}
			
			// Volley form-encodes this map as the POST body; it is the same map filled above,
			// captured as a final local.
			@Override
			public HashMap<String, String> getParams() {
				return params;
			}
		};
		
		NetworkManager.getInstance(mContext).startRequest(req);
		
	}
	
	/**
	 * Logs in with email and password, and broadcasts BROADCAST_MSG_USER_DID_LOGIN; the password
	 * argument is sent after a further keyed encoding step.
	 */
	public void userLogin(String email, String passwordSaltMD5Hash, boolean remember) {
		if(BZUtils.isNullOrEmptyString(email)) email = "";
		if(BZUtils.isNullOrEmptyString(passwordSaltMD5Hash)) passwordSaltMD5Hash = "";
		
		// Encoding happens after the null guard, so an empty password is also encoded before it is
		// sent.
		passwordSaltMD5Hash = BZNetwork.encodeStringWithKey2(passwordSaltMD5Hash, "YOUR_PASSWORD_ENCODE_KEY");
		
		final HashMap<String, String> params = new HashMap<String, String>();
		params.put("email", email);
		params.put("password", passwordSaltMD5Hash);
		// The server receives the enum ordinal, so reordering User.LoginType changes the number
		// sent for EMAIL.
		params.put("login_type", Integer.toString(User.LoginType.EMAIL.ordinal()));
		// Device id, advertising id and JPush registration id are sent with every login, tying the
		// session to this device.
		params.put("device_id", BZDevice.getDeviceId(mContext));
		params.put("idfa", AppManager.getAdvertId());
		params.put("jp_register_id", JPushInterface.getRegistrationID(mContext));
		
		final String apiUrlString = AppManager.getInstance(mContext).getApiUrlString("API_CONSTANT_PATH_USER_LOGIN_EMAIL", null);
		Request<String> req = new StringRequest(Request.Method.POST, apiUrlString,
				
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						boolean success;
						UserLoginResult result = JSONParser.parseUserLoginResult(response);
						
						// Badge awards are passed on before the error check, so they are handed to
						// BadgeManager whether or not the login succeeded.
						BadgeManager.getInstance(mContext).notifyBadgeAwards(result.getAwards());
						
						Bundle data = null;
						
						// A null error in the parsed result is the only test for success.
						if (result.getError() == null) {
							success = true;
							// The new user is stored in AppManager before saveCurrentUserInfo and
							// syncUserFromServer run, so both calls happen with it already in
							// place.
							AppManager.getInstance(mContext).mCurrentUser = result.getUser();
							AppManager.getInstance(mContext).saveCurrentUserInfo();
							
							AppManager.getInstance(mContext).syncUserFromServer(true);
						} else {
							success = false;
							// Only the failure path builds a bundle; a successful login broadcasts
							// with null data.
							data = new Bundle();
							data.putParcelable("error", result.getError());
						}
						
						AppManager.getInstance(mContext).broadcastMessage("com.dallario.show.muse.BROADCAST_MSG_USER_DID_LOGIN",
								success, data);	
					}
				}
				, 
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e(DEBUG_TAG, "### userLogin: " + error);
						
						AppManager.getInstance(mContext).broadcastMessage("com.dallario.show.muse.BROADCAST_MSG_USER_DID_LOGIN",
								false, null);
					}
				}
		) {
			@Override
			public Request.Priority getPriority() {
				return Request.Priority.IMMEDIATE;
			}
			
			@Override
			public HashMap<String, String> getParams() {
				return params;
			}
		};
		
		NetworkManager.getInstance(mContext).startRequest(req);
		
	}
	
	/**
	 * Logs in through a social account; the caller's loginType ordinal is sent, and the response
	 * handling matches the email login, including the shared DID_LOGIN broadcast.
	 */
	public void userLogin(String email, String username, String snsId, String snsAccessToken, User.LoginType loginType) {

		if(BZUtils.isNullOrEmptyString(email)) email = "";
		if(BZUtils.isNullOrEmptyString(username)) username = "";
		if(BZUtils.isNullOrEmptyString(snsId)) snsId = "";
		if(BZUtils.isNullOrEmptyString(snsAccessToken)) snsAccessToken = "";
		
		final HashMap<String, String> params = new HashMap<String, String>();

		params.put("email", email);
		params.put("username", username);
		params.put("sns_id", snsId);
		params.put("sns_access_token", snsAccessToken);
		params.put("login_type", Integer.toString(loginType.ordinal()));
		params.put("device_id", BZDevice.getDeviceId(mContext));
		params.put("idfa", AppManager.getAdvertId());
		params.put("jp_register_id", JPushInterface.getRegistrationID(mContext));
		
		// Uses a separate endpoint key from the email login.
		final String apiUrlString = AppManager.getInstance(mContext).getApiUrlString("API_CONSTANT_PATH_USER_LOGIN", null);
		Request<String> req = new StringRequest(Request.Method.POST, apiUrlString,
				
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						boolean success;
						UserLoginResult result = JSONParser.parseUserLoginResult(response);
						
						BadgeManager.getInstance(mContext).notifyBadgeAwards(result.getAwards());
						
						Bundle data = null;
						
						if (result.getError() == null) {
							success = true;
							AppManager.getInstance(mContext).mCurrentUser = result.getUser();
							AppManager.getInstance(mContext).saveCurrentUserInfo();
							
							AppManager.getInstance(mContext).syncUserFromServer(true);
						} else {
							success = false;
							data = new Bundle();
							data.putParcelable("error", result.getError());
						}
						
						AppManager.getInstance(mContext).broadcastMessage("com.dallario.show.muse.BROADCAST_MSG_USER_DID_LOGIN",
								success, data);	
					}
				}
				, 
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e(DEBUG_TAG, "### userLogin: " + error);
						
						AppManager.getInstance(mContext).broadcastMessage("com.dallario.show.muse.BROADCAST_MSG_USER_DID_LOGIN",
								false, null);
					}
				}
		) {
			@Override
			public Request.Priority getPriority() {
				return Request.Priority.IMMEDIATE;
			}
			
			@Override
			public HashMap<String, String> getParams() {
				return params;
			}
		};
		
		NetworkManager.getInstance(mContext).startRequest(req);
		
	}
	
	/**
	 * Expects a logged-in user: mCurrentUser is read for its access token while the request is
	 * built.
	 */
	public void userLogout() {
		final HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", Integer.toString(AppManager.getInstance(mContext).getCurrentUserId()));
		params.put("access_token", AppManager.getInstance(mContext).mCurrentUser.getAccessToken());
		params.put("device_id", BZDevice.getDeviceId(mContext));
		
		final String apiUrlString = AppManager.getInstance(mContext).getApiUrlString("API_CONSTANT_PATH_USER_LOGOUT", null);
		Request<String> req = new StringRequest(Request.Method.POST, apiUrlString,
				
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// A failed parse is only logged; the local logout below still runs.
						if (!JSONParser.parseUserLogoutResult(response)) {
							Log.e(DEBUG_TAG, "### userLogout error");
						}
						
						// Logout from facebook or weibo if necessary.
						if (AppManager.getInstance(mContext).mCurrentUser.getLoginType() == 1) {
							// A login type of 1 also ends the Facebook session and 2 the Weibo
							// one; the Weibo listener ignores the result.
							SocialManager.getInstance(mContext).facebookLogout();
						} else if (AppManager.getInstance(mContext).mCurrentUser.getLoginType() == 2) {
							SocialManager.getInstance(mContext).weiboLogout(new RequestListener() {
								
								@Override
								public void onWeiboException(WeiboException arg0) {
									
								}
								
								@Override
								public void onComplete(String arg0) {
									
								}
							});
						}
						
						// The user is cleared before saveCurrentUserInfo so the cleared state is
						// what gets saved.
						AppManager.getInstance(mContext).mCurrentUser = null;
						AppManager.getInstance(mContext).saveCurrentUserInfo();
						
						// The file is removed from the app data folder after the user is cleared,
						// and before the broadcast goes out.
						BZFile.deleteFileFromAppDataFolder(mContext, ".cud.bz");
						// Any server response counts as a logout, so this broadcast always reports
						// true.
						AppManager.getInstance(mContext).broadcastMessage("com.dallario.show.muse.BROADCAST_MSG_USER_DID_LOGOUT",
								true, null);	
					}
				}
				, 
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e(DEBUG_TAG, "### userLogout: " + error);
						
						// On a transport failure the local user is kept and the broadcast reports
						// false, so the app stays logged in.
						AppManager.getInstance(mContext).broadcastMessage("com.dallario.show.muse.BROADCAST_MSG_USER_DID_LOGOUT",
								false, null);
					}
				}
		) {
			@Override
			public Priority getPriority() {
				return Request.Priority.IMMEDIATE;
			}
			
			@Override
			public HashMap<String, String> getParams() {
				return params;
			}
		};
		
		NetworkManager.getInstance(mContext).startRequest(req);
	}
	
	/**
	 * Registers a username and email, and broadcasts BROADCAST_MSG_USER_DID_REGISTER with the
	 * outcome.
	 */
	public void userRegister(String userNameText, String emailText) {
		
		if(BZUtils.isNullOrEmptyString(userNameText)) userNameText = "";
		if(BZUtils.isNullOrEmptyString(emailText)) emailText = "";
		
		final HashMap<String, String> params = new HashMap<String, String>();
		params.put("username", userNameText);
		params.put("email", emailText);
		params.put("language", LanguageManager.getInstance(mContext).getLocalizedLanguage());
		
		// A final copy is needed because the anonymous listener cannot capture the reassigned
		// parameter.
		final String emailToEditText = emailText;
		
		final String apiUrlString = AppManager.getInstance(mContext).getApiUrlString("API_CONSTANT_PATH_USER_REGISTER", null);
		Log.v(DEBUG_TAG, "userRegister##$$: " + apiUrlString);
		Request<String> req = new StringRequest(Request.Method.POST, apiUrlString,
				
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// Registration responses are read with the same parser as password reset,
						// giving a CommonRequestResult.
						CommonRequestResult commonResult = JSONParser.parseUserForgetPasswordResult(response);
						boolean success;
						
						if (commonResult.isSuccess()) {
							success = true;
						} else {
							success = false;
							Log.e(DEBUG_TAG, "### userRegister error");
						}
						
						Bundle data = new Bundle();
						data.putParcelable("dataObject", commonResult.getError());
						// Passes the submitted email back to receivers under "dataObjectSecond"
						// along with the error.
						data.putString("dataObjectSecond", emailToEditText);
						
						AppManager.getInstance(mContext).broadcastMessage("com.dallario.show.muse.BROADCAST_MSG_USER_DID_REGISTER",
								success, data);	
					}
				}
				, 
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e(DEBUG_TAG, "### userLogout: " + error);
						
						AppManager.getInstance(mContext).broadcastMessage("com.dallario.show.muse.BROADCAST_MSG_USER_DID_REGISTER",
								false, null);
					}
				}
		) {
			@Override
			public Request.Priority getPriority() {
				return Request.Priority.IMMEDIATE;
			}
			
			@Override
			public HashMap<String, String> getParams() {
				return params;
			}
		};
		
		NetworkManager.getInstance(mContext).startRequest(req);
		
	}
	
	/**
	 * Asks the server to resend the registration mail; it broadcasts the same DID_REGISTER action
	 * as userRegister.
	 */
	public void userRegisterResend(String email) {
		
		if(BZUtils.isNullOrEmptyString(email)) email = "";
		
		final HashMap<String, String> params = new HashMap<String, String>();
		
		params.put("email", email);
		params.put("language", LanguageManager.getInstance(mContext).getLocalizedLanguage());
		
		final String apiUrlString = AppManager.getInstance(mContext).getApiUrlString("API_CONSTANT_PATH_USER_REGISTER_RESEND", null);
		Log.v(DEBUG_TAG, "resend_server: " + apiUrlString);
		Request<String> req = new StringRequest(Request.Method.POST, apiUrlString,
				
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						CommonRequestResult commonResult = JSONParser.parseUserForgetPasswordResult(response);
						boolean success;
						
						if (commonResult.isSuccess()) {
							success = true;
						} else {
							success = false;
							Log.e(DEBUG_TAG, "### userRegister error");
						}
						
						// Unlike userRegister, the bundle has no "dataObjectSecond", so receivers
						// of the shared action can tell a resend by its absence.
						Bundle data = new Bundle();
						data.putParcelable("dataObject", commonResult.getError());
						
						AppManager.getInstance(mContext).broadcastMessage("com.dallario.show.muse.BROADCAST_MSG_USER_DID_REGISTER",
								success, data);	
					}
				}
				, 
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e(DEBUG_TAG, "### userLogout: " + error);
						
						AppManager.getInstance(mContext).broadcastMessage("com.dallario.show.muse.BROADCAST_MSG_USER_DID_REGISTER",
								false, null);
					}
				}
		) {
			@Override
			public Request.Priority getPriority() {
				return Request.Priority.IMMEDIATE;
			}
			
			@Override
			public HashMap<String, String> getParams() {
				return params;
			}
		};
		
		NetworkManager.getInstance(mContext).startRequest(req);
		
	}
	
	/**
	 * Logs the action of each local broadcast it receives and does nothing else.
	 */
	private class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			Log.i(DEBUG_TAG, "onReceive: " + action);
		}
		
	}
	
}
