/*
 * Shows a list of advertisements as swipeable image pages that advance on their own every five
 * seconds and report taps to an outside listener. Callers hand in the list through
 * setAdvertisements, which, like onCreateView, runs setupAdvertisements to create the pager
 * adapter once and afterwards replace its data. The timer runs between onResume and onPause and
 * pauses while the user drags. It shares the index mCurrentAdvertisement with page selection and
 * the prev/next buttons, so automatic advancing continues from whichever page is showing.
 */
package com.dallario.show.muse.advertisement;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.dallario.show.muse.R;
import com.viewpagerindicator.IconPagerAdapter;
import com.viewpagerindicator.PageIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AdvertisementFragment extends Fragment implements ViewPager.OnPageChangeListener, View.OnClickListener {

	private static final String DEBUG_TAG = "AdvertisementFragment";

	//========================
	// Configurations
	//========================
	
	// parameter: advertisement
	private List<Advertisement> mAdvertisementList;
		
	// parameter: control
	private static final int SHOW_ADVERTISEMENT_INTERVAL	= 5000;
	
	//========================
	// Components
	//========================
	
	private ViewPager mViewPager;
	private PageIndicator mPageIndicator;
	private AdvertisementPagerAdpater mPagerAdapter;
	
	 /**
	  * Index the timer advances from. The timer, the prev/next buttons and page selection set it.
	  */
	 private int mCurrentAdvertisement 	= 0;
	 /**
	  * Set only by setAdvertisements and used by the timer to wrap the index; it stays 0 until a
	  * list arrives.
	  */
	 private int mNumAds 				= 0;
	 
	//========================
	// Event
	//========================
	 
	private AdvertisementClickListener mOnAdvertisementClickListener;
	
	//========================
	// Variables: Control
	//========================
	
	private Timer mAdvTimer;
	
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		Log.d(DEBUG_TAG, "onAttach");
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
				
		Log.d(DEBUG_TAG, "onCreate");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		Log.d(DEBUG_TAG, "onCreateView");
		
		View view = inflater.inflate(R.layout.fragment_advertisement, container, false);
		
		this.mViewPager = (ViewPager) view.findViewById(R.id.advertisement_view_pager);
		this.mPageIndicator = (PageIndicator) view.findViewById(R.id.advertisement_pager_indicator);
		
		ImageButton prevButton = (ImageButton) view.findViewById(R.id.advertisement_button_prev);
		prevButton.setOnClickListener(this);
		
		ImageButton nextButton = (ImageButton) view.findViewById(R.id.advertisement_button_next);
		nextButton.setOnClickListener(this);
		
		// Runs with whatever list is set so far; a null list gives an empty adapter that a later
		// setAdvertisements fills.
		setupAdvertisements();
		
		return view;
	}
	
	@Override
	public void onStart() {
		super.onStart();

		Log.d(DEBUG_TAG, "onStart");
	}
	
	/**
	 * Automatic advancing runs only while the fragment is resumed; onPause stops it again.
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		Log.d(DEBUG_TAG, "onResume");
		
		//========================
		// Start
		//========================
		
		restartAdvertisementTimer();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		Log.d(DEBUG_TAG, "onPause");
		
		//========================
		// Stop
		//========================
		
		stopAdvertisementTimer();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		
		Log.d(DEBUG_TAG, "onStop");
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		Log.d(DEBUG_TAG, "onDestroyView");
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		Log.d(DEBUG_TAG, "onDestroy");
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		
		Log.d(DEBUG_TAG, "onDetach");
	}
	
	//========================
	// Public functions
	//========================
	
	public void setOnAdvertisementClickListener(AdvertisementClickListener onAdvertisementClickListener) {
		mOnAdvertisementClickListener = onAdvertisementClickListener;
	}
	
	/**
	 * Keeps the caller's list reference and counts it now, so the timer wraps at the size the list
	 * had at this call.
	 */
	public void setAdvertisements(List<Advertisement> advertisements) {
		mAdvertisementList = advertisements;
		mNumAds = advertisements.size();
		
		setupAdvertisements();
	}
	
	public void startTimer() {
		restartAdvertisementTimer();
	}
	
	public void stopTimer() {
		stopAdvertisementTimer();
	}
	
	//========================
	// Event handler: Advertisement Timer
	//========================

	private boolean mDragging;
	
	/**
	 * Dragging stops the timer, and the idle state that ends a drag starts a fresh one, so the
	 * next automatic change comes 1000 ms after the user lets go. Settling alone changes nothing.
	 */
	@Override
	public void onPageScrollStateChanged(int state)
	{
		switch (state) {
			case ViewPager.SCROLL_STATE_IDLE:
				if (mDragging) {
					restartAdvertisementTimer();
					mDragging = false;
				}
				break;
	
			case ViewPager.SCROLL_STATE_DRAGGING:
				mDragging = true;
				stopAdvertisementTimer();
				break;
	
			case ViewPager.SCROLL_STATE_SETTLING:
				break;
		}
	}	
	
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int position) {
		// Keeps the shared index on the page just shown, so the timer advances from there.
		mCurrentAdvertisement = position;
	}
	
	//========================
	// Private: ViewPager
	//========================
	
	private void setupAdvertisements() {
		
		// The adapter is built once; later calls copy the new list into it instead of replacing
		// it.
		if (this.mPagerAdapter == null) {
			// initializing
			this.mPagerAdapter = new AdvertisementPagerAdpater(mAdvertisementList);
			this.mViewPager.setAdapter(this.mPagerAdapter);
		} else {
			// updating
			this.mPagerAdapter.updateDataSet(mAdvertisementList);
		}
		
		// The indicator is bound again on each call and takes this fragment as its page listener,
		// so page events reach this fragment through the indicator.
		this.mPageIndicator.setViewPager(this.mViewPager);
		this.mPageIndicator.setOnPageChangeListener(this);
        this.mPageIndicator.notifyDataSetChanged();
    }
	
	private void showPrevAdvertisement() {
			// Skipped when detached; otherwise the page change runs on the main thread. Example:
			// with 4 pages at page 0, the previous page is -1 and wraps to 3.
			if (getActivity() != null) {
				getActivity().runOnUiThread(new Runnable() {
					@Override 
					public void run() {
						int currentPage = mViewPager.getCurrentItem();
						int nextPage = currentPage - 1;
						if (nextPage < 0) {
							nextPage = mPagerAdapter.getCount() - 1;
						}
						mViewPager.setCurrentItem(nextPage, true);
						mCurrentAdvertisement = nextPage;
					}
				});
			}
		}
		
	private void showNextAdvertisement() {
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				@Override 
				public void run() {
					int currentPage = mViewPager.getCurrentItem();
					int nextPage = currentPage + 1;
					// With 4 pages at page 3, next is 4 and wraps to 0. Neither button resets the
					// timer, so its next tick keeps the existing schedule.
					if (nextPage >= mPagerAdapter.getCount()) {
						nextPage = 0;
					}
					mViewPager.setCurrentItem(nextPage, true);
					mCurrentAdvertisement = nextPage;
				}
			});
		}
	}
	
	//========================
	// Private: Advertisement Timer
	//========================
	
	private void stopAdvertisementTimer() {
		if (mAdvTimer != null) {
			Log.d(DEBUG_TAG, "stopAdvertisementTimer");
			
			// cancel drops future ticks and purge clears the cancelled task from the timer's
			// queue; nulling the field makes later stop calls do nothing.
			mAdvTimer.cancel();
			mAdvTimer.purge();
			mAdvTimer = null;
		}
	}
	
	
	/**
	 * Stopping first means each call leaves at most one timer scheduled by this method.
	 */
	private void restartAdvertisementTimer() {
		
		// stop currently running timer (if any)
		stopAdvertisementTimer();
		
		// restart new timer
		final long timeInterval		= SHOW_ADVERTISEMENT_INTERVAL;
	    // The handler belongs to the thread that calls this method, the main thread when called
	    // from onResume, so page changes posted from the timer thread run there.
	    final Handler handler		= new Handler();
	    
	    final Runnable Update = new Runnable() {
	        public void run() {
	            // Example: with 3 ads at index 2 the index becomes 3, reaches mNumAds and wraps to
	            // 0.
	            mCurrentAdvertisement++;
	            if(mCurrentAdvertisement >= mNumAds) {
	            	mCurrentAdvertisement = 0;
	            }
	           
	            mViewPager.setCurrentItem(mCurrentAdvertisement, true);
	        }
	    };

	    mAdvTimer = new Timer();
	    mAdvTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.post(Update);
			}
		}, 1000, timeInterval);
	}
	
	//========================
	// Event handler
	//========================
	
	 private View.OnClickListener mAdvClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Each page's image view carries its Advertisement as the tag set in instantiateItem;
			// taps pass it on only when a listener is set.
			Object targetObject = v.getTag();
			if (targetObject instanceof Advertisement) {
				if (mOnAdvertisementClickListener != null) {
					Advertisement adv = (Advertisement) targetObject;
					mOnAdvertisementClickListener.onAdvertisementClicked(adv);
				}
			}
		}
	 };
	 
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.advertisement_button_prev:
			showPrevAdvertisement();
			break;
		
		case R.id.advertisement_button_next:
			showNextAdvertisement();
			break;
		}
	}
	
	//========================
	// Listener
	//========================
	
	 public interface AdvertisementClickListener {
		 public void onAdvertisementClicked(Advertisement adv);
	 }
	 
	//========================
	// Adapter
	//========================
	
	 private class AdvertisementPagerAdpater extends PagerAdapter implements IconPagerAdapter {
		
		/**
		 * The adapter keeps its own copy of the list, so changes to the caller's list show only
		 * after updateDataSet.
		 */
		private List<Advertisement> mAdvertisementDataSet = new ArrayList<Advertisement>();
		
		// constructor
		public AdvertisementPagerAdpater(List<Advertisement> advertisementDataSet) {
			if (advertisementDataSet != null) {
				mAdvertisementDataSet.addAll(advertisementDataSet);
			}
		}
		
		public void updateDataSet(List<Advertisement> advertisementDataSet) {
			// A null list leaves the current pages as they are.
			if (advertisementDataSet != null) {
				mAdvertisementDataSet.clear();
				mAdvertisementDataSet.addAll(advertisementDataSet);
				
				// notify
				this.notifyDataSetChanged();
			}
		}
		
		@Override
		public int getItemPosition(Object object) {
			// Returning POSITION_NONE makes the pager drop and rebuild every page after
			// notifyDataSetChanged, so new data always shows and each image loads again through a
			// new task.
			return PagerAdapter.POSITION_NONE;
		}

		@Override
		public int getCount() {
			return mAdvertisementDataSet.size();
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
        	
			// Each page is a fresh image view stretched to fill the page, tagged with its
			// advertisement and filled by a download task with no listener; the view itself is the
			// page key that isViewFromObject compares.
			Advertisement advertisement = mAdvertisementDataSet.get(position);
			ImageView mainImageView = new ImageView(container.getContext());
			mainImageView.setScaleType(ImageView.ScaleType.FIT_XY);
			mainImageView.setOnClickListener(mAdvClickListener);
			mainImageView.setTag(advertisement);
			
			// start image loading
			final AdvertisementDownloadTask downloadTask = new AdvertisementDownloadTask(container.getContext(), advertisement.getId(), null); 
			downloadTask.setImageView(mainImageView);
			downloadTask.setFadeInOnComplete(true);
			downloadTask.setShowLoadingIndicator(true);
			downloadTask.execute();
			
			// add image view to view pager
			((ViewPager)container).addView(mainImageView);
			
			return mainImageView;
		}
		
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == ((View) object);
		}
		
		@Override
	    public Parcelable saveState() {
	        return null;
	    }

		@Override
		public int getIconResId(int index) {
			Log.i(DEBUG_TAG, "getIconResId " + index);
			// Every indicator dot uses the same drawable, whatever the index.
			return R.drawable.pager_indicator;
		}
	}
}
