/*
 * Shows a four-button tab bar and reports the tapped tab to the hosting activity, which must
 * implement TabFragmentListener. onAttach binds the listener, and onCreateView inflates the layout
 * and wires every button to onClick, which maps the view id to a TAG_ value and forwards it.
 * Highlighting is separate: the host calls selectButton, which clears all four buttons before
 * marking at most one, so a tap does not change the selection by itself.
 */
package com.dallario.show.muse.tabbar;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.dallario.show.muse.R;

public class TabFragment extends Fragment  implements View.OnClickListener{
	public static final String DEBUG_TAG = TabFragment.class.getSimpleName();
	/**
	 * Any value outside 1 to 4, including this one, reaches the default case of selectButton,
	 * which leaves all buttons cleared.
	 */
	public static final int TAG_DESELECT_ALL = -1;
	/**
	 * Sent by onClick when the clicked view id matches none of the four buttons.
	 */
	public static final int TAG_UNKNOWN = 0;
	public static final int TAG_CATEGORY = 1;
	public static final int TAG_LESSONS = 2;
	public static final int TAG_CELEBS = 3;
	public static final int TAG_SHOP = 4;
	
	private ImageButton mCategoryButton;
	private ImageButton mLessonsButton;
	private ImageButton mCelebsButton;
	private ImageButton mShopButton;
	
	public TabFragmentListener mListener;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Attachment fails at once if the host cannot receive tab clicks, instead of failing later
		// in onClick when mListener is used.
		if (!(activity instanceof TabFragmentListener)) {
			throw new ClassCastException(activity.toString() + " must implemenet TabFragmentListener");
		} else {
			mListener = (TabFragmentListener) activity;
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Passing false leaves attaching to the framework, which adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.fragment_tabbar, container, false);
		
		mCategoryButton = (ImageButton) view.findViewById(R.id.tabbar_category_button);
		mLessonsButton = (ImageButton) view.findViewById(R.id.tabbar_lessons_button);
		mCelebsButton = (ImageButton) view.findViewById(R.id.tabbar_celebs_button);
		mShopButton = (ImageButton) view.findViewById(R.id.tabbar_shop_button);
		
		mCategoryButton.setOnClickListener(this);
		mLessonsButton.setOnClickListener(this);
		mCelebsButton.setOnClickListener(this);
		mShopButton.setOnClickListener(this);
		
		return view;
	}
	
	private void disselectAllButtons() {
		mCategoryButton.setSelected(false);
		mLessonsButton.setSelected(false);
		mCelebsButton.setSelected(false);
		mShopButton.setSelected(false);
	}

	/**
	 * Needs onCreateView to have run first, since it touches all four button fields.
	 */
	public void selectButton(int tag) {
		disselectAllButtons();
		switch (tag) {
		case TAG_CATEGORY:
			mCategoryButton.setSelected(true);
			break;
			
		case TAG_LESSONS:
			mLessonsButton.setSelected(true);
			break;
			
		case TAG_CELEBS:
			mCelebsButton.setSelected(true);
			break;
			
		case TAG_SHOP:
			mShopButton.setSelected(true);
			break;
			
		default:
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		int clickedTabTag = TAG_UNKNOWN;
		switch (v.getId()) {
		case R.id.tabbar_category_button:
			clickedTabTag = TAG_CATEGORY;
			break;
			
		case R.id.tabbar_lessons_button:
			clickedTabTag = TAG_LESSONS;
			break;
			
		case R.id.tabbar_celebs_button:
			clickedTabTag = TAG_CELEBS;
			break;
			
		case R.id.tabbar_shop_button:
			clickedTabTag = TAG_SHOP;
			break;
			
		default:
			break;
		}
		
		mListener.onTabButtonClicked(clickedTabTag);
	}

	public interface TabFragmentListener {
        public void onTabButtonClicked(int clickedTabTag);
    }
}
