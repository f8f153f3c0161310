/*
 * Seek bar that takes a drag only when the first press lands on or near its thumb. A press
 * elsewhere on the track is refused, so it doesn't move the progress.
 */
package com.dallario.show.muse.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class AdjustableSeekBar extends SeekBar {
    
    /**
     * Kept from setThumb so onTouchEvent can read the thumb's bounds; it must be set before the
     * first press.
     */
    private Drawable mThumb;
    
    public AdjustableSeekBar(Context context) {
        super(context);
    }
    
    public AdjustableSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public void setThumb(Drawable th) {
        super.setThumb(th);
        mThumb = th;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The hit box runs from the thumb's left edge to 1.2 times its right coordinate, and from
        // its top to twice its bottom. With bounds left 100, right 140, top 0 and bottom 40,
        // presses at x 100–168 and y 0–80 qualify.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Log.v("View", "touching in seek bar" + event.getX() + " " + event.getY() + " " + mThumb.getBounds().left + " " + mThumb.getBounds().right + " " + mThumb.getBounds().bottom * 2 + " " + mThumb.getBounds().top);
            // only start tracking when the touch lands on (or near) the thumb
            if (event.getX() >= mThumb.getBounds().left && event.getX() <= mThumb.getBounds().right * 1.2 && event.getY() <= mThumb.getBounds().bottom * 2 && event.getY() >= mThumb.getBounds().top) {
                Log.v("View", "touching in seek bar");
                super.onTouchEvent(event);
            } else {
                // Returning false on the down event declines the gesture, so this view gets none
                // of its later moves.
                return false;
            }
        } else {
            super.onTouchEvent(event);
        }
        return true;
    }
}
