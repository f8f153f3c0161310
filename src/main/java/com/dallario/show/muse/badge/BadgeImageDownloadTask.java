/*
 * Loads a badge image and prepares a grayscale copy of it. When the image fails to load, the
 * drawable at mFailedResId is used instead. A background AsyncTask then makes a desaturated,
 * half-transparent copy of the bitmap and writes it to the badge's "incomplete" cache path. Both
 * bitmaps go back to the UI thread. There, a view still bound to this task gets either a
 * state-list drawable (grayscaled tasks) or the color bitmap, and a first download fades in over
 * 300 ms.
 */
package com.dallario.show.muse.badge;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.dallario.show.muse.network.ImageDownloadTask;

public class BadgeImageDownloadTask extends ImageDownloadTask {

	// member variables
	// ------------------------------------------------------------------------
	private int mBadgeId;
	/**
	 * Only decides how onPostExecute shows the result. The grayscale copy is made and saved either
	 * way.
	 */
	private boolean mGrayscaled;

	// constructor
	// ------------------------------------------------------------------------
	public BadgeImageDownloadTask(Context context, int badgeId) {
		super(context);

		mBadgeId = badgeId;
		// The request path and the "complete" cache path are fixed here from badgeId, through the
		// BadgeManager singleton.
		mRequestPath = BadgeManager.getInstance(mContext)
				.getBadgeImageRequestPath(badgeId);
		mCachePath = BadgeManager.getInstance(mContext).getBadgeImageCachePath(
				badgeId, true);
	}

	// Getters/Setters
	// ------------------------------------------------------------------------
	public int getBadgeId() {
		return mBadgeId;
	}

	/**
	 * Changes only the id used to build the grayscale save path in doInBackground. mRequestPath
	 * and mCachePath keep the values computed by the constructor.
	 */
	public void setBadgeId(int badgeId) {
		this.mBadgeId = badgeId;
	}

	public boolean isGrayscaled() {
		return mGrayscaled;
	}

	public void setGrayscaled(boolean grayscaled) {
		mGrayscaled = grayscaled;
	}

	// Operations
	// ------------------------------------------------------------------------
	@Override
	protected void onImageLoaded(Bitmap image, String imagePath,
			boolean firstDownload) {
		// check for null image
		Bitmap bitmap = image;
		// If decoding the fallback resource also gives null, doInBackground returns null and the
		// view is left untouched.
		if (bitmap == null) {
			bitmap = BitmapFactory.decodeResource(mContext.getResources(),
					mFailedResId);
		}

		// execute grayscale conversion asynchronously
		final boolean firstDownloadFinal = firstDownload;
		// The grayscale drawing and file write run in doInBackground, off the UI thread.
		// onPostExecute runs on the UI thread.
		AsyncTask<Bitmap, Void, Bitmap[]> processTask = new AsyncTask<Bitmap, Void, Bitmap[]>() {
			@Override
			protected Bitmap[] doInBackground(Bitmap... params) {
				// check for null bitmap
				Bitmap colorBitmap = params[0];
				if (colorBitmap == null) {
					return null;
				}

				// save grayscale image
				String incompletePath = BadgeManager.getInstance(mContext)
						.getBadgeImageCachePath(mBadgeId, false);
				// An alpha of 0.5f becomes a paint alpha of (int)(255 * 0.5) = 127, so the gray
				// copy is also partly transparent.
				Bitmap grayscaleBitmap = toGrayscale(colorBitmap, 0.5f);
				// Saved with complete=false, a different file from mCachePath, which uses
				// complete=true.
				saveBitmapToInternalStorage(grayscaleBitmap, incompletePath);

				// Index 0 holds the color bitmap and index 1 the gray one. makeStateListDrawable
				// and setImageBitmap depend on this order.
				return new Bitmap[] { colorBitmap, grayscaleBitmap };
			}

			@Override
			protected void onPostExecute(Bitmap[] result) {
				// check null result
				if (result == null || mImageView == null) {
					return;
				}

				// check if download task is been cancelled
				ImageDownloadTask task = getRunningImageDownloadTask(mImageView);
				// If the view has since been bound to another download task, this result is
				// dropped so that it cannot overwrite the newer image.
				if (task != BadgeImageDownloadTask.this) {
					return;
				}

				// apply result bitmap
				if (mImageView instanceof ImageView && mGrayscaled) {
					// state list support
					Drawable drawable = makeStateListDrawable(result[0],
							result[1]);
					((ImageView) mImageView).setImageDrawable(drawable);
					
					// fade in effect for first download
					if (firstDownloadFinal && mFadeInOnComplete) {

						// The view's alpha is set to the same target the fade ends on: 1.0, as the
						// grayscale image already carries its own transparency.
						mImageView.setAlpha(1.0f);
						// Only when the image was just downloaded and fading is enabled: alpha
						// goes from 0 to 1, linearly, over 300 ms.
						Animation fadeInAnimation = new AlphaAnimation(0, 1);
						fadeInAnimation.setInterpolator(new LinearInterpolator());
						fadeInAnimation.setDuration(300);
						mImageView.startAnimation(fadeInAnimation);
					}

				} else {
					// Used by tasks that are not grayscaled or whose view is not an ImageView.
					// Only the color bitmap is shown, although the gray copy was still saved.
					mImageView.setImageBitmap(result[0]);

					// fade in effect for first download
					if (firstDownloadFinal && mFadeInOnComplete) {
						Animation fadeInAnimation = new AlphaAnimation(0, 1);
						fadeInAnimation.setInterpolator(new LinearInterpolator());
						fadeInAnimation.setDuration(300);
						mImageView.startAnimation(fadeInAnimation);
					}
				}
			}
		};

		processTask.execute(bitmap);
	}

	/**
	 * Draws the original onto a new bitmap of the same size and config. The paint applies a
	 * saturation-0 color matrix and an alpha of (int)(255 * alpha), so every pixel becomes gray
	 * and scaled in opacity.
	 */
	private Bitmap toGrayscale(Bitmap bmpOriginal, float alpha) {
		if (bmpOriginal == null) {
			return null;
		}

		int width, height;
		height = bmpOriginal.getHeight();
		width = bmpOriginal.getWidth();

		Bitmap bmpGrayscale = Bitmap.createBitmap(width, height,
				bmpOriginal.getConfig());
		Canvas c = new Canvas(bmpGrayscale);
		Paint paint = new Paint();
		
        ColorMatrix cm = new ColorMatrix();  
        cm.setSaturation(0);  
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);  
        
        paint.setAlpha((int) (255 * alpha));
        paint.setColorFilter(f); 
        Log.e("getAlpha","alpha: " + paint.getAlpha());
		
		c.drawBitmap(bmpOriginal, 0, 0, paint);

		return bmpGrayscale;
	}

	/**
	 * StateListDrawable uses the first entry whose states match. A selected view shows
	 * activeImage. Any other enabled view shows inactiveImage. PieBadgeView sets its gray view
	 * unselected, so that view shows the gray bitmap.
	 */
	private Drawable makeStateListDrawable(Bitmap activeImage,
			Bitmap inactiveImage) {
		StateListDrawable drawable = new StateListDrawable();
		drawable.addState(new int[] { android.R.attr.state_selected },
				new BitmapDrawable(mContext.getResources(), activeImage));
		drawable.addState(new int[] { android.R.attr.state_enabled },
				new BitmapDrawable(mContext.getResources(), inactiveImage));
		return drawable;
	}
}
