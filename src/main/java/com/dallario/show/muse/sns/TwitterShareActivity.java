/*
 * Shares either a lesson or a badge as a tweet, first running a Twitter OAuth login in a WebView
 * when no access token is saved. onCreate reads the share subject from the intent and calls
 * checkTokenExist, which builds the TwitterFactory and then, based on a saved login flag, either
 * starts TokenGet or goes straight to PostTweet. TokenGet loads the authorization page; when a
 * finished page URL carries an oauth_verifier, AccessTokenGet trades it for an access token, saves
 * it in default shared preferences and starts PostTweet. The factory, preferences, request token,
 * verifier and progress dialog are activity fields shared by these tasks, so each step relies on
 * the earlier one having set them.
 */
package com.dallario.show.muse.sns;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.dallario.show.muse.R;
import com.dallario.show.muse.badge.Badge;
import com.dallario.show.muse.badge.BadgeManager;
import com.dallario.show.muse.lesson.LessonCellData;
import com.dallario.show.muse.main.AppManager;

import java.io.File;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;

public class TwitterShareActivity extends Activity
{
    /**
     * Intent extra key for a Badge; WeiboShareActivity reads its badge with the same key.
     */
    public static final String BADGE_SHARE = "Badge";
    private static final String DEBUG_TAG = "TwitterShareActivity";
    private WebView mAuthWebView;
    private TwitterFactory mTwitterFactory;
	private ConfigurationBuilder mConfigurationBuilder;
	private SharedPreferences mSharedPreferences;
	/**
	 * Set by TokenGet on a background thread and read by AccessTokenGet, so it must be filled
	 * before the verifier exchange runs.
	 */
	private RequestToken requestToken;
	/**
	 * Filled from the redirect URL inside the WebView client just before AccessTokenGet is
	 * started.
	 */
	private String  OAuth_verifier;
	private String  OAuthURL;
	/**
	 * Shown in checkTokenExist, dismissed on each finished auth page or when sharing ends, and
	 * replaced by a new "Sharing..." dialog once the verifier arrives.
	 */
	private ProgressDialog mDialog;
	/**
	 * When set, the tweet describes a lesson; otherwise mBadge supplies the content.
	 */
	private LessonCellData mLessonCellData;
	private Badge mBadge;
	private AccessToken accessToken;
	
	/**
	 * The flag and both token strings are written together by AccessTokenGet and read back by
	 * checkTokenExist and PostTweet.
	 */
	private static final String PREFERENCE_TWITTER_IS_LOGGED_IN = "isTwitterLoggedIn";//用于判断是否已经登陆Twitter
	private static final String ACCESS_TOKEN = "accessToken";//保存AccessToken
	private static final String ACCESS_TOKEN_SCERET = "accessTokenSceret";//保存AccessTokenSceret

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        Log.d(DEBUG_TAG, "onCreate");
        
        this.setContentView(R.layout.activity_share_twitter);
        
        // A lesson extra takes priority; the badge extra is read only when no lesson was passed,
        // so normally just one of the two fields is set.
        mLessonCellData = (LessonCellData) getIntent().getParcelableExtra("intentCellData");
        if (mLessonCellData == null)
        	mBadge = (Badge) getIntent().getParcelableExtra(BADGE_SHARE);
        
        mAuthWebView = (WebView) findViewById(R.id.twitter_auth_webview);
        mAuthWebView.getSettings().setJavaScriptEnabled(true);

        // Runs after the WebView lookup, because the login path makes that view visible.
        checkTokenExist();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        Log.d(DEBUG_TAG, "onStart");
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        Log.d(DEBUG_TAG, "onResume");
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        Log.d(DEBUG_TAG, "onPause");
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        Log.d(DEBUG_TAG, "onStop");
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        Log.d(DEBUG_TAG, "onDestroy");
    }
    
    @Override
    public void onBackPressed() 
    {
        super.onBackPressed() ;
    }
    
	/**用于检测是否存在授权，若没有，重新获取网页授权*/
	private void checkTokenExist()
	{
		// Consumer key and secret come from string resources; the single factory built here serves
		// both the token requests and the final post.
		this.mConfigurationBuilder = new ConfigurationBuilder();
		mConfigurationBuilder.setDebugEnabled(true)
							 .setOAuthConsumerKey(this.getResources().getString(R.string.SOCIAL_SHARE_TWITTER_OAuthConsumerKey))
							 .setOAuthConsumerSecret(this.getResources().getString(R.string.SOCIAL_SHARE_TWITTER_OAuthConsumerSecret));
		mTwitterFactory = new TwitterFactory(mConfigurationBuilder.build());
		// The dialog is shown before the branch so both paths start with it on screen; on the
		// login path the first finished page dismisses it.
		mDialog = ProgressDialog.show(this, "", "Loading...", true);
		mSharedPreferences=PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		
		// Only the boolean flag picks the path; the stored token strings themselves are not
		// checked here.
		if(!mSharedPreferences.getBoolean(PREFERENCE_TWITTER_IS_LOGGED_IN, false))
		{
			mAuthWebView.setVisibility(View.VISIBLE);
			new TokenGet().execute();
		}
		else
		{
			mDialog.setTitle("Sharing...");
			new PostTweet().execute();
		}
	}
	
	/** 发送推文的AsyncTask */
	private class PostTweet extends AsyncTask<String, String, String>
	{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(String... args)
		{
			// Rebuilds the access token from preferences, with an empty string for any missing
			// entry.
			AccessToken accessToken = new AccessToken(
					mSharedPreferences.getString(ACCESS_TOKEN, ""),
					mSharedPreferences.getString(ACCESS_TOKEN_SCERET, ""));
			
			Twitter twitter = mTwitterFactory.getInstance(accessToken);
			try
			{
				Log.v(DEBUG_TAG, "Twitter post success!");
				StatusUpdate statusupdate;
				// Lesson tweet text is the share sentence, the localized lesson title, a space and
				// the trailer file URL, with the cached video thumbnail attached as media.
				if (mLessonCellData != null)
				{
					//推文=分享语句+课程名+链接
					statusupdate = new StatusUpdate(getResources().getString(R.string.LESSON_SHARE_SENTENCE) + 
							AppManager.getInstance(getApplicationContext()).getLocalizedString(mLessonCellData.getLesson().getTitle()) + " " +
							mLessonCellData.getLesson().getTrailerFile());
					File imageFile = new File(AppManager.getInstance(getApplicationContext()).getLessonVideoThumbCachePath(mLessonCellData.getLesson().getLessonId()));
					statusupdate.setMedia(imageFile);
				}
				else
				{
					// Badge tweet text is AWARD_SHARE_MESSAGE formatted with the localized badge
					// name, then a space and the badge share URL, with the cached badge image
					// attached.
					statusupdate = new StatusUpdate(String.format(getResources().getString(R.string.AWARD_SHARE_MESSAGE), AppManager.getInstance(getApplicationContext()).getLocalizedString(mBadge.getName())) + " " + BadgeManager.getInstance(getApplicationContext()).getBadgeShareUrl(mBadge));
					File imageFile = new File(BadgeManager.getInstance(getApplicationContext()).getBadgeImageCachePath(mBadge.getBadgeId(), true));
					statusupdate.setMedia(imageFile);
				}
				twitter.updateStatus(statusupdate);
				Log.v(DEBUG_TAG, statusupdate.toString());
				// The returned string only tells onPostExecute that updateStatus did not throw;
				// null means failure.
				return statusupdate.toString();
			}
			catch (TwitterException e)
			{
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String res)
		{
			if (res != null)
				Toast.makeText(getApplicationContext(), "Tweet Sucessfully Posted.", Toast.LENGTH_SHORT).show();
			else
				Toast.makeText(getApplicationContext(), "Share failed.", Toast.LENGTH_SHORT).show();
			mDialog.dismiss();
			// Closes the activity after either outcome.
			onBackPressed();
		}
	}
	
	/** 通过网页授权页面返回的verifier获取AccessToken*/
	private class AccessTokenGet extends AsyncTask<String, String, Boolean>
	{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected Boolean doInBackground(String... args)
		{
			try
			{
				// Exchanges the request token plus the verifier for an access token, using a
				// factory instance that holds no user credentials.
				accessToken = mTwitterFactory.getInstance().getOAuthAccessToken(requestToken, OAuth_verifier);
				SharedPreferences.Editor e = mSharedPreferences.edit();
				e.putString(ACCESS_TOKEN, accessToken.getToken());
				e.putString(ACCESS_TOKEN_SCERET, accessToken.getTokenSecret());
				e.putBoolean(PREFERENCE_TWITTER_IS_LOGGED_IN, true);
				// commit writes synchronously on this background thread, so the new token is
				// stored before onPostExecute starts PostTweet to read it.
				e.commit();
			}
			catch (TwitterException e)
			{
				e.printStackTrace();
				return false;
			}
			return true;
		}
		
		@Override
		protected void onPostExecute(Boolean response)
		{
			// On success the dialog stays up and PostTweet dismisses it when posting ends.
			if(response)
			{
				Log.v(DEBUG_TAG, "GET TOKEN SUCCESS!");
				new PostTweet().execute();
			}
			else
			{
				mDialog.dismiss();
				Toast.makeText(getApplicationContext(), "Share failed.", Toast.LENGTH_SHORT).show();
				onBackPressed();
			}
		}
	}
	
	/** 跳转网页授权页面获取token */
	private class TokenGet extends AsyncTask<String, String, String>
	{
		@Override
		protected String doInBackground(String... args)
		{
			
			try
			{
				// If this throws, OAuthURL is not assigned; on a first attempt it is still null,
				// which sends onPostExecute to the error toast.
				requestToken = mTwitterFactory.getInstance().getOAuthRequestToken();
				OAuthURL = requestToken.getAuthorizationURL();
			}
			catch (TwitterException e)
			{
				e.printStackTrace();
			}
			return OAuthURL;
		}
		
		@Override
		protected void onPostExecute(String oauth_url)
		{
			if (oauth_url != null)
			{
				Log.e(DEBUG_TAG, "OAUTH URL" + oauth_url);
				mAuthWebView.loadUrl(oauth_url);
				
				mAuthWebView.setWebViewClient(new WebViewClient()
				{
					// Makes sure only the first finished page carrying a verifier starts the token
					// exchange, even if that URL is reported more than once.
					boolean authComplete = false;

					public void onPageFinished(WebView view, String url)
					{
						super.onPageFinished(view, url);
						mDialog.dismiss();
						if (url.contains("oauth_verifier") && authComplete == false)
						{
							authComplete = true;
							Uri uri = Uri.parse(url);
							// For a URL ending "?oauth_token=a&oauth_verifier=b", the verifier
							// read here is "b".
							OAuth_verifier = uri.getQueryParameter("oauth_verifier");

							mAuthWebView.setVisibility(View.GONE);
							new AccessTokenGet().execute();
							// This dialog is later dismissed by AccessTokenGet on failure or by
							// PostTweet once posting ends.
							mDialog = ProgressDialog.show(TwitterShareActivity.this, "", "Sharing...", true);
						}
						else if (url.contains("denied"))
						{
							// A denied page only shows a toast; the activity stays open.
							Toast.makeText(getApplicationContext(), "Sorry !, Permission Denied", Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
			else
			{
				Toast.makeText(getApplicationContext(), "Sorry !, Network Error or Invalid Credentials", Toast.LENGTH_SHORT).show();
			}
		}
	}

}
