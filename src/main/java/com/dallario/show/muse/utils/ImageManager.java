/*
 * Holds one shared instance, created by the first getInstance call with that call's context.
 */
package com.dallario.show.muse.utils;

import android.content.Context;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

public class ImageManager {
    
    private static ImageManager sImageManager = null;
    
    private Context mContext = null;
    
    /**
     * Leaves the context null. Neither constructor registers the new object as the shared
     * instance.
     */
    public ImageManager() {
        
    }
    
    public ImageManager(Context context) {
        mContext = context;
    }
    
    /**
     * Once the shared instance exists it is returned as is, and later context arguments are
     * ignored.
     */
    public static ImageManager getInstance(Context context) {
        if (sImageManager != null) {
            return sImageManager;
        } else {
            sImageManager = new ImageManager(context);
            return sImageManager;
        }
    }
    
    public void requestLoadBadgeImage() {
        
    }
    
    public void requestLoadLessonImage(int lessonId, final WeakReference<ImageView> dstView) {
        // The weak reference yields null if the view has already been garbage-collected.
        ImageView v = dstView.get();
    }
    
    public void requestLoadUserIconImage() {
        
    }
    
    public void requestLoadUserCoverImage() {
        
    }
    
    public void requestLoadCelebImage() {
        
    }
    
    public void requestLoadChatroomIconImage() {
        
    }
}
