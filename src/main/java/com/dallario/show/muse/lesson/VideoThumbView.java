/*
 * Shows a video thumbnail image with a title under one layout inflated into this LinearLayout. The
 * getters hand back both child views so callers fill in the picture and text themselves. The one-
 * and two-argument constructors chain to the three-argument one, so setupView runs exactly once
 * for each instance.
 */
package com.dallario.show.muse.lesson;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallario.show.muse.R;

public class VideoThumbView extends LinearLayout {

	private ImageView mThumbImageView;
	private TextView mTitleTextView;

	public VideoThumbView(Context context) {
		this(context, null, 0);
	}

	public VideoThumbView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public VideoThumbView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setupView();
	}

	public ImageView getThumbImageView() {
		return mThumbImageView;
	}

	public TextView getTitleTextView() {
		return mTitleTextView;
	}

	private void setupView() {
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_video_thumb, this, true);

		mThumbImageView = (ImageView) findViewById(R.id.video_thumb_image_thumb);
		mTitleTextView = (TextView) findViewById(R.id.video_thumb_text_title);
	}
}
