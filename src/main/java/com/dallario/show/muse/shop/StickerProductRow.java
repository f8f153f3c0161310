/*
 * Shows one sticker product as a list row: a thumbnail, a title, a subtitle and a price. Every
 * constructor inflates the row layout into this frame and keeps its child views, so the setters
 * and the image loader can run right after construction.
 */
package com.dallario.show.muse.shop;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallario.show.muse.R;
import com.dallario.show.muse.network.ImageDownloadTask;

public class StickerProductRow extends FrameLayout {
	
	private ImageView mThumbImageView;
	private TextView  mTitleTextView;
	private TextView  mSubTitleTextView;
	private TextView  mPriceTextView;

	public StickerProductRow(Context context) {
		this(context, null);
	}
	
	public StickerProductRow(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	/**
	 * Both shorter constructors end here, so each instance is set up exactly once.
	 */
	public StickerProductRow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setupView();
	}
	
	private void setupView() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout is attached directly to this FrameLayout, so the row itself is the root of
		// its children.
		inflater.inflate(R.layout.row_sticker_product, this, true);
		
		// These IDs must exist in row_sticker_product, or the casts and later setText calls fail.
		mThumbImageView   = (ImageView) findViewById(R.id.sticker_product_image_preview);
		mTitleTextView    = (TextView) findViewById(R.id.sticker_product_text_title);
		mSubTitleTextView = (TextView) findViewById(R.id.sticker_product_text_sub_title);
		mPriceTextView    = (TextView) findViewById(R.id.sticker_product_text_price);
	}

	public void setTitle(String title) {
		mTitleTextView.setText(title);
	}

	public void setSubTitle(String subTitle) {
		mSubTitleTextView.setText(subTitle);
	}

	public void setPrice(String price) {
		mPriceTextView.setText(price);
	}
	
	/**
	 * Starts an asynchronous download of the product's image into the thumbnail view. The view
	 * fades the image in when it arrives and shows a loading indicator until then.
	 */
	public void loadStickerMainImage(StickerProduct stickerProduct) {
		// image type 1: the sticker set's main image
		ImageDownloadTask task = new StickerImageDownloadTask(getContext(), stickerProduct, 1);
		task.setFadeInOnComplete(true);
		task.setImageView(mThumbImageView);
		task.setShowLoadingIndicator(true);
		task.execute();
	}
	
}
