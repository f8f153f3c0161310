/*
 * Stand-in for the Google media framework (com.google.android.libraries.mediaframework, not
 * served), plain: layout helpers of the layers.
 */
package com.google.android.libraries.mediaframework.layeredvideo;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class Util {

    /** Layout params of the kind the view's parent takes, with the given width and height. */
    public static ViewGroup.LayoutParams getLayoutParamsBasedOnParent(View view, int width, int height) {
        Object parent = view.getParent();
        if (parent instanceof FrameLayout) {
            return new FrameLayout.LayoutParams(width, height);
        }
        if (parent instanceof RelativeLayout) {
            return new RelativeLayout.LayoutParams(width, height);
        }
        if (parent instanceof LinearLayout) {
            return new LinearLayout.LayoutParams(width, height);
        }
        if (parent instanceof ViewGroup.MarginLayoutParams) {
            return new ViewGroup.MarginLayoutParams(width, height);
        }
        return new ViewGroup.LayoutParams(width, height);
    }
}
