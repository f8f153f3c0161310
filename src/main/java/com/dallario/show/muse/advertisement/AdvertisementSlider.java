/*
 * Builds an auto-advancing advertisement carousel from a ViewPager and a page indicator. A private
 * adapter makes one clickable image view per advertisement. A java.util.Timer fires after 5000 ms
 * and posts a page turn to the UI thread, wrapping from the last page back to the first; a user
 * drag cancels the timer and releasing it restarts the full interval. Callers use startTimer and
 * stopTimer to run or halt rotation and setAdvertisements to replace the shown list, and a tap on
 * a page reaches the registered AdvertisementClickListener with that page's Advertisement.
 */
package com.dallario.show.muse.advertisement;

import android.content.Context;
import android.os.Parcelable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dallario.show.muse.R;
import com.viewpagerindicator.IconPagerAdapter;
import com.viewpagerindicator.PageIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AdvertisementSlider extends RelativeLayout implements ViewPager.OnPageChangeListener, View.OnClickListener {
	public static final String DEBUG_TAG = AdvertisementSlider.class.getSimpleName();
	
	/**
	 * Delay in milliseconds between automatic page turns, and also the wait after a drag ends
	 * before the next turn.
	 */
	private static final int DEFAULT_TIME_INTERVAL = 5000;
	
	private List<Advertisement> mAdvertisements;
	private ViewPager mViewPager;
	private PageIndicator mPageIndicator;
	private AdvertisementPagerAdpater mAdapter;
	
	/**
	 * True from the start of a user drag until the next idle state, so only drags, not
	 * timer-driven scrolls, restart the timer on idle.
	 */
	private boolean mDragging;
	/**
	 * Null whenever rotation is stopped; each tick replaces it with a fresh Timer.
	 */
	private Timer mTimer;
	
	public interface AdvertisementClickListener {
		void onAdvertisementClicked(Advertisement advertisement);
	}
	
	private AdvertisementClickListener mOnAdvertisementClickListener;
	
	public AdvertisementSlider(Context context) {
		this(context, null, 0);
	}
	
	public AdvertisementSlider(Context context, AttributeSet attr) {
		this(context, attr, 0);
	}
	
	public AdvertisementSlider(Context context, AttributeSet attr, int defStyle) {
		super(context, attr, defStyle);
		setupView();
	}
	
	public void setOnAdvertisementClickListener(AdvertisementClickListener listener) {
		mOnAdvertisementClickListener = listener;
	}

	private void setupView() {		
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.advertisement_slider, this, true);
		mViewPager = (ViewPager) findViewById(R.id.advertisement_view_pager);
		mPageIndicator = (PageIndicator) findViewById(R.id.advertisement_pager_indicator);
		
		// Runs while mAdvertisements is still null, so the adapter starts empty until
		// setAdvertisements is called.
		setupAdvertisements();
	}

	public void setAdvertisements(List<Advertisement> advertisements) {
		mAdvertisements = advertisements;
		// The adapter copies the list, so later edits to the caller's list are not shown until
		// this is called again; a null list leaves the current pages unchanged.
		mAdapter.updateDataSet(mAdvertisements);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		switch (state) {
		case ViewPager.SCROLL_STATE_IDLE:
			// Animated scrolls from the timer also end in idle, but only a preceding drag restarts
			// the timer here.
			if (mDragging) {
				restartAdvertisementTimer();
				mDragging = false;
			}
			break;
		case ViewPager.SCROLL_STATE_DRAGGING:
			mDragging = true;
			stopAdvertisementTimer();
			break;
		default:
			break;
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
	}
	
	public void startTimer() {
		restartAdvertisementTimer();
	}
	
	public void stopTimer() {
		stopAdvertisementTimer();
	}
	
	private void setupAdvertisements() {
		if (mAdapter == null) {
			mAdapter = new AdvertisementPagerAdpater();
			mAdapter.updateDataSet(mAdvertisements);
			mViewPager.setAdapter(mAdapter);
		} else {
			mAdapter.updateDataSet(mAdvertisements);
		}
		mPageIndicator.setViewPager(mViewPager);
		// Page events reach this listener through the indicator once it is bound to the pager.
		mPageIndicator.setOnPageChangeListener(this);
	}

	private void showNextAdvertisement() {
		// Example: with three ads and the current item at 2, nextPage is 3, which is not below
		// getCount(), so it wraps to 0.
		int nextPage = mViewPager.getCurrentItem() + 1;
		if (nextPage >= mAdapter.getCount()) {
			nextPage = 0;
		}
		mViewPager.setCurrentItem(nextPage, true);
	}
		
	private void restartAdvertisementTimer() {
		stopAdvertisementTimer();
		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// The Timer thread may not touch the ViewPager, so the page turns on the UI thread.
				post(new Runnable() {
					@Override
					public void run() {
						showNextAdvertisement();
					}
				});
				// The schedule is one-shot, so after posting the turn the task cancels this timer
				// and arms a new one; ticks repeat every interval until stopAdvertisementTimer
				// leaves mTimer null.
				restartAdvertisementTimer();
			}
		}, DEFAULT_TIME_INTERVAL);
	}
	
	private void stopAdvertisementTimer() {
		if (mTimer != null) {
			Log.d(DEBUG_TAG, "stopAdvertisementTimer");
			mTimer.cancel();
			// purge drops the cancelled tasks from the timer's queue.
			mTimer.purge();
			mTimer = null;
		}
	}

	@Override
	public void onClick(View v) {
		// The tag holds the Advertisement set in instantiateItem; views without one are ignored,
		// as are clicks when no listener is set.
		final Object obj = v.getTag();
		if (obj instanceof Advertisement) {
			if (mOnAdvertisementClickListener != null) {
				Advertisement adv = (Advertisement) obj;
				mOnAdvertisementClickListener.onAdvertisementClicked(adv);
			}
		}
	}

	private class AdvertisementPagerAdpater extends PagerAdapter implements
			IconPagerAdapter {

		private List<Advertisement> mAdvertisementDataSet = new ArrayList<Advertisement>();

		public AdvertisementPagerAdpater() {
			
		}
		
		public void updateDataSet(List<Advertisement> advertisements) {
			if (advertisements != null) {
				mAdvertisementDataSet = new ArrayList<Advertisement>(advertisements);
				notifyDataSetChanged();
			}
		}
		
		@Override
		public int getItemPosition(Object object) {
			// Returning POSITION_NONE makes the ViewPager destroy and recreate every page after
			// notifyDataSetChanged, so a replaced list is redrawn.
			return POSITION_NONE;
		}

		@Override
		public int getCount() {
			return mAdvertisementDataSet.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			final Advertisement advertisement = mAdvertisementDataSet.get(position);
			final ImageView imageView = new ImageView(getContext());
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			// Clicks go to the enclosing slider's onClick, which reads the Advertisement from the
			// tag set next.
			imageView.setOnClickListener(AdvertisementSlider.this);
			imageView.setTag(advertisement);

			// The image is fetched by a download task keyed on the advertisement id, with fade-in
			// and a loading indicator. The view is added to the pager right away and returned as
			// the page key.
			final AdvertisementDownloadTask downloadTask = new AdvertisementDownloadTask(
					getContext(), advertisement.getId(), null);
			downloadTask.setImageView(imageView);
			downloadTask.setFadeInOnComplete(true);
			downloadTask.setShowLoadingIndicator(true);
			downloadTask.execute();
			((ViewPager) container).addView(imageView);

			return imageView;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page key is the ImageView itself, as returned by instantiateItem.
			return view == ((View) object);
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public int getIconResId(int index) {
			// Every indicator icon uses the same drawable, whatever the index.
			return R.drawable.pager_indicator;
		}
	}
}
