/*
 * Shows a celebrity's page. It reads the celebrity id from the starting intent and looks the
 * celebrity up through DataManager to title the header. It then puts a LessonListFragment into the
 * container, with the type CELEBRITY and the same id in its arguments. The header's button comes
 * back through onHeaderButtonClick into onBackPressed, which sets a slide-out animation and
 * finishes the activity. Each onStart tells AppManager the app became active.
 */
package com.dallario.show.muse.celebrity;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.dallario.show.muse.R;
import com.dallario.show.muse.database.DataManager;
import com.dallario.show.muse.header.HeaderFragment;
import com.dallario.show.muse.lesson.LessonListFragment;
import com.dallario.show.muse.main.AppManager;
import com.dallario.show.muse.user.LoginActivity;
import com.dallario.show.muse.user.User;

public class CelebrityDetailsActivity extends Activity
        implements HeaderFragment.OnButtonClickListener {

    private final static String DEBUG_TAG =
            CelebrityDetailsActivity.class.getSimpleName();

    public enum Tag {
        BACK
    }

    /**
     * Callers put the celebrity id under this key; the same key carries the id on to
     * LessonListFragment in its arguments.
     */
    public final static String INTENT_KEY_CELEBRITY_ID = "intentCelebrityId";

    private HeaderFragment mHeaderFragment;
    private LessonListFragment mContentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v(DEBUG_TAG, "onCreate");

        setContentView(R.layout.activity_celebrity_details);

        // Retrieve intent
        Intent intent = getIntent();
        // A missing extra yields id 0, and that value is also what gets passed on to the lesson
        // list.
        int celebrityId = intent.getIntExtra(INTENT_KEY_CELEBRITY_ID, 0);
        Celebrity celebrity =
                DataManager.getInstance(this).getCelebrityById(celebrityId);

        // Header Fragment
        mHeaderFragment = (HeaderFragment) getFragmentManager()
                .findFragmentById(R.id.celebrity_details_header);
        mHeaderFragment.setLeftButton(1);
        // The header title is the celebrity's name passed through AppManager's localized string
        // lookup.
        mHeaderFragment.setHeaderTitle(
                AppManager.getInstance(this)
                        .getLocalizedString(celebrity.getCelebrityName()));

        // Content Fragment
        Bundle args = new Bundle();
        // The literal "intentType" key and the CELEBRITY type tell the fragment which kind of
        // lesson list to build, so the key must match what LessonListFragment reads.
        args.putSerializable("intentType",
                LessonListFragment.Type.CELEBRITY);
        args.putInt(INTENT_KEY_CELEBRITY_ID, celebrityId);
        LessonListFragment listFragment = new LessonListFragment();
        listFragment.setArguments(args);

        // Create new fragment, and transaction
        String className = LessonListFragment.class.getName();
        FragmentTransaction fragmentTransaction =
                getFragmentManager().beginTransaction();
        // The class name serves both as the fragment tag and as the back-stack entry name.
        fragmentTransaction.replace(R.id.celebrity_details_container,
                listFragment, className);
        fragmentTransaction.addToBackStack(className);
        fragmentTransaction.commit();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(DEBUG_TAG, "onStart");

        // Runs on every start, including each return to this screen, not only the first launch.
        AppManager.getInstance(this).handleAppDidBecomeActive(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(DEBUG_TAG, "onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(DEBUG_TAG, "onPause");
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
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called right after super so the slide-from-left and slide-to-right animation applies to
        // this screen's exit. finish() then runs whether or not super popped the fragment back
        // stack, so one press closes the activity.
        overridePendingTransition(R.anim.slide_in_from_left,
                R.anim.slide_out_to_right);
        finish();
    }

    // Implement HeaderFragment.OnButtonClickListener
    @Override
    public void onHeaderButtonClick(int tag) {
        switch (tag) {
        // A tag of 1 from the header is treated as the back button.
        case 1:
            onBackPressed();
            break;
        }
    }

    private void removeCurrentFragment() {
        if (mContentFragment != null) {
            FragmentTransaction fragmentTransaction =
                    getFragmentManager().beginTransaction();
            fragmentTransaction.remove(mContentFragment);
            fragmentTransaction.commit();
        }
    }

    private void showLoginIfNoCurrentUser() {
        User currentUser = AppManager.getInstance(this).getCurrentUser();
        if (currentUser == null) {
            // Show login activity if no current user
            showLogin(true);
        }
    }

    /**
     * The boolean travels to LoginActivity under the "intentAllowGuestLogin" extra;
     * showLoginIfNoCurrentUser passes true.
     */
    private void showLogin(boolean allowGuestLogin) {
        Intent loginIntent = new Intent(this, LoginActivity.class);
        loginIntent.putExtra("intentAllowGuestLogin",
                allowGuestLogin);
        startActivity(loginIntent);
    }

}
