/*
 * Hosts the app's main screen: a header fragment, a footer tab fragment, a sliding menu with a
 * left menu and a right chat list, and one content container whose fragment the private show*
 * methods swap. onCreate registers a local broadcast receiver for app-wide actions, builds both
 * menus, then picks the first screen from the launch intent (a data URI, a course search, a shop
 * flag or a push payload), or falls back to the category screen plus a login check. Header, menu,
 * tab and category callbacks, the back key and the broadcasts all end in the same show* methods.
 * mCurrentFragment is the state they share: each show* method reads its type to decide whether to
 * act, and back handling reads it to choose where to go. The receiver is registered in onCreate
 * and unregistered in onDestroy.
 */
package com.dallario.show.muse;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.beyondz.android.library.BZUtils;
import com.dallario.show.muse.badge.BadgeProgress;
import com.dallario.show.muse.badge.UserBadge;
import com.dallario.show.muse.category.CategoryFragment;
import com.dallario.show.muse.celebrity.CelebrityListFragment;
import com.dallario.show.muse.chat.ChatListFragment;
import com.dallario.show.muse.chat.ChatManager;
import com.dallario.show.muse.header.HeaderFragment;
import com.dallario.show.muse.header.HeaderMenuFragment;
import com.dallario.show.muse.header.HeaderMenuItem;
import com.dallario.show.muse.lesson.Course;
import com.dallario.show.muse.lesson.LessonListFragment;
import com.dallario.show.muse.main.AppManager;
import com.dallario.show.muse.main.JSONParser;
import com.dallario.show.muse.main.PreferenceUtils;
import com.dallario.show.muse.notification.NotificationFragment;
import com.dallario.show.muse.settings.SettingFragment;
import com.dallario.show.muse.shop.ShopFragment;
import com.dallario.show.muse.tabbar.TabFragment;
import com.dallario.show.muse.user.LoginActivity;
import com.dallario.show.muse.user.ProfileActivity;
import com.dallario.show.muse.user.User;
import com.dallario.show.muse.user.UserManager;
import com.dallario.show.muse.utils.DialogUtils;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each implemented listener lets a child fragment or the sliding menu call back into this
 * activity, which turns the callback into a screen change or a menu toggle.
 */
public class ContentActivity extends Activity implements HeaderFragment.OnButtonClickListener, MenuFragment.OnButtonClickListener, SlidingMenu.OnOpenListener, SlidingMenu.OnCloseListener, HeaderMenuFragment.OnMenuItemClickListener, CategoryFragment.OnCategoryClickListener, CategoryFragment.OnScrollChangeListner, TabFragment.TabFragmentListener {
	private static final String DEBUG_TAG = ContentActivity.class.getSimpleName();
	/**
	 * The receiver and its filter are kept as fields so that onDestroy unregisters the same
	 * instance that onCreate registered.
	 */
	private MessageReceiver mMessageReceiver;
	private IntentFilter mMessageFilter;

	/**
	 * Compared with the INTENT_KEY_ACTION extra in onCreate; only this value routes the launch
	 * intent through the push-payload branch.
	 */
	public static final int INTENT_ACTION_GO_TO = 1;
	public static final String INTENT_KEY_ACTION = "action";
	/**
	 * Key under which both showLesson overloads store the list type in the LessonListFragment
	 * arguments.
	 */
	public static final String INTENT_KEY_TYPE = "intentType";
	/**
	 * Request code for ProfileActivity; onActivityResult acts only on results carrying this code.
	 */
	public static final int PROFILE_ACTIVITY_REQUEST = 111;

	private SlidingMenu mSlidingMenu = null;
	private HeaderFragment mHeaderFragment = null;
	private MenuFragment mMenuFragment = null;
	private ChatListFragment mChatListFragment = null;
	private TabFragment mTabFragment = null;
	private HeaderMenuFragment mHeaderMenuFragment = null;
	/**
	 * Container for the drop-down header menu; it is made visible only while mHeaderMenuFragment
	 * is set and hidden again when that menu is dismissed.
	 */
	private FrameLayout mHeaderMenuWrapper = null;
	/**
	 * The fragment most recently put into the content container, or null before the first show*
	 * call. It is assigned right after commit, so it holds the intended screen even while the
	 * transaction is still pending.
	 */
	private Fragment mCurrentFragment = null;

	/**
	 * BACK is put into the result intent by confirmExit when the user confirms leaving.
	 */
	public enum Tag {
		BACK
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.v(DEBUG_TAG, "onCreate in " + DEBUG_TAG);
		setContentView(R.layout.activity_content);

		mMessageReceiver = new MessageReceiver();
		mMessageFilter = new IntentFilter();
		// Each action here has a matching branch in MessageReceiver.onReceive; an action handled
		// there but not added here is never delivered.
		mMessageFilter.addAction("com.dallario.show.muse.BROADCAST_MSG_REQUEST_USER_LOGIN");
		mMessageFilter.addAction("com.dallario.show.muse.BROADCAST_MSG_USER_DATA_DID_SYNC");
		mMessageFilter.addAction("com.dallario.show.muse.BROADCAST_MSG_BADGE_DID_AWARD");
		mMessageFilter.addAction("com.dallario.show.muse.BROADCAST_MSG_CHAT_USER_DID_LOGIN");
		mMessageFilter.addAction("com.dallario.show.muse.BROADCAST_MSG_CHAT_MESSAGE_DID_RECEIVE");
		mMessageFilter.addAction("com.dallario.show.muse.BROADCAST_MSG_GROUP_CHAT_MESSAGE_DID_RECEIVE");
		mMessageFilter.addAction("com.dallario.show.muse.BROADCAST_MSG_USER_FRIEND_REQUEST_DID_UPDATE");
		mMessageFilter.addAction("com.dallario.show.muse.BROADCAST_MSG_USER_FRIEND_REQUEST_STATUS_DID_UPDATE");
		mMessageFilter.addAction("com.dallario.show.muse.BROADCAST_MSG_CHATROOM_REQUEST_DID_UPDATE");
		mMessageFilter.addAction("com.dallario.show.muse.BROADCAST_MSG_CHATROOM_REQUEST_STATUS_DID_UPDATE");
		mMessageFilter.addAction("com.dallario.show.muse.BROADCAST_MSG_FRIEND_REQUEST_ALL_READ");
		mMessageFilter.addAction("com.dallario.show.muse.BROADCAST_MSG_CHATROOM_REQUEST_ALL_READ");
		mMessageFilter.addAction("com.dallario.show.muse.BROADCAST_MSG_LESSON_FRAGMENT_DID_STOP");
		mMessageFilter.addAction("com.dallario.show.muse.BROADCAST_MSG_USER_DID_LOGOUT");
		mMessageFilter.addAction("com.dallario.show.muse.BROADCAST_MSG_USER_DID_LOGIN");
		mMessageFilter.addAction("com.dallario.show.muse.BROADCAST_MSG_NEED_RELOGIN");
		mMessageFilter.addAction("com.dallario.show.muse.BROADCAST_MSG_BADGE_DID_CLICK");
		mMessageFilter.addAction("com.dallario.show.muse.BROADCAST_MSG_HIDE_FOOTER");
		mMessageFilter.addAction("com.dallario.show.muse.BROADCAST_MSG_SHOW_FOOTER");
		mMessageFilter.addAction("com.dallario.show.muse.BROADCAST_MSG_PACKAGE_DATA_RECEIVED");
		// LocalBroadcastManager delivers only broadcasts sent inside this process, on the main
		// thread, so the receiver can touch fragments and views directly.
		LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, mMessageFilter);

		// The header and footer fragments come from the layout, so they exist once setContentView
		// returns; the right buttons start at 0 and are set to 4 later, once a chat login
		// succeeds.
		mHeaderFragment = (HeaderFragment)getFragmentManager().findFragmentById(R.id.content_fragment_header);
		mHeaderFragment.setLeftButton(2);
		mHeaderFragment.setRight2ndButton(0);
		mHeaderFragment.setRightButton(0);

		mHeaderMenuWrapper = (FrameLayout)findViewById(R.id.content_fragment_dropmenu);

		/* Configure Side Menu */
		mSlidingMenu = new SlidingMenu(this);
		// The menu starts in LEFT mode only; enableChatList switches it to LEFT_RIGHT so the right
		// chat list becomes reachable. A fade degree and scroll scale of 0 keep the menu still
		// while the content slides over it.
		mSlidingMenu.setMode(SlidingMenu.LEFT);
		mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		mSlidingMenu.setBehindOffsetRes(R.dimen.app_settings_side_menu_offset);
		mSlidingMenu.setFadeDegree(0.0f);
		mSlidingMenu.setBehindScrollScale(0.0f);
		mSlidingMenu.setShadowDrawable(R.drawable.sliding_menu_shadow);
		mSlidingMenu.setShadowWidthRes(R.dimen.app_settings_side_menu_shadow_width);
		// attachToActivity wraps the activity content, so it has to run before the menu layouts
		// and the fragments that fill them are set.
		mSlidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		// The secondary layout is set even in LEFT mode so that frame_right_menu exists for the
		// chat list fragment added below.
		mSlidingMenu.setSecondaryMenu(R.layout.frame_right_menu);
		mSlidingMenu.setMenu(R.layout.frame_left_menu);
		mSlidingMenu.setSecondaryShadowDrawable(R.drawable.secondary_sliding_menu_shadow);

		// Opening a menu shows the footer again; closing one hides the soft keyboard.
		mSlidingMenu.setOnOpenListener(this);
		mSlidingMenu.setOnCloseListener(this);

		mMenuFragment = new MenuFragment();
		// Both menu fragments go into one transaction; setRetainInstance keeps these instances
		// across configuration changes.
		mMenuFragment.setRetainInstance(true);

		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.replace(R.id.frame_left_menu, mMenuFragment);

		mChatListFragment = new ChatListFragment();
		mChatListFragment.setRetainInstance(true);

		ft.replace(R.id.frame_right_menu, mChatListFragment);
		ft.commit();

		mTabFragment = (TabFragment)getFragmentManager().findFragmentById(R.id.content_fragment_footer);

		// The back-stack listener only logs; no screen logic depends on it.
		getFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			@Override
			public void onBackStackChanged() {
				Log.v(DEBUG_TAG, "onBackStackChanged");
			}
		});

		// Only the first matching branch runs, and the data URI is checked before any extra. Only
		// the final else shows the category screen and checks for a logged-in user; a URI that
		// matches no prefix, or a push without a notification type, leaves the content container
		// empty.
		Intent intent = getIntent();
		if (intent.getData() != null) {
			String url = intent.getData().toString();
			if (url.contains("http://www.video-lessons.example")) {
				showCelebrity("");
			} else if (url.contains("showmuse://contentview/celeb")) {
				showCelebrity("");
			} else if (url.contains("showmuse://contentview/category")) {
				showLesson(LessonListFragment.Type.MORE_LESSONS, "");
			} else if (url.contains("showmuse://contentview/lesson")) {
				String keyword = url.replace("showmuse://contentview/lesson/", "");
				showLesson(LessonListFragment.Type.TOBETEACHER, keyword);
			}
		} else if (intent.getIntExtra("toSearchCourse", 0) != 0) {
			// getIntExtra returns 0 when the extra is absent, so 0 is treated as no course; the
			// course title is passed with the prefix "Course: " as the list keyword.
			int courseId = intent.getIntExtra("toSearchCourse", 0);
			Course course = AppManager.getInstance(this).getCourseById(courseId);
			showLesson(LessonListFragment.Type.MORE_LESSONS, "Course: " + course.getTitle());
		} else if (intent.getBooleanExtra("intentGoToShop", false)) {
			Log.v(DEBUG_TAG, "UP TO HERE ++++++++++++++++++++++++++++++++++++++++++++++++");
			showShop();
		} else if (intent.getIntExtra(INTENT_KEY_ACTION, -1) == INTENT_ACTION_GO_TO) {
			// The push extra holds a JSON string whose "page" (compared case-insensitively) picks
			// the screen and whose "parameter" is its argument, e.g.
			// {"page":"PACKAGE","parameter":12} calls showLesson(PACKAGE, 12), the int overload.
			// An unknown page shows nothing, and a missing key throws JSONException, which is only
			// logged.
			Bundle bundle = intent.getExtras();
			if (bundle.getString("cn.jpush.android.NOTIFICATION_TYPE") != null) {
				String message = bundle.getString("cn.jpush.android.EXTRA");
				JSONObject data = JSONParser.parseJSONString(message);
				try {
					if (data.getString("page").equalsIgnoreCase("LESSON_LIST")) {
						showLesson(LessonListFragment.Type.MORE_LESSONS, data.getString("parameter"));
					} else if (data.getString("page").equalsIgnoreCase("PACKAGE")) {
						showLesson(LessonListFragment.Type.PACKAGE, data.getInt("parameter"));
					} else if (data.getString("page").equalsIgnoreCase("TOBETEACHER")) { 
						showLesson(LessonListFragment.Type.TOBETEACHER, data.getString("parameter"));
					} else if (data.getString("page").equalsIgnoreCase("CELEBRITY")) {
						showCelebrity(data.getString("parameter"));
					} 
				} catch (JSONException ex) {
					Log.e(DEBUG_TAG, ex.toString());
				}
			}
		} else {
			showCategory();

			showLoginIfNoCurrentUser();
		}
		
		// This runs on every creation, whatever branch was taken; onStart repeats it only after
		// the application has flagged a trip to the background.
		AppManager.getInstance(this).handleAppDidBecomeActive(true);
		AppManager.getInstance(this).alertIfVideoDownloadUnfinished(this);

	}

	@Override
	protected void onStart() {
		super.onStart();
		
		Log.v(DEBUG_TAG, "onStart");
		MyApplication app = (MyApplication)getApplication();
		// The flag is cleared after handling so that the next onStart without a background trip
		// does not repeat the activation work.
		if (app.isAppWentToBackground()) {
			AppManager.getInstance(this).handleAppDidBecomeActive(true);
			app.setAppWentToBackground(false);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		Log.v(DEBUG_TAG, "onResume");
	}

	@Override
	protected void onPause() {
		super.onPause();

		Log.v(DEBUG_TAG, "onPause");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.v(DEBUG_TAG, "onStop");
	}

	@Override
	public void onDestroy() {
		// The receiver is removed before super.onDestroy so no broadcast reaches a destroyed
		// activity.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
		super.onDestroy();
		Log.v(DEBUG_TAG, "onDestroy");
	}

	@Override
	public void onBackPressed() {
		// Back handling in order of priority: an open menu is closed (after refreshing the profile
		// info); an open drop-down menu is dismissed; a lesson, celebrity or shop list returns to
		// the category screen; a BackableFragment walks its own history until it cannot; anything
		// else, including the category screen, asks before exiting.
		if (!mSlidingMenu.isMenuShowing() && !mSlidingMenu.isSecondaryMenuShowing()) {		
			if (mHeaderMenuFragment != null) {
				onHeaderMenuItemClick(null);
			} else {	
				if (mCurrentFragment != null && (mCurrentFragment instanceof LessonListFragment || mCurrentFragment instanceof CelebrityListFragment || mCurrentFragment instanceof ShopFragment)) {
					showCategory();
				} else if (mCurrentFragment != null && mCurrentFragment instanceof BackableFragment) {
					BackableFragment fragment = (BackableFragment) mCurrentFragment;
					if (fragment.canGoBack()) {
						fragment.onBackPressed();
					} else {
						confirmExit();
					}
				} else {
					confirmExit();
				}
			}	
		} else {
			/* Update user profile when leaving menu */
			if (mMenuFragment != null) {
				mMenuFragment.updateUserProfileInfo();
			}
			
			// Either menu is showing here, so toggle closes it and brings back the content.
			mSlidingMenu.toggle();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		Log.v(DEBUG_TAG, "onActivityResult: " + requestCode);

		// In-app billing gets first look at every result outside the China locale; in the China
		// locale super.onActivityResult is not called at all. The request-code switch below runs
		// either way.
		if (!AppManager.isLocaleChina()) {
			if (AppManager.getInstance(this).handleIabPurchaseActivityResult(requestCode, resultCode, intent)) {
				Log.v(DEBUG_TAG, "onActivityResult handled by In app billing");
			} else {
				super.onActivityResult(requestCode, resultCode, intent);
			}
		}

		switch(requestCode) {
		case PROFILE_ACTIVITY_REQUEST:
			if (resultCode == Activity.RESULT_OK) {

				// The left menu is closed so the lesson list chosen in the profile screen is
				// visible.
				if (mSlidingMenu.isMenuShowing()) {
					mSlidingMenu.toggle();
				}

				// ProfileActivity returns a list type and an int parameter (0 if absent);
				// changeToLesson passes them on to the int overload of showLesson.
				LessonListFragment.Type type = (LessonListFragment.Type) intent.getSerializableExtra("intentType");
				int param = intent.getIntExtra("intentIntValue", 0);
				changeToLesson(param, type);

			}
			break;
		default:
			break;
		}

	}

	// implement Header Fragment onClick function
	@Override
	public void onHeaderButtonClick(int tag) {
		// Header tags: 2 refreshes profile info and toggles the left menu, 4 opens or closes the
		// right chat list, and 1001 opens the drop-down menu. Any other tag is ignored.
		switch (tag) {
		case 2:

			/* Update user profile when leaving menu */
			if (mMenuFragment != null) {
				mMenuFragment.updateUserProfileInfo();
			}

			mSlidingMenu.toggle();
			break;
		case 4:
			if (mSlidingMenu.isSecondaryMenuShowing()) {
				mSlidingMenu.showContent();
			} else {
				mSlidingMenu.showSecondaryMenu();
			}
			break;
		case 1001:
			// A second 1001 tap closes the drop-down only when its fragment is visible; if the
			// fragment exists but is not visible, the tap does nothing.
			if (mHeaderMenuFragment == null) {
				showHeaderMenu();
			} else {
				if (mHeaderMenuFragment.isVisible()) {
					hideHeaderMenuFragment();
				}
			}
			break;
		default:
			break;
		}
	}

	// implement Menu Fragment onClick function
	@Override
	public void onMenuButtonClick(int id) {
		// Each menu item except the profile closes the menu before switching screens. The profile
		// opens ProfileActivity over the open menu, and onActivityResult closes the menu
		// afterwards.
		switch (id) {
		case R.id.menu_layout_profile: 
			showProfile();
			break;
		case R.id.menu_button_category: 
			mSlidingMenu.toggle();
			showCategory();
			break;
		case R.id.menu_button_lesson: 
			mSlidingMenu.toggle();
			showLesson(LessonListFragment.Type.MORE_LESSONS, "");
			break;
		case R.id.menu_button_celebrity:
			mSlidingMenu.toggle();
			showCelebrity("");
			break;
		case R.id.menu_button_shop:
			mSlidingMenu.toggle();
			showShop();
			break;
		case R.id.menu_button_message:
			mSlidingMenu.toggle();
			showNotification();
			break;
		case R.id.menu_button_settings: 
			mSlidingMenu.toggle();
			showSettings();
			break;
		default: 
			break;
		}
	}

	@Override
	public void onOpen() {
		Log.v(DEBUG_TAG, "onOpen");
		// Showing the footer here undoes an earlier HIDE_FOOTER broadcast, so the tab bar is back
		// whenever a menu opens.
		showFooterFragment();
	}

	@Override
	public void onClose() {
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);

		// getCurrentFocus can be null when no view has focus, and then there is no window token to
		// pass to the keyboard call.
		if (getCurrentFocus() != null) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
	}

	@Override
	public void onHeaderMenuItemClick(HeaderMenuItem item) {
		// This also dismisses the menu when item is null, as the back key and
		// hideHeaderMenuFragment do; both call it only while mHeaderMenuFragment is set, since the
		// remove needs a non-null fragment.
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.remove(mHeaderMenuFragment);
		ft.commit();

		if (item != null) {
			switch (item.getTag()) {
			case MORE_LESSONS:
				showLesson(LessonListFragment.Type.MORE_LESSONS, "");
				break;
			case MY_LESSONS:
				showLesson(LessonListFragment.Type.MY_LESSONS, "");
				break;
			default:
				mHeaderFragment.resetHeaderTitleOptions();
				break;
			}
		} else {
			mHeaderFragment.resetHeaderTitleOptions();
		}

		// Clearing the field lets the next 1001 header tap build a fresh drop-down menu.
		mHeaderMenuFragment = null;
		mHeaderMenuWrapper.setVisibility(View.GONE);
	}

	public void hideHeaderMenuFragment() {
		Log.v(DEBUG_TAG, "listfragment onStop hide");
		if (mHeaderMenuFragment != null) {
			onHeaderMenuItemClick(null);
			mHeaderMenuWrapper.setVisibility(View.GONE);
		}
	}

	//implement CategoryFragment onClick function
	@Override
	public void onCategoryClicked(String name) {
		// e.g. a category named "Piano" opens the lesson list with keyword "Category: Piano".
		String s = String.format("%s%s", "Category: ", name);
		showLesson(LessonListFragment.Type.MORE_LESSONS, s);
	}

	// implement TabFragment interface method
	@Override
	public boolean isTabOn() {
		// Tab fragments ask this to learn whether the footer is currently shown or hidden.
		return mTabFragment.isVisible();
	}

	@Override
	public void onTabButtonClicked(int tabButtonTag) {
		// Tab tags 1 to 4 match the selectButton values that showCategory, showLesson,
		// showCelebrity and showShop set; any other tag is ignored.
		switch (tabButtonTag) {
		case 1:
			showCategory();

			break;
		case 2:
			showLesson(LessonListFragment.Type.MORE_LESSONS, "");

			break;
		case 3:
			showCelebrity("");

			break;
		case 4:
			showShop();
			break;
		}
	}

	public void hideFooterFragment() {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		// commitAllowingStateLoss lets a footer broadcast arriving after onSaveInstanceState go
		// through instead of throwing IllegalStateException; the change can then be lost on
		// restore.
		ft.hide(mTabFragment).commitAllowingStateLoss();

	}
	public void showFooterFragment() {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.show(mTabFragment).commitAllowingStateLoss();
	}

	public void onDropmenuBackgroundClicked(View v) {
		hideHeaderMenuFragment();

	}

	/**
	 * The public changeTo* methods forward to the private show* methods; the String forms ignore a
	 * null name.
	 */
	public void changeToShop() {
		showShop();
	}

	public void changeToLesson(String name) {
		if (name != null) {
			showLesson(LessonListFragment.Type.MORE_LESSONS, name);
		}

	}

	public void changeToLesson(int params,LessonListFragment.Type type) {
		// The call is skipped only when params is negative and type is null at the same time.
		if (params >= 0 || type != null) {
			showLesson(type, params);

		}

	}

	public void changeToCelebrity(String name) {
		if (name != null) {
			showCelebrity(name);
		}

	}

	/**
	 * Only the positive button acts: it puts Tag.BACK into the launching intent, sets RESULT_OK
	 * and finishes; the negative button just closes the dialog.
	 */
	private void confirmExit() {
		DialogUtils.showDialog(this, R.string.APP_NAME, R.string.COMMON_CONFIRM_EXIT, R.string.COMMON_YES, R.string.COMMON_NO,
				new DialogInterface.OnClickListener() { 
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(which == DialogInterface.BUTTON_POSITIVE) {	
					Intent intent = ContentActivity.this.getIntent();
					intent.putExtra("intentTag", Tag.BACK);
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		}
				);
	}

	//*******************************************************************************************
	//*******************************************************************************************
	//-----------------------  private methods ------------------------------------------------
	private void enableFriendListIfAvailable() {
	}

	/**
	 * The drop-down offers two entries, more lessons and my lessons. It is added under its class
	 * name to the back stack, and the wrapper is made visible before the commit so the menu has
	 * room to appear.
	 */
	private void showHeaderMenu() {
		if (mHeaderMenuFragment == null) {
			List<HeaderMenuItem> items = new ArrayList<HeaderMenuItem>();

			items.add(new HeaderMenuItem(getString(R.string.HEADER_MENU_MORE_LESSONS), HeaderMenuItem.Tag.MORE_LESSONS));
			items.add(new HeaderMenuItem(getString(R.string.HEADER_MENU_MY_LESSONS), HeaderMenuItem.Tag.MY_LESSONS));

			Bundle bundle = new Bundle();
			bundle.putParcelableArrayList("intentItems", (ArrayList<HeaderMenuItem>) items);

			HeaderMenuFragment header = new HeaderMenuFragment();
			header.setArguments(bundle);

			String tag = HeaderMenuFragment.class.getName();

			mHeaderMenuWrapper.setVisibility(View.VISIBLE);

			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.add(R.id.content_fragment_dropmenu, header, tag);
			ft.addToBackStack(tag);
			ft.commit();

			mHeaderMenuFragment = header;
		}
	}

	/**
	 * Removes the content fragment but leaves mCurrentFragment pointing at it, so any caller has
	 * to reassign that field itself.
	 */
	private void removeCurrentFragment() {
		if (mCurrentFragment != null) {
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.remove(mCurrentFragment);
			ft.commit();
		}
	}

	/* Check if there is a user already logged in */

	private void showLoginIfNoCurrentUser() {
		// With no current user the login screen opens with guest login allowed and the back key
		// disabled.
		User user = AppManager.getInstance(this).getCurrentUser();

		if (user == null) {
			showLogin(true, false);
		}
	}

	/**
	 * LoginActivity reads these two extras; "intentA" carries allowBackPress.
	 */
	private void showLogin(boolean allowGuestLogin, boolean allowBackPress) {
		Intent intent = new Intent(this, LoginActivity.class);
		intent.putExtra("intentAllowGuestLogin", allowGuestLogin);
		intent.putExtra("intentA", allowBackPress);
		startActivity(intent);
		overridePendingTransition(0, R.anim.fade_out);
	}

	private void showProfile() {
		User user = AppManager.getInstance(this).getCurrentUser();
		Intent intent = new Intent(this, ProfileActivity.class);
		// The current user, possibly null, is passed as a Parcelable; the result comes back in
		// onActivityResult under PROFILE_ACTIVITY_REQUEST.
		intent.putExtra("currentUser", (Parcelable)user);
		startActivityForResult(intent, PROFILE_ACTIVITY_REQUEST);
		overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
	}

	private void showCategory() {
		// Does nothing if the category screen is already current. Otherwise it re-shows the
		// footer, since category is a tab screen, and sets the title from the preference key
		// "CATEGORY_TITLE".
		if (mCurrentFragment == null || !(mCurrentFragment instanceof CategoryFragment)) {
			if (!mTabFragment.isVisible()) {
				showFooterFragment();
			}

			String title = PreferenceUtils.getInstance(this).getStringValue("CATEGORY_TITLE");
			mHeaderFragment.setHeaderTitle(title);
			mHeaderFragment.showHeaderTitleOptions(false);
			mTabFragment.selectButton(1);

			// Removes whatever is tagged with LessonListFragment's class name; showCelebrity uses
			// that same tag, so a celebrity list is removed here too.
			Fragment existing = getFragmentManager().findFragmentByTag(LessonListFragment.class.getName());
			if (existing != null) {
				getFragmentManager().beginTransaction().remove(existing).commit();
			}

			CategoryFragment fragment = new CategoryFragment();
			String tag = CategoryFragment.class.getName();

			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.replace(R.id.content_main_fragment_container, fragment, tag);
			// commitAllowingStateLoss lets this run from the login broadcast even after the
			// activity state has been saved.
			ft.commitAllowingStateLoss();

			mCurrentFragment = fragment;
		}
	}

	private void showLesson(LessonListFragment.Type type, String keyword) {
		String sp = "";

		// MORE_LESSONS and MY_LESSONS show the title drop-down options and TOBETEACHER hides them;
		// any other type leaves the options as they were.
		if (type == LessonListFragment.Type.MORE_LESSONS) {
			sp = "HEADER_MENU_MORE_LESSONS";
			mHeaderFragment.showHeaderTitleOptions(true);
		} else if (type == LessonListFragment.Type.MY_LESSONS) {
			sp = "HEADER_MENU_MY_LESSONS";
			mHeaderFragment.showHeaderTitleOptions(true);
		} else if (type == LessonListFragment.Type.TOBETEACHER){
			sp = "HEADER_MENU_NORMAL_LESSONS";
			mHeaderFragment.showHeaderTitleOptions(false);
		}

		String title = PreferenceUtils.getInstance(this).getStringValue(sp);
		mHeaderFragment.setHeaderTitle(title);
		mTabFragment.selectButton(2);

		// An existing lesson list is reused: only its type is changed and its keyword reset, so
		// the keyword argument takes effect only when a new fragment is created.
		if (mCurrentFragment != null && mCurrentFragment instanceof LessonListFragment) {
			LessonListFragment fragment = (LessonListFragment)mCurrentFragment;
			fragment.setListType(type);
			fragment.setMopubLayout();
			fragment.resetKeyword();
		} else {
			Bundle bundle = new Bundle();
			bundle.putSerializable(INTENT_KEY_TYPE, type);

			LessonListFragment fragment = new LessonListFragment();
			fragment.setArguments(bundle);
			// A null or empty keyword leaves the new fragment's keyword unset.
			if (!BZUtils.isNullOrEmptyString(keyword)) {
				fragment.setKeyword(keyword);
			}

			String tag = LessonListFragment.class.getName();
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.replace(R.id.content_main_fragment_container, fragment, tag);
			ft.commit();

			mCurrentFragment = fragment;					
		}

	}
	/**
	 * Every type gets the "HEADER_MENU_PACKAGE" title with options hidden. The int is stored under
	 * "intentIntValue" only for a new fragment; reusing a current lesson list drops it.
	 */
	private void showLesson(LessonListFragment.Type type,int param) {
		String sp = "";

		sp = "HEADER_MENU_PACKAGE";
		mHeaderFragment.showHeaderTitleOptions(false);

		String title = PreferenceUtils.getInstance(this).getStringValue(sp);
		mHeaderFragment.setHeaderTitle(title);
		mTabFragment.selectButton(2);

		if (mCurrentFragment != null && mCurrentFragment instanceof LessonListFragment) {
			LessonListFragment fragment = (LessonListFragment)mCurrentFragment;
			fragment.setListType(type);
			fragment.setMopubLayout();
			fragment.resetKeyword();
		} else {
			Bundle bundle = new Bundle();
			bundle.putSerializable(INTENT_KEY_TYPE, type);
			bundle.putInt("intentIntValue", param);

			LessonListFragment fragment = new LessonListFragment();
			fragment.setArguments(bundle);
			fragment.setKeyword("");

			String tag = LessonListFragment.class.getName();
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.replace(R.id.content_main_fragment_container, fragment, tag);
			ft.commit();

			mCurrentFragment = fragment;					
		}

	}

	private void showCelebrity(String name) {
		// Does nothing when a celebrity list is already current, even if the name differs. An
		// empty name creates the list without a keyword.
		if (mCurrentFragment == null || !(mCurrentFragment instanceof CelebrityListFragment)) {

			String title = PreferenceUtils.getInstance(this).getStringValue("CELEBRITY_TITLE");
			mHeaderFragment.setHeaderTitle(title);
			mHeaderFragment.showHeaderTitleOptions(false);
			mTabFragment.selectButton(3);

			CelebrityListFragment fragment = new CelebrityListFragment();
			if(!"".equals(name))
				fragment.setKeyword(name);
			// Tagged with LessonListFragment's class name, which lets showCategory find and remove
			// this fragment.
			String tag = LessonListFragment.class.getName();
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.replace(R.id.content_main_fragment_container, fragment, tag);
			ft.commit();

			mCurrentFragment = fragment;
		}

	}

	private void showShop() {
		if (mCurrentFragment == null || !(mCurrentFragment instanceof ShopFragment)) {
			String title = PreferenceUtils.getInstance(this).getStringValue("SHOP_TITLE");
			mHeaderFragment.setHeaderTitle(title);
			mHeaderFragment.showHeaderTitleOptions(false);
			mTabFragment.selectButton(4);

			Bundle bundle = new Bundle();
			// The shop is told to run embedded inside this activity's content container.
			bundle.putSerializable("IntentMode", ShopFragment.Mode.EMBEDED);

			ShopFragment fragment = new ShopFragment();
			fragment.setArguments(bundle);

			String tag = ShopFragment.class.getName();

			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.replace(R.id.content_main_fragment_container, fragment, tag);
			ft.commit();

			mCurrentFragment = fragment;
		}
	}

	private void showNotification() {
		if (mCurrentFragment == null || !(mCurrentFragment instanceof NotificationFragment)) {
			String title = PreferenceUtils.getInstance(this).getStringValue("NOTIFICATION_TITLE");
			mHeaderFragment.setHeaderTitle(title);
			mHeaderFragment.showHeaderTitleOptions(false);
			// Notifications and settings have no tab in onTabButtonClicked, and they pass -1
			// instead of a tab number from 1 to 4.
			mTabFragment.selectButton(-1);

			NotificationFragment fragment = new NotificationFragment();

			String tag = NotificationFragment.class.getName();

			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.replace(R.id.content_main_fragment_container, fragment, tag);
			ft.commit();

			mCurrentFragment = fragment;
		}
	}

	private void showSettings() {
		if (mCurrentFragment == null || !(mCurrentFragment instanceof SettingFragment)) {
			String title = PreferenceUtils.getInstance(this).getStringValue("SETTINGS_TITLE");
			mHeaderFragment.setHeaderTitle(title);
			mHeaderFragment.showHeaderTitleOptions(false);
			mTabFragment.selectButton(-1);

			SettingFragment fragment = new SettingFragment();
			String tag = SettingFragment.class.getName();

			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.replace(R.id.content_main_fragment_container, fragment, tag);
			ft.commit();

			mCurrentFragment = fragment;
		}
	}

	private void showTutorial() {
		AppManager.getInstance(this).showTutorial(this);
	}

	private void showBadgeAwards(List<UserBadge> value) {
	}

	private void enableChatList() {
		// Switching to LEFT_RIGHT makes the right chat list reachable by swipe for any user; the
		// header chat button appears only when a current user exists, the user id is not 26 and
		// the chat id is non-zero.
		mSlidingMenu.setMode(SlidingMenu.LEFT_RIGHT);

		// Enable chat button
		AppManager appManager = AppManager.getInstance(this);
		if (appManager.getCurrentUser() != null &&  appManager.getCurrentUser().getUserId() != 26 && appManager.getCurrentUser().getQbChatId() != 0) {			
			mHeaderFragment.setRightButton(4);
		}
	}

	private void updateChatMessageBadgeCount() {
		User user = AppManager.getInstance(this).getCurrentUser();

		if (user != null) {
			// The right badge shows the unread chat count for the current user; with no user the
			// badge is left unchanged.
			int count = ChatManager.getInstance(this).getUnreadChatMessageCount(user);
			mHeaderFragment.setRightBadgeCount(count);
		}
	}

	private void updateMenuBadgeCount() {
		// The left badge shows the unread notification count that AppManager keeps.
		int count = AppManager.getInstance(this).getUnreadNotificationMessageCount();
		mHeaderFragment.setLeftBadgeCount(count);
	}

	//***********************************************************************************************
	//***********************************************************************************************
	//*****************************   public methods ************************************************
	public void onUserLoggedOut() {
		// Logging out reaches the login screen through this activity's own REQUEST_USER_LOGIN
		// broadcast, which MessageReceiver turns into showLogin(true, false).
		DialogUtils.hideProgressDialog();

		Intent intent = new Intent();
		intent.setAction("com.dallario.show.muse.BROADCAST_MSG_REQUEST_USER_LOGIN");
		intent.putExtra("dataObject", true);
		intent.putExtra("dataObjectSecond", false);
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}


	//***********************************************************************************************
	//***********************************************************************************************
	//****************************  Private Class things ********************************************
	private class MessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (action.equalsIgnoreCase("com.dallario.show.muse.BROADCAST_MSG_REQUEST_USER_LOGIN")) {
				boolean allowGuestLogin = intent.getBooleanExtra("dataObject", false);
				boolean allowBackPress = intent.getBooleanExtra("dataObjectSecond", false);
				showLogin(allowGuestLogin, allowBackPress);
			} else if (action.equalsIgnoreCase("com.dallario.show.muse.BROADCAST_MSG_USER_DATA_DID_SYNC")) {
				boolean success = intent.getBooleanExtra("success", false);

				// Only a successful sync starts the chat login.
				if (success) {

					AppManager.getInstance(ContentActivity.this).loginQbChat();

					enableFriendListIfAvailable();
				}
			} else if (action.equalsIgnoreCase("com.dallario.show.muse.BROADCAST_MSG_BADGE_DID_AWARD")) {
				List<UserBadge> value = intent.getParcelableArrayListExtra("dataObject");
				showBadgeAwards(value);
			} else if (action.equalsIgnoreCase("com.dallario.show.muse.BROADCAST_MSG_CHAT_USER_DID_LOGIN")) {
				// After chat login the unread count is refreshed before the chat list and header
				// chat button are enabled.
				updateChatMessageBadgeCount();
				enableChatList();
			} else if (action.equalsIgnoreCase("com.dallario.show.muse.BROADCAST_MSG_CHAT_MESSAGE_DID_RECEIVE")) {
				updateChatMessageBadgeCount();
			} else if (action.equalsIgnoreCase("com.dallario.show.muse.BROADCAST_MSG_GROUP_CHAT_MESSAGE_DID_RECEIVE")) {
				updateChatMessageBadgeCount();
			} else if (action.equalsIgnoreCase("com.dallario.show.muse.BROADCAST_MSG_USER_FRIEND_REQUEST_DID_UPDATE")) {
				updateMenuBadgeCount();
				Log.v(DEBUG_TAG, "updateMenuBadgeCount()");
			} else if (action.equalsIgnoreCase("com.dallario.show.muse.BROADCAST_MSG_USER_FRIEND_REQUEST_STATUS_DID_UPDATE")) {
				updateMenuBadgeCount();
				Log.v(DEBUG_TAG, "updateMenuBadgeCount()");
			} else if (action.equalsIgnoreCase("com.dallario.show.muse.BROADCAST_MSG_CHATROOM_REQUEST_DID_UPDATE")) {
				updateMenuBadgeCount();
				Log.v(DEBUG_TAG, "updateMenuBadgeCount()");
			} else if (action.equalsIgnoreCase("com.dallario.show.muse.BROADCAST_MSG_CHATROOM_REQUEST_STATUS_DID_UPDATE")) {
				updateMenuBadgeCount();
				Log.v(DEBUG_TAG, "updateMenuBadgeCount()");
			} else if (action.equalsIgnoreCase("com.dallario.show.muse.BROADCAST_MSG_FRIEND_REQUEST_ALL_READ")) {
				updateMenuBadgeCount();
				Log.v(DEBUG_TAG, "updateMenuBadgeCount()");
			} else if (action.equalsIgnoreCase("com.dallario.show.muse.BROADCAST_MSG_CHATROOM_REQUEST_ALL_READ")) {
				updateMenuBadgeCount();
				Log.v(DEBUG_TAG, "updateMenuBadgeCount()");
			} else if (action.equalsIgnoreCase("com.dallario.show.muse.BROADCAST_MSG_BADGE_DID_CLICK")) {
				BadgeProgress badge = intent.getParcelableExtra("dataObject");
			} else if (action.equalsIgnoreCase("com.dallario.show.muse.BROADCAST_MSG_LESSON_FRAGMENT_DID_STOP")) {
				// A lesson list stopping dismisses any open drop-down menu along with it.
				hideHeaderMenuFragment();
			} else if (action.equalsIgnoreCase("com.dallario.show.muse.BROADCAST_MSG_HIDE_FOOTER")) {
				hideFooterFragment();
			} else if (action.equalsIgnoreCase("com.dallario.show.muse.BROADCAST_MSG_SHOW_FOOTER")) {
				showFooterFragment();
			} else if (action.equalsIgnoreCase("com.dallario.show.muse.BROADCAST_MSG_USER_DID_LOGOUT")) {
				// The chat button is cleared first, then the login screen opens through
				// onUserLoggedOut.
				mHeaderFragment.setRightButton(0);
				onUserLoggedOut();				
			} else if (action.equalsIgnoreCase("com.dallario.show.muse.BROADCAST_MSG_USER_DID_LOGIN")) {
				boolean success = intent.getBooleanExtra("success", false);

				if (success) {
					AppManager appManager = AppManager.getInstance(ContentActivity.this);
					
					// Uses the same user check as enableChatList. When it fails, only the field is
					// cleared; the chat list fragment stays in the right menu frame.
					if (appManager.getCurrentUser() != null &&  appManager.getCurrentUser().getUserId() != 26 && appManager.getCurrentUser().getQbChatId() != 0) {			
						mHeaderFragment.setRightButton(4);
					} else {
						mChatListFragment = null;
					}
					// Returns to the category screen after login; it is a no-op if category is
					// already current.
					showCategory();
				}
			} else if (action.equalsIgnoreCase("com.dallario.show.muse.BROADCAST_MSG_NEED_RELOGIN")) {
				// The dialog has only a confirm button, and confirming logs the user out through
				// UserManager.
				DialogUtils.showConfirmDialog(ContentActivity.this, getString(R.string.LOGIN_DUPLICATE_TITLE), getString(R.string.LOGIN_DUPLICATE_MAIN), getString(R.string.COMMON_CONFIRM), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						UserManager.getInstance(getApplicationContext()).userLogout();
					}
				});
			} else if (action.equalsIgnoreCase("com.dallario.show.muse.BROADCAST_MSG_PACKAGE_DATA_RECEIVED")) {
				intent.getBooleanExtra("success", false);

				com.dallario.show.muse.lesson.Package cPackage = intent.getParcelableExtra("dataObject");
				// The package title replaces the header only while a lesson list is current, and a failed
				// load brings no package.
				if(cPackage != null && mCurrentFragment instanceof LessonListFragment) {
					// The package title is passed through AppManager's localization before it
					// becomes the header title.
					mHeaderFragment.setHeaderTitle(AppManager.getInstance(ContentActivity.this).getLocalizedString(cPackage.getTitle()));
				}
			} 
		}
	}
}
