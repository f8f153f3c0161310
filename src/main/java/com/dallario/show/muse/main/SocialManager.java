/*
 * Wraps three social sign-in SDKs behind one process-wide instance: Facebook sessions and Graph
 * requests, Weibo single sign-on with a stored token, and a WeChat authorization request. Facebook
 * login opens a read session, then fetches the user's id, name and email before reporting success
 * through the stored FacebookSessionListener. Like, comment and status requests first check that
 * the session holds every publish permission. Weibo login parses the returned token, fetches the
 * screen name, then writes uid, name, token and expiry to preferences, which the constructor reads
 * back on the next start. The Facebook and Weibo flows only finish when the hosting activity
 * forwards its onActivityResult to facebookOnActivityResult or weiboOnActivityResult.
 */
package com.dallario.show.muse.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.dallario.show.muse.R;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionDefaultAudience;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.LogoutAPI;
import com.sina.weibo.sdk.openapi.UsersAPI;
import com.sina.weibo.sdk.openapi.models.User;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

@SuppressWarnings("deprecation")
public final class SocialManager {
	
	/************************************************** Facebook Section ***************************************************************/
	
	public interface FacebookRequestListener {
		/**
		 * SESSION_NOT_ACTIVE is reported when no Facebook session is stored; NO_PERMISSIONS when
		 * the session lacks either publish permission.
		 */
		public enum Error { UNKNOWN_ERROR, SESSION_NOT_ACTIVE, NO_PERMISSIONS }
		void onFacebookRequestCompleted(Response response);
		void onFacebookRequestError(Error error);
	}
	
	/**
	 * Kept in mFacebookSessionListener, so a later facebookRequestNewPublishPermissions call
	 * reports to the listener given in the most recent facebookAuthorize call.
	 */
	public interface FacebookSessionListener {
		void onFacebookAuthorizeSucceeded(String accessToken);
		void onFacebookAuthorizeFailed(FacebookRequestListener.Error error);
		void onFacebookAuthorizeCancelled();
		void onFacebookNewPermissionsGranted(String accessToken);
	}
	
	/**
	 * Asked for at login; email is also the field that facebookGetMyAccountInfo requests.
	 */
	public static final List<String> FACEBOOK_READ_PERMISSIONS = Arrays.asList("email");
	/**
	 * Status, like and comment requests need both of these, and
	 * facebookRequestNewPublishPermissions falls back to this list when given null or an empty
	 * list.
	 */
	public static final List<String> FACEBOOK_PUBLISH_PERMISSIONS = Arrays.asList("publish_stream", "publish_actions");
	
	/************************************************** Weibo Section ***************************************************************/
	
	public static final String WEIBO_APP_KEY = "YOUR_WEIBO_APP_KEY";
	public static final String WEIBO_REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
	
	/**
	 * Preference keys that saveWeiboInfo writes and loadWeiboInfo reads, so a Weibo login outlives
	 * the process.
	 */
	private static final String WEIBO_INFO_USER_ID = "WeiboUserId";
	private static final String WEIBO_INFO_ACCESS_TOKEN = "WeiboAccessToken";
	private static final String WEIBO_INFO_USER_NAME = "WeiboUserName";
	private static final String WEIBO_INFO_TOKEN_EXPIRES_IN = "WeiboExpiresIn";
	
	public interface WeiboSessionListener {
		void onWeiboAuthorizeSucceeded(String accessToken);
		void onWeiboAuthorizeFailed(WeiboException exception);
		void onWeiboAuthorizeCancelled();
	}
	
	
	/************************************************** Wechat Section ***************************************************************/
	private IWXAPI api;
	
	public interface WechatSessionListener {
		void onWechatAuthorizeSucceeded(String accessToken);
		void onWechatAuthorizeFailed(WeiboException exception);
		void onWechatAuthorizeCancelled();
	}
	

	/**
	 * Built lazily by getInstance; releaseInstance clears it, so the next getInstance builds a
	 * fresh instance that reloads the stored Weibo info.
	 */
	private static SocialManager sSocialManager = null;
	private static final String DEBUG_TAG = SocialManager.class.getSimpleName();
	private Context mContext;
	private Session mFacebookSession;
	private FacebookSessionListener mFacebookSessionListener;
	/**
	 * Filled from the Graph "me" reply after login and reset to empty strings on logout, so before
	 * login the getters return "" rather than null.
	 */
	private String mFacebookUserId;
	private String mFacebookUsername;
	private String mFacebookUserEmail;
	/**
	 * Held only from weiboAuthorize until weiboOnActivityResult passes the result on and drops it.
	 */
	private SsoHandler mWeiboSsoHandler;
	/**
	 * Never null: the constructor fills it from preferences, a valid login replaces it, and logout
	 * blanks its fields in place.
	 */
	private Oauth2AccessToken mWeiboAccessToken;
	private String mWeiboUsername;
	
	private SocialManager(Context context) {
		Log.d(DEBUG_TAG, "Init");
		mContext = context;
		mFacebookUserId = "";
		mFacebookUsername = "";
		mFacebookUserEmail = "";
		
		// The token object must exist before loadWeiboInfo sets its fields.
		mWeiboAccessToken = new Oauth2AccessToken();
		loadWeiboInfo();
		
		api = WXAPIFactory.createWXAPI(mContext, "YOUR_WECHAT_APP_ID");

	}
	
	public void releaseInstance() {
		sSocialManager = null;
		Log.d(DEBUG_TAG, "Release");
	}
	
	/**
	 * Keeps the application context rather than the one passed in, so the instance does not hold
	 * on to an activity; once an instance exists, the context argument is ignored.
	 */
	public static SocialManager getInstance(Context context) {
		if (sSocialManager != null) {
			return sSocialManager;
		}
		else {
			sSocialManager = new SocialManager(context.getApplicationContext());
			return sSocialManager;
		}
	}
	
	public void setContext(Context context) {
		mContext = context;
	}
	
	public Context getContext() {
		return mContext;
	}
	
	public String getFacebookUserId() {
		return mFacebookUserId;
	}
	
	public String getFacebookUsername() {
		return mFacebookUsername;
	}
	
	public String getFacebookUserEmail() {
		return mFacebookUserEmail;
	}
	
	/**
	 * An already open active session has its token cleared and a new session is built, so each
	 * call forces a fresh login. In the callback, OPENED fetches account info and then reports
	 * success; OPENED_TOKEN_UPDATED, which also follows a granted publish request, reports new
	 * permissions; a closed CLOSED_LOGIN_FAILED reports cancellation; other states report nothing.
	 */
	public void facebookAuthorize(Activity activity, boolean allowLoginUI, final FacebookSessionListener listener) {
		mFacebookSessionListener = listener;
		final Session activeSession = Session.getActiveSession();
		if (activeSession != null && activeSession.isOpened()) {
			activeSession.closeAndClearTokenInformation();
			final Session newSession = new Session.Builder(activity).build();
			Session.OpenRequest openRequest = new Session.OpenRequest(activity);
			openRequest.setPermissions(FACEBOOK_READ_PERMISSIONS);
			openRequest.setCallback(new Session.StatusCallback() {
				public void call(Session session, SessionState state, Exception exception) {
					Log.d(DEBUG_TAG, "facebookAuthorize: " + session.isOpened() + " " + state);
					// Assigned on every state change, failures included, so after a failed login
					// the other methods still see a non-null session.
					mFacebookSession = session;
					if (session != null && session.isOpened()) {
						if (state.equals(SessionState.OPENED)) {
							// Made active so that facebookOnActivityResult and facebookLogout,
							// which go through Session.getActiveSession, act on this session.
							Session.setActiveSession(mFacebookSession);
							facebookGetMyAccountInfo(new FacebookRequestListener() {
								public void onFacebookRequestCompleted(Response response) {
									GraphUser user = response.getGraphObjectAs(GraphUser.class);
									if(user != null) {
										mFacebookUserId = user.getId();
										mFacebookUsername = user.getName();
										// The email property can be null, for example when it is
										// absent from the reply.
										mFacebookUserEmail = (String) user.getProperty("email");
										
										Log.d(DEBUG_TAG, String.format("%s %s %s", mFacebookUserId, mFacebookUsername, mFacebookUserEmail));
									}
									// Success is reported even when the reply holds no user, in
									// which case the three user fields keep their earlier values.
									if (mFacebookSessionListener != null) {
										mFacebookSessionListener.onFacebookAuthorizeSucceeded(mFacebookSession.getAccessToken());
									}
								}
								public void onFacebookRequestError(Error error) {
									Log.e(DEBUG_TAG, "### onFacebookRequestError: " + error);
									mFacebookSessionListener.onFacebookAuthorizeFailed(error);
								}
							});
						}
						else if (state.equals(SessionState.OPENED_TOKEN_UPDATED)) {
							if (mFacebookSessionListener != null) {
								mFacebookSessionListener.onFacebookNewPermissionsGranted(mFacebookSession.getAccessToken());
							}
						}
					}
					else {
						if (state.equals(SessionState.CLOSED_LOGIN_FAILED)) {
							if (mFacebookSessionListener != null) {
								mFacebookSessionListener.onFacebookAuthorizeCancelled();
							}
						}
					}
				}
			});
			// The session must be active before it opens, because the login result forwarded later
			// is routed through getActiveSession.
			Session.setActiveSession(newSession);
			newSession.openForRead(openRequest);
		}
		else {
			Log.d(DEBUG_TAG, "facebookAuthorize: Create new OpenRequest");
			// No open session: a new one is built directly, with the same callback handling as the
			// branch above.
			Session newSession = new Session(activity);
			Session.OpenRequest openRequest = new Session.OpenRequest(activity);
			openRequest.setPermissions(FACEBOOK_READ_PERMISSIONS);
			openRequest.setCallback(new Session.StatusCallback() {
				public void call(Session session, SessionState state, Exception exception) {
					Log.d(DEBUG_TAG, "facebookAuthorize: " + session.isOpened() + " " + state);
					mFacebookSession = session;
					if (session != null && session.isOpened()) {
						if (state.equals(SessionState.OPENED)) {
							Session.setActiveSession(mFacebookSession);
							facebookGetMyAccountInfo(new FacebookRequestListener() {
								public void onFacebookRequestCompleted(Response response) {
									GraphUser user = response.getGraphObjectAs(GraphUser.class);
									if(user != null) {
										mFacebookUserId = user.getId();
										mFacebookUsername = user.getName();
										mFacebookUserEmail = (String) user.getProperty("email");
										
										Log.d(DEBUG_TAG, String.format("%s %s %s", mFacebookUserId, mFacebookUsername, mFacebookUserEmail));
									}
									if (mFacebookSessionListener != null) {
										mFacebookSessionListener.onFacebookAuthorizeSucceeded(mFacebookSession.getAccessToken());
									}
								}
								public void onFacebookRequestError(Error error) {
									Log.e(DEBUG_TAG, "### onFacebookRequestError: " + error);
									mFacebookSessionListener.onFacebookAuthorizeFailed(error);
								}
							});
						}
						else if (state.equals(SessionState.OPENED_TOKEN_UPDATED)) {
							if (mFacebookSessionListener != null) {
								mFacebookSessionListener.onFacebookNewPermissionsGranted(mFacebookSession.getAccessToken());
							}
						}
					}
					else {
						if (state.equals(SessionState.CLOSED_LOGIN_FAILED)) {
							if (mFacebookSessionListener != null) {
								mFacebookSessionListener.onFacebookAuthorizeCancelled();
							}
						}
					}
				}
			});
			Session.setActiveSession(newSession);
			newSession.openForRead(openRequest);
		}
	}
	
	/**
	 * A dialog, when shown, does not report here: its outcome arrives as OPENED_TOKEN_UPDATED in
	 * the callback set up by facebookAuthorize.
	 */
	public void facebookRequestNewPublishPermissions(Activity activity, List<String> permissions) {
		if (permissions == null || permissions.size() == 0) {
			permissions = FACEBOOK_PUBLISH_PERMISSIONS;
		}
		// Without a session, the failure goes to the session listener, since this method takes no
		// listener of its own.
		if (mFacebookSession == null) {
			if (mFacebookSessionListener != null) {
				mFacebookSessionListener.onFacebookAuthorizeFailed(FacebookRequestListener.Error.SESSION_NOT_ACTIVE);
			}
			return;
		}
		List<String> myPermissions = mFacebookSession.getPermissions();
		// If the session already holds every requested permission, the grant is reported at
		// once and no dialog is shown.
		if (isSubsetOf(permissions, myPermissions)) {
			if (mFacebookSessionListener != null) {
				mFacebookSessionListener.onFacebookNewPermissionsGranted(mFacebookSession.getAccessToken());
			}
		}
		else {
			Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(activity, permissions);
			// Posts made with the newly granted permissions default to public visibility.
			newPermissionsRequest.setDefaultAudience(SessionDefaultAudience.EVERYONE);
			mFacebookSession.requestNewPublishPermissions(newPermissionsRequest);
		}
	}
	
	/**
	 * Does nothing when there is no active session, and then the cached user fields keep their
	 * values.
	 */
	public void facebookLogout() {
		if (Session.getActiveSession() != null) {
			Session.getActiveSession().closeAndClearTokenInformation();
			mFacebookSession = null;
			mFacebookUserId = "";
			mFacebookUsername = "";
			mFacebookUserEmail = "";
		}
	}
	
	/**
	 * Must be called from the activity's onActivityResult, or login and permission dialogs never
	 * complete the session.
	 */
	public void facebookOnActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		Session session = Session.getActiveSession();
		Log.d(DEBUG_TAG, "facebookOnActivityResult: " + session);
		if (session != null) {
			session.onActivityResult(activity, requestCode, resultCode, data);
		}
	}
	
	/**
	 * Runs asynchronously and hands over the raw Response even when it carries an error, so
	 * listeners must check it themselves; email is requested as a field so facebookAuthorize can
	 * read it.
	 */
	public void facebookGetMyAccountInfo(final FacebookRequestListener listener) {
		if (mFacebookSession == null) {
			if (listener != null) {
				listener.onFacebookRequestError(FacebookRequestListener.Error.SESSION_NOT_ACTIVE);
			}
		}
		else {
			Request request = Request.newMeRequest(mFacebookSession, new Request.GraphUserCallback() {
				public void onCompleted(GraphUser user, Response response) {
					if (listener != null) {
						listener.onFacebookRequestCompleted(response);
					}
				}
			});
			Bundle params = request.getParameters();
			params.putString("fields", "email");
			request.setParameters(params);
			RequestAsyncTask task = new RequestAsyncTask(request);
			task.execute();
		}
	}
	
	/**
	 * Posts postParams to the user's feed. Both publish permissions are checked before any network
	 * call, and the callback receives the Response whether the post succeeded or failed.
	 */
	public void facebookPublishStatus(Bundle postParams, final FacebookRequestListener listener) {
		if (mFacebookSession == null) {
			if (listener != null) {
				listener.onFacebookRequestError(FacebookRequestListener.Error.SESSION_NOT_ACTIVE);
			}
		}
		else {
			List<String> permissions = mFacebookSession.getPermissions();
			if (!isSubsetOf(FACEBOOK_PUBLISH_PERMISSIONS, permissions)) {
				if (listener != null) {
					listener.onFacebookRequestError(FacebookRequestListener.Error.NO_PERMISSIONS);
				}
			}
			else {
				Request request = new Request(mFacebookSession, "me/feed", postParams, HttpMethod.POST, new Request.Callback() {
					public void onCompleted(Response response) {
						if (listener != null) {
							listener.onFacebookRequestCompleted(response);
						}
					}
				});
				RequestAsyncTask task = new RequestAsyncTask(request);
				task.execute();
			}
		}
	}
	
	/**
	 * The same path serves like and unlike: for id "123", like=true sends POST to "123/likes" and
	 * like=false sends DELETE to it.
	 */
	public void facebookLikeObject(String facebookId, boolean like, final FacebookRequestListener listener) {
		if (mFacebookSession == null) {
			if (listener != null) {
				listener.onFacebookRequestError(FacebookRequestListener.Error.SESSION_NOT_ACTIVE);
			}
		}
		else {
			List<String> permissions = mFacebookSession.getPermissions();
			if (!isSubsetOf(FACEBOOK_PUBLISH_PERMISSIONS, permissions)) {
				if (listener != null) {
					listener.onFacebookRequestError(FacebookRequestListener.Error.NO_PERMISSIONS);
				}
			}
			else {
				String graph = facebookId + "/likes";
				HttpMethod method = like ? HttpMethod.POST : HttpMethod.DELETE;
				Request request = new Request(mFacebookSession, graph, null, method, new Request.Callback() {
					public void onCompleted(Response response) {
						if (listener != null) {
							listener.onFacebookRequestCompleted(response);
						}
					}
				});
				RequestAsyncTask task = new RequestAsyncTask(request);
				task.execute();
			}
		}
	}
	
	/**
	 * The comment text travels as the "message" parameter of a POST to the object's comments edge.
	 */
	public void facebookPostComment(String facebookId, String comment, final FacebookRequestListener listener) {
		if (mFacebookSession == null) {
			if (listener != null) {
				listener.onFacebookRequestError(FacebookRequestListener.Error.SESSION_NOT_ACTIVE);
			}
		}
		else {
			List<String> permissions = mFacebookSession.getPermissions();
			if (!isSubsetOf(FACEBOOK_PUBLISH_PERMISSIONS, permissions)) {
				if (listener != null) {
					listener.onFacebookRequestError(FacebookRequestListener.Error.NO_PERMISSIONS);
				}
			}
			else {
				String graph = facebookId + "/comments";
				Bundle postParams = new Bundle();
				postParams.putString("message", comment);
				Request request = new Request(mFacebookSession, graph, postParams, HttpMethod.POST, new Request.Callback() {
					public void onCompleted(Response response) {
						if (listener != null) {
							listener.onFacebookRequestCompleted(response);
						}
					}
				});
				RequestAsyncTask task = new RequestAsyncTask(request);
				task.execute();
			}
		}
	}
	
	/**
	 * Hashes each signing certificate with SHA and Base64-encodes it; with several signatures only
	 * the last hash survives the loop, and any exception leaves the empty string.
	 */
	public String getFacebookKeyHash() {
        PackageInfo packageInfo;
        String keyHash = "";
		try {
			String packageName = mContext.getApplicationContext().getPackageName();
	        packageInfo = mContext.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
	        for (Signature signature : packageInfo.signatures) {
	            MessageDigest md = MessageDigest.getInstance("SHA");
	            md.update(signature.toByteArray());
	            keyHash = Base64.encodeToString(md.digest(), Base64.DEFAULT);
	        }
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return keyHash;
	}
	
	/**
	 * Returns true for an empty subset; superset must be non-null.
	 */
	private boolean isSubsetOf(Collection<String> subset, Collection<String> superset) {
		for (String string : subset) {
			if (!superset.contains(string)) {
				return false;
			}
		}
		return true;
	}
	
	
	/**
	 * Success only means the request was handed to the WeChat app; no reply is handled in this
	 * method, and a false return from sendReq shows the install prompt.
	 */
	public void wechatAuthorize() {

		final SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		// The state value comes back with the reply, so it can be matched to this request.
		req.state = mContext.getPackageName();
		
		if(! api.sendReq(req)) {
			Toast.makeText(mContext, getContext().getResources().getString(R.string.WECHAT_PLEASE_INSTALL_WECHAT), Toast.LENGTH_LONG).show(); 
		}
	}

	/************************************************** Weibo Section ***************************************************************/
	public String getWeiboUserId() {
		// Empty before any Weibo login or after logout.
		return mWeiboAccessToken.getUid();
	}
	
	public String getWeiboUsername() {
		return mWeiboUsername;
	}
	
	public String getWeiboAccessToken() {
		return mWeiboAccessToken.getToken();
	}
	
	/**
	 * The username can be null after removeWeiboInfo and is saved as it stands.
	 */
	private void saveWeiboInfo() {
		PreferenceUtils.getInstance(mContext).saveValueForKey(WEIBO_INFO_USER_ID, mWeiboAccessToken.getUid());
		PreferenceUtils.getInstance(mContext).saveValueForKey(WEIBO_INFO_USER_NAME, mWeiboUsername);
		PreferenceUtils.getInstance(mContext).saveValueForKey(WEIBO_INFO_ACCESS_TOKEN, mWeiboAccessToken.getToken());
		PreferenceUtils.getInstance(mContext).saveValueForKey(WEIBO_INFO_TOKEN_EXPIRES_IN, mWeiboAccessToken.getExpiresTime());
	}
	
	/**
	 * A missing expiry reads back as 0.
	 */
	private void loadWeiboInfo() {
		mWeiboAccessToken.setUid(PreferenceUtils.getInstance(mContext).getStringValue(WEIBO_INFO_USER_ID));
		mWeiboUsername = PreferenceUtils.getInstance(mContext).getStringValue(WEIBO_INFO_USER_NAME);
		mWeiboAccessToken.setToken(PreferenceUtils.getInstance(mContext).getStringValue(WEIBO_INFO_ACCESS_TOKEN));
		mWeiboAccessToken.setExpiresTime(PreferenceUtils.getInstance(mContext).getLongValue(WEIBO_INFO_TOKEN_EXPIRES_IN, 0L));
		mWeiboAccessToken.setUid(PreferenceUtils.getInstance(mContext).getStringValue(WEIBO_INFO_USER_ID));
	}
	
	/**
	 * Blanks the in-memory session and then saves the blanks, so the next start loads an empty
	 * token.
	 */
	private void removeWeiboInfo() {
		mWeiboAccessToken.setUid("");
		mWeiboUsername = null;
		mWeiboAccessToken.setToken("");
		mWeiboAccessToken.setExpiresTime(0L);
		saveWeiboInfo();
	}
	
	/**
	 * Success is reported only after the token proves valid, the profile fetch returns and the
	 * info is saved. With an invalid token the failure message is "Auth Failed." or, when the
	 * bundle holds a code X, "Auth Failed. (X)".
	 */
	public void weiboAuthorize(Activity activity, final WeiboSessionListener listener) {
		WeiboAuth weiboAuth = new WeiboAuth(activity, WEIBO_APP_KEY, WEIBO_REDIRECT_URL, null);
		mWeiboSsoHandler = new SsoHandler(activity, weiboAuth);
		mWeiboSsoHandler.authorize(new WeiboAuthListener() {
			public void onCancel() {
				Log.d(DEBUG_TAG, "weiboAuthorize: onCancel");
				if (listener != null) {
					listener.onWeiboAuthorizeCancelled();
				}
			}
			public void onComplete(Bundle values) {
				Log.d(DEBUG_TAG, "weiboAuthorize: onComplete");
				Oauth2AccessToken accessToken = Oauth2AccessToken.parseAccessToken(values);
		        if (accessToken.isSessionValid()) {
		        	// Stored before the profile fetch, because weiboGetMyAccountInfo reads the uid
		        	// and token from this field.
		        	mWeiboAccessToken = accessToken;
		        	Log.d(DEBUG_TAG, "uid: " + mWeiboAccessToken.getUid());
		        	weiboGetMyAccountInfo(new RequestListener() {
						public void onWeiboException(WeiboException ex) {
							Log.e(DEBUG_TAG, "### weiboAuthorize: onWeiboException - " + ex);
							if (listener != null) {
			        			listener.onWeiboAuthorizeFailed(ex);
			        		}
						}
						public void onComplete(String response) {
							Log.d(DEBUG_TAG, "weiboAuthorize: onComplete - " + response);
							User user = User.parse(response);
							mWeiboUsername = user.screen_name;
							// The only place a new login is saved, so a failed profile fetch
							// leaves the new token in memory but not in preferences.
							saveWeiboInfo();
							if (listener != null) {
			        			listener.onWeiboAuthorizeSucceeded(mWeiboAccessToken.getToken());
			        		}
						}
		        	});
		        }
		        else {
		        	if (listener != null) {
		        		String code = values.getString("code");
		                String message = "Auth Failed.";
		                if (!TextUtils.isEmpty(code)) {
		                    message += " ("+code+")";
		                }
		                listener.onWeiboAuthorizeFailed(new WeiboException(message));
		        	}
		        }
			}
			public void onWeiboException(WeiboException ex) {
				Log.e(DEBUG_TAG, "### weiboAuthorize: onWeiboException - " + ex);
				if (listener != null) {
        			listener.onWeiboAuthorizeFailed(ex);
        		}
			}
		});
	}
	
	/**
	 * Local info is cleared at once, without waiting for the server; the listener receives only
	 * the server's answer.
	 */
	public void weiboLogout(RequestListener listener) {
		LogoutAPI logoutAPI = new LogoutAPI(mWeiboAccessToken);
		logoutAPI.logout(listener);
		removeWeiboInfo();
	}
	
	/**
	 * The handler is dropped after one use, so later results are ignored until weiboAuthorize runs
	 * again.
	 */
	public void weiboOnActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		Log.d(DEBUG_TAG, "weiboOnActivityResult");
        if (mWeiboSsoHandler != null) {
        	mWeiboSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        	mWeiboSsoHandler = null;
        }
	}

	public void weiboGetMyAccountInfo(RequestListener listener) {
		UsersAPI usersAPI = new UsersAPI(mWeiboAccessToken);
		// The uid must be numeric: an empty or null uid, as before login, makes Long.parseLong
		// throw NumberFormatException.
		usersAPI.show(Long.parseLong(mWeiboAccessToken.getUid()), listener);
	}
	
}
