/*
 * Loads one advertisement's image, first from a cache file on disk and otherwise over the network,
 * and shows it in an attached image view. execute reads the cache on a background thread; on a
 * miss it sends a Volley request from the main thread and saves a downloaded bitmap to the cache
 * path. Both routes end in onImageLoaded, which sets the image or a failure resource and then
 * notifies the listener. The cache and request paths both come from the advertisement id.
 */
package com.dallario.show.muse.advertisement;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.beyondz.android.library.BZUtils;
import com.dallario.show.muse.main.AppManager;
import com.dallario.show.muse.network.ImageDownloadTask;
import com.dallario.show.muse.network.NetworkManager;

import java.io.File;

public class AdvertisementDownloadTask extends ImageDownloadTask {

	//========================
	// Task
	//========================
	
	private int mAdvertisementId;
	private AdvertisementDownloadTaskListener mCallback;
	
	public AdvertisementDownloadTask(Context context, int advertisementId, AdvertisementDownloadTaskListener listener) {
		super(context);
		
		mAdvertisementId = advertisementId;
		mCallback = listener;
		
		// Both paths are fixed here from the id, so one task serves exactly one advertisement.
		mCachePath = AppManager.getInstance(mContext).getAdvertisementImageCachePath(mAdvertisementId);
		mRequestPath = AppManager.getInstance(mContext).getAdvertisementImageRequestPath(mAdvertisementId);
	}
	
	public int getAdvertisementId() {
		return mAdvertisementId;
	}
	
	public void setCallback(AdvertisementDownloadTaskListener callback) {
		mCallback = callback;
	}
	
	@Override
	public void execute() {
		AsyncTask<Void, Void, Bitmap> loadBitmapTask = new AsyncTask<Void, Void, Bitmap>() {

			@Override
			protected Bitmap doInBackground(Void... params) {
				Bitmap bitmap = null;
				
				// An empty cache path skips the disk read and forces a download.
				if (!BZUtils.isNullOrEmptyString(mCachePath)) {
					File cacheFile = new File(mCachePath);
					if (cacheFile.exists()) {
						bitmap = BitmapFactory.decodeFile(mCachePath);
					}
				}
				
				return bitmap;
			}
			
			@Override
			protected void onPostExecute(Bitmap cacheBitmap) {
				if (cacheBitmap != null) {
					onImageLoaded(cacheBitmap, mCachePath, false);
				} else {
					
					Log.e("ADT", "downloading image: " + mRequestPath);
					// Maximum width and height of 0, 0 ask Volley for the image without
					// downscaling.
					ImageRequest request = new ImageRequest(mRequestPath,
							new Response.Listener<Bitmap>() {
						@Override
						public void onResponse(Bitmap bitmap) {
							if (bitmap != null) {
								// Saving before notifying means the next task for this id finds
								// the file and skips the network.
								saveBitmapToInternalStorage(bitmap, mCachePath);
								onImageLoaded(bitmap, mCachePath, true);
							} else {
								// On failure the listener gets a null path and the view shows the
								// failure resource.
								onImageLoaded(null, null, false);
							}
						}
					}, 0, 0, null, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							onImageLoaded(null, null, false);
						}
					});
					
					NetworkManager.getInstance(mContext).startRequest(request);
				}
			}
		};
		
		loadBitmapTask.execute();
	}
	
	@Override
	protected void onImageLoaded(Bitmap bitmap, String imagePath, boolean firstDownload) {
		if (mImageView != null) {
			
			if (bitmap != null) {
				mImageView.setImageBitmap(bitmap);
			} else {
				mImageView.setImageResource(mFailedResId);
			}
			
			// Fades in only on a fresh download; a cached image appears at once.
			if (firstDownload && mFadeInOnComplete) {
				Animation anim = new AlphaAnimation(0.0f, 1.0f);
				anim.setInterpolator(new LinearInterpolator());
				anim.setDuration(300);

				mImageView.startAnimation(anim);
			}
		}
		
		// The listener may be null, as when the pager adapter creates the task; the view update
		// above still happens.
		if (mCallback != null) {
			mCallback.onImageLoaded(this, imagePath);
		}
	}
	
	//========================
	// Callback
	//========================
	
	public interface AdvertisementDownloadTaskListener {
		public void onImageLoaded(AdvertisementDownloadTask task, String imagePath);
	}
	
}
