/*
 * One cell of a sticker grid. It holds a Sticker, downloads its image into the ImageView on
 * request and reports clicks on the image to a StickerCellListener. A caller sets the sticker
 * first and then calls loadStickerImage, since setting the sticker alone loads nothing.
 */
package com.dallario.show.muse.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dallario.show.muse.R;
import com.dallario.show.muse.shop.Sticker;
import com.dallario.show.muse.shop.StickerImageDownloadTask;

public class StickerCellView extends RelativeLayout implements View.OnClickListener {

	public static final String DEBUG_TAG = StickerCellView.class.getSimpleName();
	
	private Sticker mSticker;
	
	private StickerCellListener mListener;

	private ImageView mStickerImage;
	
	public Sticker getSticker() {
		return mSticker;
	}

	public void setSticker(Sticker sticker) {
		this.mSticker = sticker;
	}

	public StickerCellListener getListener() {
		return mListener;
	}

	public void setListener(StickerCellListener listener) {
		this.mListener = listener;
	}

	public StickerCellView(Context context) {
		this(context, null, 0);
	}

	public StickerCellView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public StickerCellView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setupView();
	}

	/**
	 * Initialize the view.
	 */
	private void setupView() {
		// Inflate the layout
		LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// attachToRoot is true, so the cell layout is added as a child of this view before
		// sticker_image_view is looked up.
		layoutInflater.inflate(R.layout.view_sticker_cell, this, true);
		
		mStickerImage = (ImageView) findViewById(R.id.sticker_image_view);
		
		// Only the image listens for clicks, so a tap elsewhere in the cell does not reach
		// onClick.
		mStickerImage.setOnClickListener(this);
	}
	
	public void loadStickerImage(){
		// Does nothing until a sticker is set; each call starts a new download task with a fade-in
		// and no loading indicator.
		if(mSticker != null){
			StickerImageDownloadTask downloadTask = new StickerImageDownloadTask(getContext(), mSticker);
			downloadTask.setFadeInOnComplete(true);
			downloadTask.setImageView(mStickerImage);
			downloadTask.setShowLoadingIndicator(false);
			
			downloadTask.execute();
		}
	}
	
	@Override
	public void onClick(View view) {
		
		if(mListener != null){
			// Passes the sticker currently set, which is null if setSticker was never called.
			mListener.onStickerCellClicked(mSticker);
		}
	}

	/**
	 * Interface definition for defining customized behaviours for the
	 * {@code StickerCellView}.
	 *
	 */
	public static interface StickerCellListener {
		/**
		 * Callback method, which is called when the user clicks on an instance
		 * of {@code StickerCellView}.
		 * 
		 * @param sticker
		 *           the {@code Sticker} that was clicked on.
		 */
		public void onStickerCellClicked(Sticker sticker);
	}
}
