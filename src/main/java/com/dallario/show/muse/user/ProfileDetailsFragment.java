/*
 * Shows the current user's profile as an editable preference screen and sends edits back through
 * the app manager. onCreate inflates the preference XML, looks up each preference by its
 * string-resource key, fills it from the current user and registers a local broadcast receiver.
 * While the fragment is resumed, preference changes refresh summaries.
 * validateAndUpdateUserProfile reads every field into a new User, requests the update, shows a
 * progress dialog and marks three static flags as pending. Three broadcasts each settle one flag;
 * the dialog closes with a success toast once all three are settled, or with a failure toast when
 * an update or save reports failure.
 */
package com.dallario.show.muse.user;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.dallario.show.muse.MyApplication;
import com.dallario.show.muse.R;
import com.dallario.show.muse.analytics.AnalyticsManager;
import com.dallario.show.muse.main.AppManager;
import com.dallario.show.muse.utils.DatePickerPreference;
import com.dallario.show.muse.utils.DialogUtils;
import com.google.android.gms.analytics.Tracker;
import com.tendcloud.tenddata.TCAgent;

import java.util.List;
import java.util.Locale;

public class ProfileDetailsFragment extends PreferenceFragment implements
		SharedPreferences.OnSharedPreferenceChangeListener
{
	/**
	 * Passed to both analytics services in onResume and to the page-end call in onPause.
	 */
	private static final String SCREEN_NAME = "ProfileSettingScreen";
	private static final String DEBUG_TAG = ProfileDetailsFragment.class.getSimpleName();

	/**
	 * Static, so shared by every instance of this fragment; true, false, true is the settled state
	 * that isUploadFinished waits for, and validateAndUpdateUserProfile sets all three to pending.
	 */
	public static boolean userDetailUpdatingFinished = true;
	public static boolean userDetailNotSent         = false;
	public static boolean userDetailSavedInFile     = true;

	/**
	 * Taken from the application in onCreate and used for the screen report in onResume.
	 */
	private Tracker mTracker;

	private Resources res;

	private PreferenceCategory mBasicProfilePrefCat;
	private PreferenceCategory mDetailsPrefCat;
	private EditTextPreference mUsernamePref;
	private EditTextPreference mFirstNamePref;
	private EditTextPreference mLastNamePref;
	private ListPreference    mGenderPref;
	private DatePickerPreference mDateOfBirthPref;
	private ListPreference    mCountryPref;
	private ListPreference    mMaritalPref;
	private ListPreference    mEducationPref;

	/**
	 * Read once in onCreate; the setup methods dereference its details object, so both the user
	 * and its details must be non-null when this fragment is created.
	 */
	private User mCurrentUser;

	private MessageReceiver   mMessageReceiver;
	private IntentFilter      mMessageFilter;

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		Log.v(DEBUG_TAG, "onAttach");
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Log.v(DEBUG_TAG, "onCreate");

		// Kept for the setup methods that read the default value arrays.
		res = getResources();

		// Obtain the shared Tracker instance.
		MyApplication application = (MyApplication) getActivity().getApplication();
		mTracker = application.getDefaultTracker();
		
		// Must run before the findPreference calls below, which return null for keys that are not
		// in the inflated screen.
		addPreferencesFromResource(R.xml.edit_profile);

		mBasicProfilePrefCat = (PreferenceCategory) findPreference(getString(R.string.PROFILE_DETAILS_KEY_SECTION_BASIC_PROFILE));
		mDetailsPrefCat = (PreferenceCategory) findPreference(getString(R.string.PROFILE_DETAILS_KEY_SECTION_DETAILS));
		mUsernamePref = (EditTextPreference) findPreference(getString(R.string.PROFILE_DETAILS_KEY_USERNAME));
		mFirstNamePref = (EditTextPreference) findPreference(getString(R.string.PROFILE_DETAILS_KEY_FIRST_NAME));
		mLastNamePref = (EditTextPreference) findPreference(getString(R.string.PROFILE_DETAILS_KEY_LAST_NAME));
		mGenderPref = (ListPreference) findPreference(getString(R.string.PROFILE_DETAILS_KEY_GENDER));
		mDateOfBirthPref = (DatePickerPreference) findPreference(getString(R.string.PROFILE_DETAILS_KEY_DATE_OF_BIRTH));
		mCountryPref = (ListPreference) findPreference(getString(R.string.PROFILE_DETAILS_KEY_COUNTRY));
		mMaritalPref = (ListPreference) findPreference(getString(R.string.PROFILE_DETAILS_KEY_MARITAL_STATUS));
		mEducationPref = (ListPreference) findPreference(getString(R.string.PROFILE_DETAILS_KEY_EDUCATION));

		// The setup calls come after the lookups above because each one writes into a preference
		// field that must already be assigned.
		mCurrentUser = AppManager.getInstance(getActivity()).getCurrentUser();
		setupUsernamePref();
		setupFirstNamePref();
		setupLastNamePref();
		setupGenderPref();
		setupDateOfBirthPref();
		setupCountryPref();
		setupMaritalPref();
		setupEducationPref();

		// Registered here and unregistered in onDestroy, so the broadcasts are handled for the
		// whole created lifetime, not only while resumed.
		mMessageReceiver = new MessageReceiver();
		mMessageFilter = new IntentFilter();
		mMessageFilter.addAction("com.dallario.show.muse.BROADCAST_MSG_USER_DETAILS_DID_UPDATE");
		mMessageFilter.addAction("com.dallario.show.muse.BROADCAST_MSG_USER_DATA_DID_SYNC");
		mMessageFilter.addAction("com.dallario.show.muse.BROADCAST_MSG_USER_CUR_USER_SAVED");
		// Register to receive messages.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver,
				mMessageFilter);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		View myFragmentView = super.onCreateView(inflater, container, savedInstanceState);
		Log.v(DEBUG_TAG, "onCreateView");
		
		return myFragmentView;
	}

	@Override
	public void onStart()
	{
		super.onStart();
		Log.v(DEBUG_TAG, "onStart");
	}

	@Override
	public void onResume()
	{
		super.onResume();
		Log.v(DEBUG_TAG, "onResume");
		// Paired with onPageEnd in onPause, so each resume is matched by an end.
		TCAgent.onPageStart(getActivity(), SCREEN_NAME);
		// Set Google Analytics screen name.
        AnalyticsManager.getInstance();
		
        AnalyticsManager.sendScreensToAnalytics(mTracker, SCREEN_NAME);
        Log.v(DEBUG_TAG, SCREEN_NAME);
        
		// Registered only between onResume and onPause; values stored while paused do not refresh
		// summaries.
		getPreferenceManager().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		Log.d(DEBUG_TAG, "onPause");
		TCAgent.onPageEnd(getActivity(), SCREEN_NAME);
		getPreferenceManager().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onStop()
	{
		super.onStop();
		Log.d(DEBUG_TAG, "onStop");
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		Log.d(DEBUG_TAG, "onDestroyView");
	}

	@Override
	public void onDestroy()
	{
		// Unregister the receiver.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
		super.onDestroy();
		Log.d(DEBUG_TAG, "onDestroy");
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		Log.d(DEBUG_TAG, "onDetach");
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
	{
		// A key that is not on this screen gives null, which fails both instanceof checks and is
		// ignored; preferences of other types keep their summary.
		Preference pref = findPreference(key);

		if (pref instanceof ListPreference)
		{
			ListPreference listPref = (ListPreference) pref;
			// getEntry gives the display label for the stored value, or null when the value
			// matches no entry value, which clears the summary.
			pref.setSummary(listPref.getEntry());
		}
		else if (pref instanceof EditTextPreference)
		{
			EditTextPreference editTextPref = (EditTextPreference) pref;
			pref.setSummary(editTextPref.getText());
		}
	}

	public void validateAndUpdateUserProfile()
	{
		// All three steps are marked pending here; each broadcast handled by MessageReceiver
		// settles one of them.
		userDetailUpdatingFinished = false;
		userDetailNotSent = true;
		userDetailSavedInFile = false;
		
		String username = mUsernamePref.getText();
		String firstName = mFirstNamePref.getText();
		String lastName = mLastNamePref.getText();
		// A stored value that matches none of the list's entry values is sent as an empty string
		// instead of the value itself; the same rule applies to country, marital status and
		// education below.
		String gender = mGenderPref.getEntry() == null ? "" : mGenderPref.getValue();
		// The same date string that setupDateOfBirthPref shows as the summary.
		String dob = mDateOfBirthPref.getDateString();
		String country = mCountryPref.getEntry() == null ? "" : mCountryPref.getValue();
		String marital = mMaritalPref.getEntry() == null ? "" : mMaritalPref.getValue();
		String education = mEducationPref.getEntry() == null ? "" : mEducationPref.getValue();

		// Create a user details object.
		UserDetails userDetails = new UserDetails();
		userDetails.setFirstName(firstName);
		userDetails.setLastName(lastName);
		userDetails.setGender(gender);
		userDetails.setDateOfBirth(dob);
		userDetails.setCountry(country);
		userDetails.setMaritalStatus(marital);
		userDetails.setEducation(education);

		// Create a user object.
		User user = new User();
		user.setUsername(username);
		user.setDetails(userDetails);

		// Request to update user details.
		AppManager.getInstance(getActivity()).updateUserDetails(user);
		
		// Display a progress dialog to the user.
		DialogUtils.showProgressDialog(getActivity(),
				getString(R.string.PROFILE_DETAILS_UPDATE_PROGRESS_TTL),
				getString(R.string.PROFILE_DETAILS_UPDATE_PROGRESS), new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface dialog)
					{
					}
				});
	}

	/**
	 * Walks a category recursively and sets the summary of each edit-text child to its text and of
	 * each list child to its entry label; switch children get no summary.
	 */
	private void initSettingValues(Preference pref)
	{
		if (pref instanceof PreferenceCategory)
		{
			PreferenceCategory pCat = (PreferenceCategory) pref;
			for (int i = 0; i < pCat.getPreferenceCount(); i++)
			{
				Preference p = pCat.getPreference(i);
				initSettingValues(p);
			}
		}
		else if (pref instanceof EditTextPreference)
		{
			EditTextPreference editTextPref = (EditTextPreference) pref;
			pref.setSummary(editTextPref.getText());
		}
		else if (pref instanceof SwitchPreference)
		{
			SwitchPreference switchPref = (SwitchPreference) pref;
		}
		else if (pref instanceof ListPreference)
		{
			ListPreference listPref = (ListPreference) pref;
			pref.setSummary(listPref.getEntry());
		}
	}
	
	private void setupUsernamePref()
	{
		String username = mCurrentUser.getUsername();
		mUsernamePref.setText(username);
		mUsernamePref.setSummary(mUsernamePref.getText());
	}
	
	private void setupFirstNamePref()
	{
		String firstName = mCurrentUser.getDetails().getFirstName();
		mFirstNamePref.setText(firstName);
		mFirstNamePref.setSummary(mFirstNamePref.getText());
	}
	
	private void setupLastNamePref()
	{
		String lastName = mCurrentUser.getDetails().getLastName();
		mLastNamePref.setText(lastName);
		mLastNamePref.setSummary(mLastNamePref.getText());
	}
	
	private void setupGenderPref()
	{
		String gender = mCurrentUser.getDetails().getGender();
		if (gender == null)
		{
			// With no stored gender, the first item of the gender values array is preset as the
			// selection.
			String[] gArray = res.getStringArray(R.array.gender_values);
			mGenderPref.setValue(gArray[0]);
		}
		else
		{
			// Lowercased with a fixed locale so the result does not depend on the device locale;
			// setValue stores it as is, and getEntry below finds a label only if it equals one of
			// the entry values exactly.
			gender = gender.toLowerCase(Locale.ENGLISH);
			mGenderPref.setValue(gender);
		}
		mGenderPref.setSummary(mGenderPref.getEntry());
	}
	
	private void setupDateOfBirthPref()
	{
		String dob = mCurrentUser.getDetails().getDateOfBirth();
		Log.v(DEBUG_TAG, "birthday" + dob);
		mDateOfBirthPref.setDate(dob);
		mDateOfBirthPref.setSummary(mDateOfBirthPref.getDateString());
	}
	
	private void setupCountryPref()
	{
		List<String> countries = AppManager.getInstance(getActivity()).getCountries();
		// The same list serves as both entries and values, so the stored country is the displayed
		// name; a user country that is not in the list leaves getEntry null and the summary empty.
		CharSequence[] cs = new CharSequence[countries.size()];
		cs = countries.toArray(cs);
		
		mCountryPref.setEntries(cs);
		mCountryPref.setEntryValues(cs);
		mCountryPref.setValue(mCurrentUser.getDetails().getCountry());
		mCountryPref.setSummary(mCountryPref.getEntry());
	}
	
	private void setupMaritalPref()
	{
		String marital = mCurrentUser.getDetails().getMaritalStatus();
		// Same fallback and lowercasing as setupGenderPref, using the marital status values array.
		if (marital == null)
		{
			String[] mArray = res.getStringArray(R.array.marital_status_values);
			mMaritalPref.setValue(mArray[0]);
		}
		else
		{
			marital = marital.toLowerCase(Locale.ENGLISH);
			mMaritalPref.setValue(marital);
		}
		mMaritalPref.setSummary(mMaritalPref.getEntry());
	}
	
	private void setupEducationPref()
	{
		String education = mCurrentUser.getDetails().getEducation();
		// Same fallback and lowercasing as setupGenderPref, using the education values array.
		if (education == null)
		{
			String[] eArray = res.getStringArray(R.array.education_values);
			mEducationPref.setValue(eArray[0]);
		}
		else
		{
			education = education.toLowerCase(Locale.ENGLISH);
			mEducationPref.setValue(education);
		}
		mEducationPref.setSummary(mEducationPref.getEntry());
	}
	
	/**
	 * The callback to be invoked when the broadcast message is received
	 * regarding updating the user profile attempt.
	 * 
	 * @param success Whether the user profile updating attempt was successful.
	 */
	private void onUserDetailsUpdated(boolean success)
	{
		// A failure hides the progress dialog and tells the user. Only success checks whether the
		// other two broadcasts have already arrived.
		if (success)
		{
			userDetailNotSent = false;
			isUploadFinished();
		}
		else
		{
			userDetailNotSent = true;
			showUpdateFailed();
		} 
	}

	private void showUpdateFailed()
	{
		// Only hides the dialog and shows a toast; the static flags keep their current values.
		DialogUtils.hideProgressDialog();
		Toast.makeText(getActivity().getApplicationContext(), getString(R.string.PROFILE_DETAILS_UPDATE_FAIL),
				Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * When the user finishes updating user profile, 
	 * hides the progress dialog and shows a success message.
	 */
	private void isUploadFinished(){
		Log.v(DEBUG_TAG, "userDetailSavedInFile:" + userDetailSavedInFile +" userDetailUpdatingFinished:" + userDetailUpdatingFinished +" userDetailNotSent:" + userDetailNotSent);
		// Trace: after validateAndUpdateUserProfile the flags are saved=false, finished=false and
		// notSent=true. A successful details update clears notSent, the sync broadcast sets
		// finished, and a successful save sets saved, so whichever of the three arrives last
		// passes this check, in any order.
		if(userDetailSavedInFile && userDetailUpdatingFinished && ! userDetailNotSent){
			String msg = getString(R.string.PROFILE_DETAILS_UPDATE_SUCCESS);
			DialogUtils.hideProgressDialog();
			Toast.makeText(getActivity().getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * An inner class, so it can call the fragment's private handlers and set the static flags.
	 */
	private class MessageReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if (action.equalsIgnoreCase("com.dallario.show.muse.BROADCAST_MSG_USER_DETAILS_DID_UPDATE"))
			{
				// A missing success extra defaults to false and counts as failure.
				boolean success = intent.getBooleanExtra("success", false);
				onUserDetailsUpdated(success);
			}
			else if(action.equalsIgnoreCase("com.dallario.show.muse.BROADCAST_MSG_USER_DATA_DID_SYNC")){
				// Carries no success extra; its arrival alone settles this flag.
				userDetailUpdatingFinished = true;
				isUploadFinished();
			}else if(action.equalsIgnoreCase("com.dallario.show.muse.BROADCAST_MSG_USER_CUR_USER_SAVED")){
				boolean success = intent.getBooleanExtra("success", false);
				// Recorded even on failure, so saved stays false and the check below cannot pass;
				// the failure toast is shown first.
				userDetailSavedInFile = success;
				if (!success)
				{
					showUpdateFailed();
				}
				isUploadFinished();
			}
		}
	}
	
	
	

}
