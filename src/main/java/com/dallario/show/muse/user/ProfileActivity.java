/*
 * Shows a user's profile, either the signed-in user's own or another user's, choosing the mode
 * once by comparing the id of the User passed in the launching Intent with AppManager's current
 * user. onCreate sets up the header and images and appends section views to one vertical
 * container, then asks AppManager for data. Replies come back as local broadcasts, which
 * MessageReceiver routes to the on... methods that fill those views and set the header's right
 * button. Header taps start friend-request actions whose outcomes arrive the same way. The
 * receiver stays registered from onCreate until onDestroy, so callbacks can arrive while the
 * screen is paused.
 */
package com.dallario.show.muse.user;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dallario.show.muse.ContentActivity;
import com.dallario.show.muse.CropperActivity;
import com.dallario.show.muse.MyApplication;
import com.dallario.show.muse.R;
import com.dallario.show.muse.analytics.AnalyticsManager;
import com.dallario.show.muse.badge.BadgeManager;
import com.dallario.show.muse.badge.BadgeProgress;
import com.dallario.show.muse.celebrity.Celebrity;
import com.dallario.show.muse.celebrity.CelebrityDetailsActivity;
import com.dallario.show.muse.chat.ChatManager;
import com.dallario.show.muse.header.HeaderFragment;
import com.dallario.show.muse.lesson.Lesson;
import com.dallario.show.muse.lesson.LessonDetailsActivity;
import com.dallario.show.muse.lesson.LessonListFragment;
import com.dallario.show.muse.main.AppManager;
import com.dallario.show.muse.main.PreferenceUtils;
import com.dallario.show.muse.network.ImageDownloadTask;
import com.dallario.show.muse.utils.DialogUtils;
import com.google.android.gms.analytics.Tracker;
import com.tendcloud.tenddata.TCAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ProfileActivity extends Activity implements HeaderFragment.OnButtonClickListener {
	
	private static final String DEBUG_TAG = ProfileActivity.class.getSimpleName();
	
	public static final String SCREEN_NAME_CUR = "ProfileScreen";
	public static final String SCREEN_NAME_OTHER = "FriendProfileScreen";
	/**
	 * Key of the parcelable User extra that the launching Intent must carry; onCreate dereferences
	 * the extras directly, so launching without it throws.
	 */
	public static final String INTENT_KEY_CURRENT_USER = "currentUser";
	
	private MessageReceiver mMessageReceiver;
	private IntentFilter mMessageFilter;
	private Tracker mTracker;

	/**
	 * Fixed in onCreate and never changed; it decides which sections are built, which analytics
	 * screen name is sent and whether data is read locally or fetched.
	 */
	public enum Mode {
		CURRENT_USER, OTHER_USER
	}
	
	private Mode mMode;
	/**
	 * Replaced by fresher copies in onUserDataSynced and onUserInfoFetch, so later friend actions
	 * and chat notifications use the latest id and chat id.
	 */
	User mProfileUser;
	
	/**
	 * Sections are appended in the order the setup methods run, so the call order in
	 * setupDetailsScrollView is the on-screen order.
	 */
	private LinearLayout mContentLayout;
	private ImageView mProfileImageView;
	private ImageView mCoverImageView;
	private TextView mUserNameTextView;
	/**
	 * A single listener shared by the profile and cover images; openCropImagePanel tells them
	 * apart by view id.
	 */
	private View.OnClickListener mOnProfileImageClickListener;
	
	private HeaderFragment mHeaderFragment;
	
	/**
	 * Which section fields are set depends on mode: the info view exists only for the own profile,
	 * the lesson view only for another user's, and the message and package views only after a
	 * non-empty messages broadcast arrives.
	 */
	private ProfileInfoView mProfileInfoView;
	private ProfileTutorsView mProfileTutorsView;
	private ProfileAllBadgesView mProfileBadgesView;
	private MessagesView mMessagesView;
	private PackagesView mPackageView;
	private ProfileLessonView mProfileLessonView;
	
	
    /**
     * Order matters: the receiver is registered before any request is issued, and the section
     * views are built before getUserInfoFromServer, which in own-profile mode writes into them at
     * once.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Log.v(DEBUG_TAG, "onCreate");
        
        MyApplication application = (MyApplication) getApplication();
        mTracker = application.getDefaultTracker();
        
        setContentView(R.layout.activity_profile);
     
        Intent intent = getIntent();
        mProfileUser = intent.getExtras().getParcelable(INTENT_KEY_CURRENT_USER);
        
        User user = AppManager.getInstance(this).getCurrentUser();
        
        // The two ids are compared as ints; a match means the signed-in user opened their own
        // profile.
        if (mProfileUser.getUserId() == user.getUserId())
        {
        	mMode = Mode.CURRENT_USER;
        }
        else 
        {
        	mMode = Mode.OTHER_USER;
        }
        
        mContentLayout = (LinearLayout) findViewById(R.id.profile_scroll_content);   
        
        mProfileImageView = (ImageView) this.findViewById(R.id.profile_image);
        mCoverImageView = (ImageView) this.findViewById(R.id.profile_cover);
        mUserNameTextView = (TextView) this.findViewById(R.id.profile_username);

        
        mMessageReceiver = new MessageReceiver();
        mMessageFilter = new IntentFilter();
        mMessageFilter.addAction("com.dallario.show.muse.BROADCAST_MSG_USER_DATA_DID_SYNC");
        mMessageFilter.addAction("com.dallario.show.muse.BROADCAST_MSG_USER_PROFILE_IMG_DID_UPDATE");
        mMessageFilter.addAction("com.dallario.show.muse.BROADCAST_MSG_USER_PROFILE_COVER_DID_UPDATE");   
        mMessageFilter.addAction("com.dallario.show.muse.BROADCAST_MSG_USER_INFO_DID_FETCH");  
        mMessageFilter.addAction("com.dallario.show.muse.BROADCAST_MSG_USER_FRIEND_REQUEST_DID_SEND");  
        mMessageFilter.addAction("com.dallario.show.muse.BROADCAST_MSG_USER_FRIEND_REQUEST_STATUS_DID_UPDATE");  
        mMessageFilter.addAction("com.dallario.show.muse.BROADCAST_MSG_USER_FRIEND_DID_REMOVE");  
        mMessageFilter.addAction("com.dallario.show.muse.BROADCAST_MSG_PROFILE_MESSAGES_RECEIVED");  
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, mMessageFilter);
        
        mHeaderFragment = (HeaderFragment) getFragmentManager().findFragmentById(R.id.profile_header);
        // Left tag 1 makes onHeaderButtonClick go back; right tag 3 opens ProfileDetailsActivity.
        mHeaderFragment.setLeftButton(1);
        mHeaderFragment.setRightButton(3);
        mHeaderFragment.setHeaderTitle(PreferenceUtils.getInstance(this).getStringValue("PROFILE_TITLE_MY_PROFILE"));
        
        // For another user's profile, or when the profile's login type is 0, the title changes and
        // right tag 0 is set, which no case in onHeaderButtonClick handles, so the button does
        // nothing.
        if (mMode == Mode.OTHER_USER || mProfileUser.getLoginType() == 0){
        	mHeaderFragment.setHeaderTitle(PreferenceUtils.getInstance(this).getStringValue("PROFILE_TITLE_USER_PROFILE"));
        	mHeaderFragment.setRightButton(0);
        }
        
        
        setupProfileImages();
        setupDetailsScrollView();

        getUserInfoFromServer();
        
        // only the current user's own profile shows messages
        if(mMode == Mode.CURRENT_USER){
        	getMessagesFromServerToSetupMessages();
        }
        
    }
    
    
	@Override
	protected void onStart() {
		super.onStart();
		Log.v(DEBUG_TAG, "onStart");
	}
	
	/**
	 * Own data is re-read on every resume, so edits made in ProfileDetailsActivity show up on
	 * return; the TalkingData page started here is closed with the same name in onPause.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		Log.v(DEBUG_TAG, "onResume");

		
		if (mMode == Mode.CURRENT_USER){
			updateCurrentUserInfo();
		}
		
		switch (mMode) {
		case CURRENT_USER:
			
			// TalkingData Analytics
			TCAgent.onPageStart(this, SCREEN_NAME_CUR);
			
			//GoogleAnalytics
			AnalyticsManager.getInstance();
			AnalyticsManager.sendScreensToAnalytics(mTracker, SCREEN_NAME_CUR);
			
			break;
		case OTHER_USER:

			// TalkingData Analytics
			TCAgent.onPageStart(this, SCREEN_NAME_OTHER);
						
			AnalyticsManager.getInstance();
			AnalyticsManager.sendScreensToAnalytics(mTracker, SCREEN_NAME_OTHER);
			
			break;

		default:
			break;
		}
	}
	
	/**
	 * Ends the TalkingData page opened in onResume, using the name that matches the mode.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		
		Log.v(DEBUG_TAG, "onPause");
		
		
		switch (mMode) {
		case CURRENT_USER:
			// TalkingData Analytics			
			TCAgent.onPageEnd(this, SCREEN_NAME_CUR);
			break;
		case OTHER_USER:
			// TalkingData Analytics			
			TCAgent.onPageEnd(this, SCREEN_NAME_OTHER);

			break;
		default:
			break;
		}
	}
	
    @Override
    protected void onStop() {
        super.onStop();
        
        Log.v(DEBUG_TAG, "onStop");
    }

    /**
     * Unregistering here pairs with the registration in onCreate; without it the receiver would
     * keep a reference to a destroyed activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        
        Log.v(DEBUG_TAG, "onDestroy");
        
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        
     
    }
    
	/**
	 * Plays the reverse of the right-to-left slide used when screens are opened from here.
	 */
	@Override
	public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
	}
	
	/**
	 * Handles only RESULT_OK replies from CropperActivity, whose "croppedImage" extra holds a URI
	 * string; the image is shown locally first and then handed to AppManager for upload.
	 */
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        if (resultCode == RESULT_OK) {
        	
        	Log.v(DEBUG_TAG, "onActivityResult called!");
        	
            switch (requestCode) {
                
            	// Request code set by openCropImagePanel for the profile image.
            	case 1982:
            		
            		String uriString = data.getExtras().getString("croppedImage");
            		Uri imageUri = Uri.parse(uriString);
            		mProfileImageView.setImageURI(imageUri);
            		
            		File originalFile = new File(imageUri.toString());            		
            		
            		AppManager.getInstance(ProfileActivity.this).uploadProfileIcon(originalFile);
            		
            		
                    break;
            		
            	// Request code set by openCropImagePanel for the cover image.
            	case 5739:
            		
            		Log.v(DEBUG_TAG, "crop cover!");
            		
            		String uriString2 = data.getExtras().getString("croppedImage");
            		Uri imageUri2 = Uri.parse(uriString2);
            		mCoverImageView.setImageURI(imageUri2);
            		
            		File originalFile2 = new File(imageUri2.toString());            		
            		
            		AppManager.getInstance(ProfileActivity.this).uploadProfileCover(originalFile2);
            		
            		
                    break;
            		
            	default:
        			break;
            }
        }
    }
	
	/**
	 * Own profile gets info, separator, tutors and badges in mode 1; another user's gets
	 * separator, tutors, badges in mode 2 and liked lessons.
	 */
	private void setupDetailsScrollView(){
		
		switch (mMode) {
		case CURRENT_USER:
			setupInfoView();
			addGreenSeparator();
			setupArtistListView();
			setupBadgesView(1);
			break;
			
		case OTHER_USER:
			addGreenSeparator();
			setupArtistListView();
			setupBadgesView(2);
			setupLessonsView();
			break;

		default:
			break;
		}
		
		
		
	}
	
	/**
	 * Fills in the name at once; the images themselves are loaded later by the update or load
	 * methods.
	 */
	private void setupProfileImages(){
		
        //set up the details
        
        
        mUserNameTextView.setText(mProfileUser.getUsername());
        
        //set up the profile icon and cover
        
        mOnProfileImageClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				//Only the current user can see this place
				//guest user can't change profile icon and cover
				if (mMode != Mode.OTHER_USER && 
						AppManager.getInstance(ProfileActivity.this).getCurrentUser().getLoginType() != 0) {
				    openCropImagePanel(v);	
				}
				
				
			}
		};
        
        mProfileImageView.setOnClickListener(mOnProfileImageClickListener);
        mCoverImageView.setOnClickListener(mOnProfileImageClickListener);
	}
	
	/**
	 * The info view's join-us tap opens the URL from a string resource in a browser through
	 * ACTION_VIEW.
	 */
	private void setupInfoView(){
		
		mProfileInfoView = new ProfileInfoView(this);
		mProfileInfoView.setCallback(new ProfileInfoView.ProfileInfoViewCallback() {
			
			@Override
			public void onJoinUsClick() {
				Uri uri = Uri.parse(ProfileActivity.this.getResources().getString(R.string.API_CONSTANT_JION_US));
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(browserIntent);
				
			}
		});
		
		mContentLayout.addView(mProfileInfoView);
		
		
	}
	
	/**
	 * getDimension returns pixels as a float and the cast drops the fraction, so 2.625px becomes a
	 * 2px-high bar across the full width.
	 */
	private void addGreenSeparator(){
		
		View separator = new View(this);

		
		int separatorHeightInPixel = (int) getResources().getDimension(R.dimen.profile_green_separator_height);
		
		LinearLayout.LayoutParams separatorParams = new LinearLayout.LayoutParams(
		        ViewGroup.LayoutParams.MATCH_PARENT, separatorHeightInPixel);

		
		separator.setLayoutParams(separatorParams);
		
		separator.setBackgroundColor(getResources().getColor(R.color.profile_green_separator_color));
		mContentLayout.addView(separator);
	}
	
	/**
	 * Tapping a tutor opens that celebrity's details by id.
	 */
	private void setupArtistListView(){
		
		
		
		mProfileTutorsView = new ProfileTutorsView(this);
		mProfileTutorsView.setCallback(new ProfileTutorsView.ProfileTutorsViewCallback() {
			
			@Override
			public void onTutorClick(Celebrity tutor) {
				Log.d(DEBUG_TAG, "tutor: " + tutor.getCelebrityName());
				
				showCelebrityDetails(tutor.getCelebrityId());
			}
		});
		
		mContentLayout.addView(mProfileTutorsView);
		
		
	}
	
	/**
	 * The profile type is passed straight to the badges view: 1 for the own profile, 2 for another
	 * user's.
	 */
	private void setupBadgesView(int profileType){
		
		mProfileBadgesView = new ProfileAllBadgesView(this);
		mProfileBadgesView.setMode(profileType);
		
		mContentLayout.addView(mProfileBadgesView);
		
	}
	
	/**
	 * The request code goes both into an extra and into startActivityForResult so onActivityResult
	 * can tell profile from cover; taps on any other view start nothing.
	 */
	private void openCropImagePanel(View v){
		
		Intent i = new Intent(ProfileActivity.this, CropperActivity.class);
		
        switch (v.getId()) {
            case R.id.profile_image:
                i.putExtra("requestCode", 1982);
                startActivityForResult(i, 1982);
                break;
                
            case R.id.profile_cover:
        		i.putExtra("requestCode", 5739);
        		startActivityForResult(i, 5739);
                break;
                
            default:
                break;
    }	
	}
	
	/**
	 * The tapped Lesson is passed as the "intentLesson" extra, so it must be Parcelable or
	 * Serializable for putExtra to accept it.
	 */
	private void setupLessonsView(){
		
		mProfileLessonView = new ProfileLessonView(this);
		mProfileLessonView.setCallback(new ProfileLessonView.ProfileLessonViewCallback() {
			
			@Override
			public void onLessonClick(Lesson likedLesson) {
				Log.d(DEBUG_TAG, "lesson: " + likedLesson.getTitle());
				
				Intent i = new Intent(ProfileActivity.this, LessonDetailsActivity.class);

				i.putExtra("intentLesson", likedLesson);
				startActivity(i);
			}
		});
		
		mContentLayout.addView(mProfileLessonView);
		
	}
	
	/**
	 * Only sends the request; results arrive via the messages-received broadcast handled in
	 * MessageReceiver.
	 */
	private void getMessagesFromServerToSetupMessages(){
		AppManager.getInstance(this).getMessagesInProfile();
		
		
	}
	
	
	/**
	 * Builds both a messages view and a packages view from one result, but adds each to the layout
	 * only when its adapter has at least one item.
	 */
	public void onMessagesReceivedSetupMessages(boolean isSuccess, MessagesResult result) {
		
		mMessagesView = new MessagesView(this,	getMessageItems(result));
		
		mMessagesView.setCallback(new MessagesView.ProfileMessageViewCallback() {
			
			@Override
			public void onMessageClick(MessageItemInList displayedMessageInList) {
				
				Log.v(DEBUG_TAG, "onMessageClick callback!! " + displayedMessageInList.getTitle());
				
				String content = displayedMessageInList.getTitle();
				// The body is appended only when present: title "Hi" with content "Welcome" shows
				// "Hi - Welcome", while a null or empty content shows just "Hi".
				if( !(displayedMessageInList.getContent()==null || displayedMessageInList.getContent().length() <= 0) ){
					content += " - " + displayedMessageInList.getContent();
				}
				
				DialogUtils.showConfirmDialogWithBackground(ProfileActivity.this, content);
				
			}
		});
		
		mPackageView = new PackagesView(this, getPackageItems(result));
		mPackageView.setCallback(new PackagesView.ProfilePackageViewCallback() {
			
			@Override
			public void onPackageClick(MessageItemInList displayedPackageInList) {
				Log.v(DEBUG_TAG, "onPackageClick callback!! " + displayedPackageInList.getTitle());
				
				// A package tap does not start ContentActivity itself; it returns this intent as
				// the result and finishes, so the caller gets it only if it started this screen
				// for a result.
				Intent i = new Intent(ProfileActivity.this, ContentActivity.class);
				i.putExtra("intentType", LessonListFragment.Type.PACKAGE); 
				i.putExtra("intentIntValue", displayedPackageInList.getPackageId());
				
				ProfileActivity.this.setResult(RESULT_OK,i);
				ProfileActivity.this.finish();
						
			}
		});
		
		if (mMessagesView.adapter != null && mMessagesView.adapter.getCount() > 0) {
			mContentLayout.addView(mMessagesView);
		}
		if (mPackageView.adapter != null && mPackageView.adapter.getCount() > 0) {
			mContentLayout.addView(mPackageView);
		}
		
		
	}	
	
	/**
	 * Maps each Messages entry to a list item of type 1 with its title and content; the casts show
	 * the result returns untyped lists.
	 */
	private List<MessageItemInList> getMessageItems(MessagesResult result) {
		List<MessageItemInList> messages = new ArrayList<MessageItemInList>();
		
    	for(int i=0; i<result.getmMessages().size();i++){
    		
    		MessageItemInList item = new MessageItemInList(
    				((Messages) result.getmMessages().get(i)).getTitle(), 
    				((Messages) result.getmMessages().get(i)).getContent(), 1);
    		
    		messages.add(item);
        }
       
        return messages;
		
	}		
	
	/**
	 * Maps each Package to a list item of type 2, with the title passed in both text slots and the
	 * package id that a package tap sends as "intentIntValue".
	 */
	private List<MessageItemInList> getPackageItems(MessagesResult result) {
		
		List<MessageItemInList> packages = new ArrayList<MessageItemInList>();
		
    	for(int i=0; i<result.getmPackages().size();i++){
    		
    		MessageItemInList item = new MessageItemInList(
    				((com.dallario.show.muse.lesson.Package) result.getmPackages().get(i)).getTitle(),
    				((com.dallario.show.muse.lesson.Package) result.getmPackages().get(i)).getTitle(), 2,
    				((com.dallario.show.muse.lesson.Package) result.getmPackages().get(i)).getId() );
    		
    		packages.add(item);
    	
        }
		
		
		
        return packages;
	}
	
	
	/**
	 * Opens celebrity details with a right-to-left slide that onBackPressed reverses.
	 */
	private void showCelebrityDetails(int celebrityId){
		
		Intent intent = new Intent(this, CelebrityDetailsActivity.class);
		intent.putExtra("intentCelebrityId", celebrityId);
		startActivity(intent);		

        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);

		
	}
	
	/*
	 * Functions related to changes on server side
	 *
	 */
	
	public void getUserInfoFromServer(){
		// For the own profile nothing is fetched here: the views are filled from data AppManager
		// already holds; for another user a fetch starts and its reply arrives as the user-info
		// broadcast.
		if (mMode == Mode.CURRENT_USER) {
			
			Log.v(DEBUG_TAG, "getUserInfoFromServer##");
			
			updateCurrentUserInfo();
			updateUserProfileImage();
			updateUserCoverImage();
		} else {		
           
        	AppManager.getInstance(this).getUserInfoFromServer(mProfileUser.getUserId());
        }
		
	}
	
	
	/*
	 * Functions related to changes on client side
	 * 
	 */
	
	public void updateCurrentUserInfo(){
		
		// Writes to the info, tutors and badges views, so it may only run in own-profile mode,
		// where setupInfoView created the info view; every caller checks the mode or the user id
		// first.
		List<Celebrity> currentUserCelebrities = AppManager.getInstance(this).getCurrentUserCelebrities();
		List<BadgeProgress> currentUserBadgeProgresses = BadgeManager.getInstance(this).getCurrentUserBadges();
		
		mUserNameTextView.setText(mProfileUser.getUsername());
		mProfileInfoView.setCoinAmount(mProfileUser.getCoins());
		mProfileTutorsView.displayCelebrities(currentUserCelebrities);
		mProfileBadgesView.displayBadges(currentUserBadgeProgresses);
		
		
	}
	
	/**
	 * Falls back to the default profile drawable when AppManager has no stored image.
	 */
	public void updateUserProfileImage(){
		
		Bitmap profileImage = AppManager.getInstance(this).loadCurrentUserProfileImg();
    	
    	if (profileImage != null) {
    		mProfileImageView.setImageBitmap(profileImage);
    	} else {
    		mProfileImageView.setImageResource(R.drawable.common_default_profile);
    	}
	}
	
    /**
     * Falls back to the default cover, set as the background rather than the image, when no stored
     * cover exists.
     */
    public void updateUserCoverImage() {
    	
    	
    	Bitmap coverImage = AppManager.getInstance(this).loadCurrentUserProfileCover();
    	
    	if (coverImage != null) {
    		mCoverImageView.setImageBitmap(coverImage);
    	} else {
    		mCoverImageView.setBackgroundResource(R.drawable.common_default_profile_cover);
    	}
    	
    	
    }
	
	/*
	 * Functions related to server callbacks, the prefix "on" means it is a callback
	 * 
	 */
	
	
	
	public void onUserDataSynced() {
		
		// Refreshes only when the synced current user is the one shown, so another user's profile
		// ignores sync broadcasts; a null current user is skipped.
		Log.v(DEBUG_TAG, "onUserDataSynced");

		User user = AppManager.getInstance(this).getCurrentUser();
		if (user != null && user.getUserId() == mProfileUser.getUserId()) {
			
			mProfileUser = AppManager.getInstance(this).getCurrentUser();
			
			updateCurrentUserInfo();

			updateUserCoverImage();
			updateUserProfileImage();
			
		}
	}
	
	/**
	 * A failure only shows a toast; a success is applied only when the fetched id matches this
	 * screen's user, because every registered profile screen receives the same broadcast.
	 */
	public void onUserInfoFetch(boolean isSuccess, UserInfoResult fetchResult){

		if (!isSuccess) {			
			String loadingFailMsg = PreferenceUtils.getInstance(this).getStringValue("PROFILE_LOADING_FAIL");			
			DialogUtils.showToastMessage(this, loadingFailMsg, Toast.LENGTH_SHORT, Gravity.CENTER);
			
			
		} else if (fetchResult.getUser().getUserId() == mProfileUser.getUserId()) {
			
			mProfileUser = fetchResult.getUser();
			
			loadUserCoverImage(mProfileUser.getUserId(), mCoverImageView);
			loadUserProfileImage(mProfileUser.getUserId(),mProfileImageView);

			List<BadgeProgress> badgeProgresses = BadgeManager.getInstance(this).getBadgeWithUserProgressByBadgeProgressArray(fetchResult.getBadgeProgresses());

			mProfileTutorsView.displayCelebrities(fetchResult.getCelebrities());
			mProfileBadgesView.displayBadges(badgeProgresses);
			mProfileLessonView.displaySuggestedLessons(fetchResult.getLessons());

			
			// Maps the friend-request status to a header tag: 0 gives 6 (send), 1 gives 7
			// (cancel), 3 gives 8 (remove); any other status leaves 0, which no header case
			// handles.
			int rightButtonTag = 0; 

			switch (fetchResult.getFriendRequestStatus()) {
			case 0:
				rightButtonTag = 6;
				break;
			case 1:
				rightButtonTag = 7;
				break;
			case 3:
				rightButtonTag = 8;
				break;
			default:
				break;

			}
			
			// test user can't send friend requests
			if (AppManager.getInstance(ProfileActivity.this).getCurrentUser().getLoginType() != 0) {
				mHeaderFragment.setRightButton(rightButtonTag);
			}
		}
	
	}
	
	
	/**
	 * Downloads the user's profile image in the background into mProfileImageView, showing the
	 * default drawable while loading and on failure, and fading in when done.
	 */
	public void loadUserProfileImage(int userId, ImageView imageView){
		
		ImageDownloadTask imageTask = new UserImageDownloadTask(this, userId, 1);
		imageTask.setFadeInOnComplete(true);
		imageTask.setFailedResId(R.drawable.common_default_profile);
		imageTask.setImageView(mProfileImageView);
		imageTask.setPlaceHolderResId(R.drawable.common_default_profile);    	
		imageTask.execute();
		
		

	}
	
	/**
	 * Same as the profile loader but passes 2 as the task's third argument and uses the default
	 * cover drawable.
	 */
	public void loadUserCoverImage(int userId, ImageView imageView){
		
		ImageDownloadTask imageTask = new UserImageDownloadTask(this, userId, 2);
		imageTask.setFadeInOnComplete(true);
		imageTask.setFailedResId(R.drawable.common_default_profile_cover);
		imageTask.setImageView(mCoverImageView);
		imageTask.setPlaceHolderResId(R.drawable.common_default_profile_cover);    	
		imageTask.execute();
		
		

	}
	
	/**
	 * The progress dialog stays up until onFriendRequestSent hides it when the send broadcast
	 * arrives.
	 */
	public void sendFriendRequest() {

		
		DialogUtils.showProgressDialog(this, null);
		AppManager.getInstance(this).sendFriendRequest(mProfileUser.getUserId());
	}
	
	/**
	 * On success the header switches to tag 7, so the next tap cancels, and the other user is
	 * notified over chat.
	 */
	public void onFriendRequestSent(boolean isSuccess) {
		
		DialogUtils.hideProgressDialog();			

		if (isSuccess) {
			
			
			String sendSuccess = getResources().getString(R.string.PROFILE_SEND_FRIEND_REQUEST_SUCCESS);
			DialogUtils.showToastMessage(this, sendSuccess, Toast.LENGTH_SHORT, Gravity.CENTER);
			
			
			mHeaderFragment.setRightButton(7);
			
			sendUpdateFriendNotification();

		} else {
			
			String sendFail = getResources().getString(R.string.PROFILE_SEND_FRIEND_REQUEST_FAIL);
			DialogUtils.showToastMessage(this, sendFail, Toast.LENGTH_SHORT, Gravity.CENTER);
			
		}
	}
	
	/**
	 * Sends status 2 for the pair of current user and shown user; the reply arrives as the
	 * status-update broadcast routed to onFriendReqeustCancel.
	 */
	public void cancelFriendRequest() {
		
		
		DialogUtils.showProgressDialog(this, null);
		
		int senderId = AppManager.getInstance(this).getCurrentUser().getUserId();
		int recipientId = mProfileUser.getUserId();
		
		int opponentQBChatId = mProfileUser.getQbChatId();
		int newStatus = 2;
		
		AppManager.getInstance(this).updateFriendRequest(senderId, recipientId, opponentQBChatId, newStatus);
	}
	
	/**
	 * On success the header goes back to tag 6, so the next tap sends a new request.
	 */
	public void onFriendReqeustCancel(boolean isSuccess) {
		
		DialogUtils.hideProgressDialog();			

		if (isSuccess) {
			
			String cancelSuccess = getResources().getString(R.string.PROFILE_CANCEL_FRIEND_REQUEST_SUCCESS);
			DialogUtils.showToastMessage(this, cancelSuccess, Toast.LENGTH_SHORT, Gravity.CENTER);
			
			mHeaderFragment.setRightButton(6);
			
			sendUpdateFriendNotification();
			

		} else {
			
			String cancelFail = getResources().getString(R.string.PROFILE_CANCEL_FRIEND_REQUEST_FAIL);
			DialogUtils.showToastMessage(this, cancelFail, Toast.LENGTH_SHORT, Gravity.CENTER);
			
		}
	}	
	
	/**
	 * Fills the shown user's name into the confirm text; only the positive button goes on to
	 * removeFriend.
	 */
	public void confirmRemoveFriend() {

		String title = getResources().getString(R.string.PROFILE_TITLE_USER_PROFILE);
		String message = getResources().getString(R.string.PROFILE_REMOVE_FRIEND_CONFIRM);
		message = String.format(message, mProfileUser.getUsername());
		
		String yes = getResources().getString(R.string.COMMON_YES);
		String no = getResources().getString(R.string.COMMON_NO);
		
		DialogUtils.showDialog(this, null, message, yes, no,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface paramDialogInterface,
							int whichButton) {
						if (whichButton == DialogInterface.BUTTON_POSITIVE) {
							removeFriend();
						}
					}
				});
	}	
	
	/**
	 * The progress dialog is hidden in onFriendRemoved when the removal broadcast arrives.
	 */
	public void removeFriend() {
		
		DialogUtils.showProgressDialog(this, null);
		
		AppManager.getInstance(this).removeFriend(mProfileUser.getUserId());
				
	}	
	
	/**
	 * On success the header returns to tag 6 so a new request can be sent.
	 */
	public void onFriendRemoved(boolean isSuccess) {
		
		DialogUtils.hideProgressDialog();

		if (isSuccess) {
			
			String removeSuccess = getResources().getString(R.string.PROFILE_REMOVE_FRIEND_SUCCESS);
			DialogUtils.showToastMessage(this, removeSuccess, Toast.LENGTH_SHORT, Gravity.CENTER);
            
			mHeaderFragment.setRightButton(6);
			
			sendUpdateFriendNotification();

		} else {
			
			String removeFail = getResources().getString(R.string.PROFILE_REMOVE_FRIEND_FAIL);
			DialogUtils.showToastMessage(this, removeFail, Toast.LENGTH_SHORT, Gravity.CENTER);
			
		}
		
	}
	
	/**
	 * Sends a chat message to the shown user's chat id carrying the current user, after each
	 * successful send, cancel or removal.
	 */
	public void sendUpdateFriendNotification() {

		User currentUser = AppManager.getInstance(this).getCurrentUser();
		ChatManager.getInstance(this).sendFriendRequestMessage(mProfileUser.getQbChatId(), currentUser);

	}	
	
	/*
	 * Callbacks
	 * 
	 * 
	 */	
	
	@Override
	public void onHeaderButtonClick(int buttonTag) {
		
		// Routes header tags: 1 goes back, 3 opens the details screen, 6 sends, 7 cancels and 8
		// asks to remove a friend; any other tag, including 0, does nothing.
		switch (buttonTag) {
		
		case 1:

			this.onBackPressed();			

			break;
			
		case 3:

				Intent detailIntent = new Intent(this, ProfileDetailsActivity.class);
				startActivity(detailIntent);

				overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);

			break;	
			
		case 6:

			sendFriendRequest();

			break;	
			
		case 7:

			cancelFriendRequest();

			break;	
		case 8:
			
			confirmRemoveFriend();

			break;	
			
		default:
			break;

		}
		
	}


	
	/**
	 * Actions are matched case-insensitively to the ones added to the filter in onCreate; a
	 * missing "success" extra reads as false.
	 */
	private class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context paramContext, Intent paramIntent) {

			String action = paramIntent.getAction();
			if (action.equalsIgnoreCase("com.dallario.show.muse.BROADCAST_MSG_USER_DATA_DID_SYNC")) {
				onUserDataSynced();
			} else if (action.equalsIgnoreCase("com.dallario.show.muse.BROADCAST_MSG_USER_INFO_DID_FETCH")) {

				boolean isSuccess = paramIntent.getBooleanExtra("success", false);
				UserInfoResult fetchResult = paramIntent.getParcelableExtra("dataObject");
				onUserInfoFetch(isSuccess, fetchResult);
			} else if (action.equalsIgnoreCase("com.dallario.show.muse.BROADCAST_MSG_USER_PROFILE_IMG_DID_UPDATE")) {

				Log.v(DEBUG_TAG, "USER_PROFILE_IMG_DID_UPDATE## - ProfileActivity");
				updateUserProfileImage();
			} else if (action.equalsIgnoreCase("com.dallario.show.muse.BROADCAST_MSG_USER_PROFILE_COVER_DID_UPDATE")) {
				updateUserCoverImage();
			} else if (action.equalsIgnoreCase("com.dallario.show.muse.BROADCAST_MSG_USER_FRIEND_REQUEST_DID_SEND")) {
				boolean isSuccess = paramIntent.getBooleanExtra("success", false);
				onFriendRequestSent(isSuccess);
			} else if (action.equalsIgnoreCase("com.dallario.show.muse.BROADCAST_MSG_USER_FRIEND_REQUEST_STATUS_DID_UPDATE")) {
				boolean isSuccess = paramIntent.getBooleanExtra("success", false);
				onFriendReqeustCancel(isSuccess);
			} else if (action.equalsIgnoreCase("com.dallario.show.muse.BROADCAST_MSG_USER_FRIEND_DID_REMOVE")) {
				boolean isSuccess = paramIntent.getBooleanExtra("success", false);
				onFriendRemoved(isSuccess);
			} else if (action.equalsIgnoreCase("com.dallario.show.muse.BROADCAST_MSG_PROFILE_MESSAGES_RECEIVED")) {
				
				boolean isSuccess = paramIntent.getBooleanExtra("success", false);
				MessagesResult result = paramIntent.getParcelableExtra("dataObject");
				// The result is dereferenced without a null check; when both lists are empty no
				// message or package section is built.
				if(result.getmPackages().size() > 0 || result.getmMessages().size() > 0 ){
					
					onMessagesReceivedSetupMessages(isSuccess, result);
				}
				

			}
		}
	}


}
