/*
 * A compound view that shows a badge's progress. It pairs a gray image with a color image masked
 * to a pie slice, plus a percentage label. Setting a BadgeProgress starts two
 * BadgeImageDownloadTasks for the same badge: a plain one into the color view and a grayscaled one
 * into the gray view. It then sets the pie percentage, writes "N%" and dims the whole view below
 * 100. Clicks pass the current progress to the BadgeClickListener when both are set.
 */
package com.dallario.show.muse.badge;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallario.show.muse.R;
import com.dallario.show.muse.utils.PieMaskImageView;

public class PieBadgeView extends RelativeLayout {

	public interface BadgeClickListener {
		void onBadgeClick(BadgeProgress progress);
	}

	private BadgeProgress mBadgeProgress;
	private ImageView mGrayImageView;
	private PieMaskImageView mColorImageView;
	private TextView mPercentageTextView;
	private boolean mShowText;
	private BadgeClickListener mCallback;

	public PieBadgeView(Context context) {
		this(context, null);
	}

	public PieBadgeView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Every constructor ends here, so the child views exist before any setter can use them.
	 */
	public PieBadgeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setupView();
	}

	public ImageView getGrayImageView() {
		return mGrayImageView;
	}

	public void setGrayImageView(ImageView grayImageView) {
		this.mGrayImageView = grayImageView;
	}

	public ImageView getColorImageView() {
		return mColorImageView;
	}

	public void setColorImageView(PieMaskImageView colorImageView) {
		this.mColorImageView = colorImageView;
	}

	public TextView getPercentageTextView() {
		return mPercentageTextView;
	}

	public void setPercentageTextView(TextView percentageTextView) {
		this.mPercentageTextView = percentageTextView;
	}

	public boolean isShowText() {
		return mShowText;
	}

	public void setShowText(boolean mShowText) {
		this.mShowText = mShowText;
	}

	public BadgeProgress getBadgeProgress() {
		return mBadgeProgress;
	}

	public void setBadgeProgress(BadgeProgress badgeProgress) {
		this.mBadgeProgress = badgeProgress;
		// Restarts both downloads and refreshes the text and opacity for the new badge, reusing the
		// child views inflated by setupView.
		if (mBadgeProgress != null) {
			loadBadgeImages();
			loadBadgePercentageText();
			setupOpacity();
		}
	}

	public BadgeClickListener getCallback() {
		return mCallback;
	}

	public void setCallback(BadgeClickListener callback) {
		this.mCallback = callback;
	}

	private void setupView() {
		// inflate layout
		LayoutInflater mInflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// attachToRoot is true, so the layout's children go straight into this RelativeLayout and
		// the findViewById calls below can find them.
		mInflater.inflate(R.layout.view_pie_badge, this, true);

		// init views
		mColorImageView = (PieMaskImageView) findViewById(R.id.pie_badge_color_image_view);
		mGrayImageView = (ImageView) findViewById(R.id.pie_badge_gray_image_view);
		mPercentageTextView = (TextView) findViewById(R.id.pie_badge_percentage_text);

		// other UI initialization
		mColorImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// Kept unselected so the gray task's state-list drawable shows its gray bitmap instead of
		// the color one.
		mGrayImageView.setSelected(false);
		mGrayImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

		// set badge click listener
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// send callback
				if (mCallback != null && mBadgeProgress != null) {
					mCallback.onBadgeClick(mBadgeProgress);
				}
			}
		});

		// load related values
		if (mBadgeProgress != null) {
			loadBadgeImages();
			loadBadgePercentageText();
			setupOpacity();
		}
	}

	public void setTextVisible(boolean visible) {
		if (visible) {
			mPercentageTextView.setVisibility(View.VISIBLE);
		} else {
			mPercentageTextView.setVisibility(View.GONE);
		}
	}

	/**
	 * double download for: completed(face), not-completed(gray mask)
	 */
	private void loadBadgeImages() {
		// check null objects
		if (mBadgeProgress != null) {
			// start colored bitmap download
			BadgeImageDownloadTask colorTask = new BadgeImageDownloadTask(getContext(),
					mBadgeProgress.getBadge().getBadgeId());
			// Both tasks fetch the same badge id. This one is not grayscaled, so only the color
			// bitmap reaches mColorImageView, although it also writes the gray file.
			colorTask.setFadeInOnComplete(true);
			colorTask.setImageView(mColorImageView);
			colorTask.execute();

			// start grayscale bitmap download
			BadgeImageDownloadTask grayTask = new BadgeImageDownloadTask(getContext(),
					mBadgeProgress.getBadge().getBadgeId());
			grayTask.setFadeInOnComplete(true);
			// Grayscaled, so mGrayImageView receives the state-list drawable holding both bitmaps.
			grayTask.setGrayscaled(true);
			grayTask.setImageView(mGrayImageView);
			grayTask.execute();

			// reveal the colored image as a pie slice matching the progress
			mColorImageView.setAngleOffset(-90);
			mColorImageView.setStartAngle(0);
			// The raw progress is passed as the percentage; for example, progress 40 passes 40.
			mColorImageView.setPercentage(mBadgeProgress.getProgress());
		}
	}

	private void loadBadgePercentageText() {
		if (mBadgeProgress != null) {
			// For example, progress 75 shows "75%".
			String percentText = (mBadgeProgress.getProgress() + "%");
			mPercentageTextView.setText(percentText);
		}
	}

	private void setupOpacity() {
		if (mBadgeProgress != null) {
			// Below 100 the whole view, text included, is drawn at alpha 0.5. At 100 or above it
			// is fully opaque.
			if (mBadgeProgress.getProgress() < 100) {
				setAlpha(0.5f);
			} else {
				setAlpha(1.0f);
			}
		}
	}
}
