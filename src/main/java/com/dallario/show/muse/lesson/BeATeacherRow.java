/*
 * Builds one list row view by inflating a fixed layout into this RelativeLayout and keeping
 * handles to its thumbnail, badges and text fields. Every constructor funnels into the
 * three-argument one, which runs setupView, so the handles are set before any setter or loader is
 * called. Setters change text or visibility directly, and loadVideoThumbImage hands the thumbnail
 * view to a download task that fills it.
 */
package com.dallario.show.muse.lesson;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallario.show.muse.R;
import com.dallario.show.muse.network.ImageDownloadTask;

public class BeATeacherRow extends RelativeLayout {
	private ImageView mVideoThumb;
	private ImageView mPurchased;
	private TextView mIconFree;
	private TextView mTitleTextView;
	private TextView mLengthTextView;

	public BeATeacherRow(Context context) {
		this(context, null);
	}

	public BeATeacherRow(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BeATeacherRow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setupView();
	}

	private void setupView() {
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Attaching to this (true) puts the layout's views inside the row itself, which is why
		// findViewById on this finds them below.
		inflater.inflate(R.layout.row_be_a_teacher, this, true);

		mVideoThumb = (ImageView) findViewById(R.id.guru_row_video_thumb);
		mIconFree = (TextView) findViewById(R.id.guru_row_free);
		mTitleTextView = (TextView) findViewById(R.id.guru_row_title);
		mLengthTextView = (TextView) findViewById(R.id.guru_row_duration);
		mPurchased = (ImageView) findViewById(R.id.guru_row_video_purchased);
	}

	public ImageView getVideoThumb() {
		return mVideoThumb;
	}
	
	public void setTitle(String title) {
		// A null title is ignored, leaving the previous text in place.
		if (mTitleTextView != null && title != null) {
			mTitleTextView.setText(title);
		}
	}
	
	public void setDuration(String duration) {
		if (mLengthTextView != null && duration != null) {
			mLengthTextView.setText(duration);
		}
	}

	public void showDefaultThumbLoading() {
		if (mVideoThumb != null) {
			// Resource id 0 sets no drawable, clearing whatever thumbnail was shown before.
			mVideoThumb.setImageResource(0);
		}
	}

	public void showPurchasedMark() {
		mPurchased.setVisibility(View.VISIBLE);
	}

	public void hidePurchasedMark() {
		mPurchased.setVisibility(View.GONE);
	}

	public void setIsNotFree() {
		mIconFree.setVisibility(View.GONE);
	}

	public void setIsFree() {
		mIconFree.setVisibility(View.VISIBLE);
	}

	public void loadVideoThumbImage(int lessonId,
			boolean fadeInOnComplete) {
		// Each call creates a new task for the given lesson; the task is given fade-in, a fallback
		// drawable for failure, the target view and a loading indicator before execute runs.
		ImageDownloadTask downloadTask = new LessonVideoImageDownloadTask(
				getContext(), lessonId);

		downloadTask.setFadeInOnComplete(fadeInOnComplete);
		downloadTask.setFailedResId(R.drawable.common_default_video_small);
		downloadTask.setImageView(mVideoThumb);
		downloadTask.setShowLoadingIndicator(true);
		downloadTask.execute();
	}
}
