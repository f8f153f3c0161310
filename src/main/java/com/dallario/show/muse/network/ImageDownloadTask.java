package com.dallario.show.muse.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import androidx.collection.LruCache;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.dallario.show.muse.utils.AsyncBitmapDrawable;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Loads one image into an ImageView: from the cache file when it exists, otherwise from the
 * request path through the Volley queue, saving the download to the cache file. Subclasses set
 * mRequestPath and mCachePath in their constructors. While a task runs, the view holds an
 * AsyncBitmapDrawable pointing back at it, so a view reused by a newer task ignores older results.
 */
public class ImageDownloadTask {

    private static final String DEBUG_TAG = ImageDownloadTask.class.getSimpleName();

    /**
     * A placeholder drawable that knows the task loading the real image.
     */
    public interface AsyncDrawable {
        public ImageDownloadTask getImageDownloadTask();
    }

    // Images without a cache file are kept here when mShouldCacheImage is set; the default sizeOf
    // counts entries, so at most 40 bitmaps are kept.
    private static final LruCache<String, Bitmap> sMemoryCache = new LruCache<String, Bitmap>(40);

    protected Context mContext;
    protected String mCachePath;
    protected String mRequestPath;
    protected ImageView mImageView;
    protected boolean mFadeInOnComplete;
    protected int mFailedResId;
    protected int mPlaceHolderResId;
    protected boolean mShowLoadingIndicator;
    protected boolean mShouldCacheImage;

    public ImageDownloadTask(Context context) {
        mContext = context;
        mCachePath = null;
        mRequestPath = null;
        mImageView = null;
        mFadeInOnComplete = false;
        mFailedResId = 0;
        mPlaceHolderResId = 0;
        mShowLoadingIndicator = false;
        mShouldCacheImage = false;
    }

    public void setImageView(ImageView imageView) {
        mImageView = imageView;
    }

    public void setFadeInOnComplete(boolean fadeInOnComplete) {
        mFadeInOnComplete = fadeInOnComplete;
    }

    public void setFailedResId(int failedResId) {
        mFailedResId = failedResId;
    }

    public void setPlaceHolderResId(int placeHolderResId) {
        mPlaceHolderResId = placeHolderResId;
    }

    public int getPlaceHolderResId() {
        return mPlaceHolderResId;
    }

    /**
     * With no placeholder, the view is left empty while loading so the row's own progress
     * background shows through.
     */
    public void setShowLoadingIndicator(boolean showLoadingIndicator) {
        mShowLoadingIndicator = showLoadingIndicator;
    }

    /**
     * The task whose placeholder the view currently shows, or null when the view shows a loaded
     * image or nothing.
     */
    public static ImageDownloadTask getRunningImageDownloadTask(ImageView imageView) {
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                return ((AsyncDrawable) drawable).getImageDownloadTask();
            }
        }
        return null;
    }

    public void execute() {
        if (mImageView != null) {
            // The view now belongs to this task; any older task for it will find itself replaced.
            mImageView.setImageDrawable(new AsyncBitmapDrawable(mContext, this));
        }

        AsyncTask<Void, Void, Bitmap> loadBitmapTask = new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                Bitmap bitmap = null;
                if (mShouldCacheImage && !TextUtils.isEmpty(mRequestPath)) {
                    bitmap = sMemoryCache.get(mRequestPath);
                }
                if (bitmap == null && !TextUtils.isEmpty(mCachePath)) {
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
                    downloadImage();
                }
            }
        };
        loadBitmapTask.execute();
    }

    private void downloadImage() {
        if (TextUtils.isEmpty(mRequestPath)) {
            onImageLoaded(null, null, false);
            return;
        }

        ImageRequest request = new ImageRequest(mRequestPath,
                new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap bitmap) {
                        if (bitmap == null) {
                            onImageLoaded(null, null, false);
                            return;
                        }
                        if (mShouldCacheImage) {
                            sMemoryCache.put(mRequestPath, bitmap);
                        }
                        if (!TextUtils.isEmpty(mCachePath)) {
                            saveBitmapToInternalStorage(bitmap, mCachePath);
                        }
                        onImageLoaded(bitmap, mCachePath, true);
                    }
                }, 0, 0, null, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(DEBUG_TAG, "### downloadImage: " + mRequestPath + " " + error);
                        onImageLoaded(null, null, false);
                    }
                });

        NetworkManager.getInstance(mContext).startRequest(request);
    }

    /**
     * Shows the result in the view, unless the view has been handed to another task meanwhile. A
     * null bitmap shows mFailedResId. Only a fresh download fades in.
     */
    protected void onImageLoaded(Bitmap bitmap, String imagePath, boolean firstDownload) {
        if (mImageView == null || getRunningImageDownloadTask(mImageView) != this) {
            return;
        }

        if (bitmap != null) {
            mImageView.setImageBitmap(bitmap);
        } else {
            mImageView.setImageResource(mFailedResId);
        }

        if (bitmap != null && firstDownload && mFadeInOnComplete) {
            Animation anim = new AlphaAnimation(0.0f, 1.0f);
            anim.setInterpolator(new LinearInterpolator());
            anim.setDuration(300);
            mImageView.startAnimation(anim);
        }
    }

    /**
     * Writes the bitmap as PNG, creating the missing folders. A failure is only logged.
     */
    public void saveBitmapToInternalStorage(Bitmap bitmap, String path) {
        if (bitmap == null || TextUtils.isEmpty(path)) {
            return;
        }
        FileOutputStream out = null;
        try {
            File file = new File(path);
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            Log.e(DEBUG_TAG, "### saveBitmapToInternalStorage: " + path + " " + e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
