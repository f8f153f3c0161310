/*
 * Builds its layout in code: a header container on top and a content container filling the rest,
 * each given a fragment in a single transaction. The header is set up in onPostCreate and reports
 * its taps through onHeaderButtonClick. There, back leads to the slide-out exit and save is passed
 * to the details fragment.
 */
package com.dallario.show.muse.user;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.dallario.show.muse.R;
import com.dallario.show.muse.header.HeaderFragment;
import com.dallario.show.muse.main.PreferenceUtils;

/**
 * Hosts ProfileDetailsFragment under a header with a back button and a save button; save sends the
 * edited profile through the fragment.
 */
public class ProfileDetailsActivity extends Activity implements HeaderFragment.OnButtonClickListener {

	private static final String DEBUG_TAG = ProfileDetailsActivity.class.getSimpleName();

	private HeaderFragment mHeaderFragment;
	private ProfileDetailsFragment mDetailsFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.v(DEBUG_TAG, "onCreate");

		LinearLayout rootLayout = new LinearLayout(this);
		rootLayout.setOrientation(LinearLayout.VERTICAL);

		FrameLayout headerContainer = new FrameLayout(this);
		// Fragment transactions place fragments by container id, so each container needs its own
		// generated id.
		headerContainer.setId(View.generateViewId());
		rootLayout.addView(headerContainer, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		FrameLayout contentContainer = new FrameLayout(this);
		contentContainer.setId(View.generateViewId());
		// Height 0 with weight 1 gives the content all of the height left under the header.
		rootLayout.addView(contentContainer, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

		setContentView(rootLayout);

		mHeaderFragment = new HeaderFragment();
		mDetailsFragment = new ProfileDetailsFragment();
		getFragmentManager().beginTransaction()
				.replace(headerContainer.getId(), mHeaderFragment)
				.replace(contentContainer.getId(), mDetailsFragment)
				.commit();
		// Runs the transaction now rather than later on the main loop, so both fragments are
		// attached before onPostCreate sets up the header.
		getFragmentManager().executePendingTransactions();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// The header's buttons exist only once its view is created, after onCreate.
		mHeaderFragment.setHeaderTitle(PreferenceUtils.getInstance(this).getStringValue("PROFILE_TITLE_MY_PROFILE"));
		mHeaderFragment.showHeaderTitleOptions(false);
		mHeaderFragment.setLeftButton(HeaderFragment.TAG_BACK);
		mHeaderFragment.setRightButton(HeaderFragment.TAG_SAVE);
		mHeaderFragment.setRight2ndButton(HeaderFragment.TAG_UNDEFINED);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Called after super, which finishes the activity, so the exit uses the slide-to-the-right
		// animation.
		overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
	}

	@Override
	public void onHeaderButtonClick(int tag) {
		switch (tag) {
		case HeaderFragment.TAG_BACK:
			// Goes through onBackPressed, so the header button gets the same animation as the
			// system back key.
			onBackPressed();
			break;
		case HeaderFragment.TAG_SAVE:
			// Saving is handed to the details fragment; this activity keeps no profile state of
			// its own.
			mDetailsFragment.validateAndUpdateUserProfile();
			break;
		default:
			break;
		}
	}
}
