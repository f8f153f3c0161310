package com.dallario.show.muse.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

/**
 * This ImageView displays an image clipped to a pie-like region whose angle span follows the percentage
 * (0 to 100 maps to 0 to 360 degrees).
 */
public class PieMaskImageView extends ImageView {
    
    private int mStartAngle = 0;
    /**
     * Percent of a full turn; 0 to 100 maps to 0 to 360 degrees. Values are not clamped.
     */
    private double mPercentage = 0;
    
    private int mViewWidth = 0;
    private int mViewHeight = 0;
    
    private double mCircleRadius = 0;
    
    private Path mPath;
    private RectF mOval;
    
    private float mLeft = 0;
    private float mTop = 0;
    private float mRight = 0;
    private float mBottom = 0;
    
    private Paint mPaint;
    
    private int mAngleOffset = 0;
    
    public int getStartAngle() {
        return mStartAngle;
    }
    
    public void setStartAngle(int startAngle) {
        mStartAngle = startAngle;
    }
    
    public double getPercentage() {
        return mPercentage;
    }
    
    public void setPercentage(double percentage) {
        mPercentage = percentage;
    }
    
    public int getAngleOffset() {
        return mAngleOffset;
    }
    
    public void setAngleOffset(int offset) {
        // Offsets of a full turn or more in either direction become 0 and are not wrapped. For
        // example, 400 becomes 0 while -90 is kept.
        if (offset <= -360 || offset >= 360) {
            mAngleOffset = 0;
        } else {
            mAngleOffset = offset;
        }
    }
    
    public PieMaskImageView(Context context) {
        this(context, null);
    }
    
    public PieMaskImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public PieMaskImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // software layer so that clipPath works
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        
        setupView();
    }
    
    private void setupView() {
        // setup a path & oval
        mPath = new Path();
        mOval = new RectF();
        
        // setup a paint object
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        
        // get the width & height of the view
        mViewWidth = getMeasuredWidth();
        mViewHeight = getMeasuredHeight();
        
        // A height under 10 px is treated as square. For example, width 100 and height 0 give a
        // height of 100.
        if (mViewHeight < 10) {
            mViewHeight = mViewWidth;
        }
        
        // radius is half the diagonal length
        mCircleRadius = Math.hypot(mViewHeight, mViewWidth) / 2;
        
        // The oval is a circle around the view centre that reaches the corners, so the wedge's
        // edges cover the whole view. For 300x400 the radius is 250 and the oval is
        // (-100,-50)-(400,450). Integer halving drops half a pixel on odd sizes.
        mLeft = (float) (mViewWidth / 2 - mCircleRadius);
        mTop = (float) (mViewHeight / 2 - mCircleRadius);
        mRight = (float) (mViewWidth / 2 + mCircleRadius);
        mBottom = (float) (mViewHeight / 2 + mCircleRadius);
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        mOval.set(mLeft, mTop, mRight, mBottom);
        
        int startPos = mStartAngle + mAngleOffset;
        // For example, 25 percent gives a 90 degree span.
        int angleSpan = (int) Math.round(mPercentage * 3.6f);
        
        Log.v("PieMaskImageView", "startPos: " + startPos + " | angleSpan: " + angleSpan + " " + mViewHeight + " " + mViewWidth);
        
        // initialize a mask
        mPath.reset();
        mPath.moveTo(mOval.centerX(), mOval.centerY());
        // The start is in canvas degrees, where -90 is twelve o'clock, and positive spans sweep
        // clockwise.
        mPath.addArc(mOval, startPos, angleSpan);
        mPath.lineTo(mOval.centerX(), mOval.centerY());
        
        // clip the canvas with the mask
        canvas.clipPath(mPath);
        
        // draw the image
        super.onDraw(canvas);
    }
}
