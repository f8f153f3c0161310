/*
 * A list row view that inflates the row_celebrity layout into itself and exposes setters for
 * lesson title, duration, category, free tag and purchased mark. The text setters ignore null
 * values, so a row keeps its previous text in that case. The video thumbnail is loaded
 * asynchronously by a LessonVideoImageDownloadTask, which falls back to a default drawable when
 * loading fails.
 */
package com.dallario.show.muse.celebrity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallario.show.muse.R;
import com.dallario.show.muse.lesson.LessonVideoImageDownloadTask;
import com.dallario.show.muse.network.ImageDownloadTask;

public class CelebrityRow extends RelativeLayout {

	private ImageView mVideoThumb;
	private TextView mTitleTextView;
	private TextView mLengthTextView;
	private TextView mIconFree;
	private TextView mCategoryTextView;
	private ImageView mPurchased;



	/**
	 * All three constructors lead to setupView, so the child views are found whether the row is
	 * built in code or from XML.
	 */
	public CelebrityRow(Context context) {
		this(context, null);
	}

	public CelebrityRow(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CelebrityRow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setupView();
	}

	private void setupView()
	{
		String inflater = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater li;
		li = (LayoutInflater) getContext().getSystemService(inflater);
		// With attachToRoot true, the layout's views become children of this RelativeLayout, which
		// is why findViewById on this finds them.
		li.inflate(R.layout.row_celebrity, this, true);

		mVideoThumb = (ImageView) findViewById(R.id.celebrity_row_video_thumb);

		mIconFree = (TextView) findViewById(R.id.celebrity_row_free);

		mTitleTextView = (TextView) findViewById(R.id.celebrity_row_title);

		mLengthTextView = (TextView) findViewById(R.id.celebrity_row_duration);

		mCategoryTextView = (TextView) findViewById(R.id.celebrity_row_tag);

		mPurchased = (ImageView) findViewById(R.id.celebrity_row_video_purchased);
	}

	public ImageView getVideoThumb() {
		return mVideoThumb;
	}

	public void setTitle(String title) {
		// A null title or a missing view leaves the current text unchanged.
		if (mTitleTextView != null && title != null) {
			mTitleTextView.setText(title);
		}
	}

	public void setDuration(String duration) {
		if (mLengthTextView != null && duration != null) {
			mLengthTextView.setText(duration);
		}
	}



	public void showDefaultThumbLoading(){
		if(mVideoThumb!=null){
			// Resource id 0 clears the image.
			mVideoThumb.setImageResource(0);
		}
	}

	/**
	 * 显示购买红色标签
	 */
	public void showPurchasedMark(){
		// Unlike the text setters, this method has no null check, so it requires the layout to
		// contain the purchased view.
		mPurchased.setVisibility(View.VISIBLE);
	}

	/**
	 * 隐藏购买红色标签
	 */
	public void hidePurchasedMark(){
		mPurchased.setVisibility(View.GONE);
	}

	public void setCategoryName(String categoryName) {
		if (mCategoryTextView != null && categoryName != null) {
			mCategoryTextView.setText(categoryName);
		}
	}

	public void hideCategory(){
		mCategoryTextView.setVisibility(View.INVISIBLE);
	}

	public void showCategory(){
		mCategoryTextView.setVisibility(View.VISIBLE);
	}
	
	public void setIsNotFree(){
		// GONE also removes the tag's space from the layout, whereas hideCategory uses INVISIBLE,
		// which keeps the space.
		mIconFree.setVisibility(View.GONE);
	}
	
	public void setIsFree(){
		mIconFree.setVisibility(View.VISIBLE);
	}

	public void loadVideoThumbImage(int lessonId, boolean fadeInOnComplete){
		// Each call creates and starts its own task; this method keeps no reference to it.
		ImageDownloadTask downloadTask = new LessonVideoImageDownloadTask(getContext(), lessonId);
		downloadTask.setFadeInOnComplete(fadeInOnComplete);
		// Used when loading fails.
		downloadTask.setFailedResId(R.drawable.common_default_video_small);
		downloadTask.setImageView(mVideoThumb);
		downloadTask.setShowLoadingIndicator(true);
		downloadTask.execute();
	}



}
