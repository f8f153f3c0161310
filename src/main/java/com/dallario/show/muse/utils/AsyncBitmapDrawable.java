/*
 * Stands in for an image while an ImageDownloadTask fetches it. It draws the task's placeholder
 * resource and hands the task back through the AsyncDrawable interface.
 */
package com.dallario.show.muse.utils;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import com.dallario.show.muse.network.ImageDownloadTask;

import java.lang.ref.WeakReference;

/**
 * Placeholder drawable that keeps a weak reference to the task downloading the real image.
 */
public class AsyncBitmapDrawable extends BitmapDrawable implements ImageDownloadTask.AsyncDrawable {
    
    /**
     * Weak, so this drawable does not keep the task alive.
     */
    private final WeakReference<ImageDownloadTask> mTaskReference;
    
    public AsyncBitmapDrawable(Context context, ImageDownloadTask task) {
        super(context.getResources(), BitmapFactory.decodeResource(context.getResources(), task.getPlaceHolderResId()));
        mTaskReference = new WeakReference<ImageDownloadTask>(task);
    }
    
    @Override
    public ImageDownloadTask getImageDownloadTask() {
        // Null once the task has been garbage-collected.
        return mTaskReference.get();
    }
}
