/*
 * Draws a filled two-colour pie that stretches to the view's bounds: a start-colour sector
 * sweeping from 0 degrees for the percent fraction, then an end-colour sector for the rest of the
 * circle. Percent and both colours come from styled XML attributes at construction. Each public
 * setter changes one paint or the fraction and calls invalidate, so the next onDraw picks the
 * value up. Colour resource IDs resolve through getColor, which falls back to black when the
 * lookup throws.
 */
package com.dallario.show.muse.lesson;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.dallario.show.muse.R;

public class LessonProgressView extends View {

    private RectF mRect         = new RectF();
    private Paint mStartPaint   = new Paint();
    private Paint mEndPaint     = new Paint();
    /**
     * A fraction, not a 0-100 value: onDraw multiplies it by 360, so 0.25 gives a 90 degree start
     * sector; values outside 0..1 are not clamped.
     */
    private float mPercent      = 0f;

    public LessonProgressView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        // Index 0 is read as the percent, 1 as the start colour and 2 as the end colour, so these
        // indices must follow the attribute order of the LessonProgressView styleable; the
        // TypedArray is recycled once all three are read.
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.LessonProgressView, 0, 0);
        float percent = typedArray.getFloat(0, 0.0f);
        int startColor = typedArray.getColor(1, getColor(R.color.red));
        int endColor = typedArray.getColor(2, getColor(R.color.green));
        typedArray.recycle();

        setupView(percent, startColor, endColor);
    }

    /**
     * Delegates with no attributes and defStyle 0, so the defaults apply: 0 percent, red start,
     * green end.
     */
    public LessonProgressView(final Context context) {
        this(context, null, 0);
    }

    public LessonProgressView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        // Pie chart: the done part from 0 degrees, the remaining part right after it
        float start = 1.0f - mPercent;
        float min = 0f;
        float max = 360f;
        // drawArc takes a start angle and a sweep, so midPoint is the sweep of the first sector
        // and the start of the second; for 0.25, midPoint is 90 and endPoint is 90 + 0.75 * 360 =
        // 360.
        float midPoint = min + (mPercent * (max - min));
        float endPoint = midPoint + (start * (max - min));

        // Rebuilt from the current size on every draw; a view that is not square draws an
        // elliptical pie.
        mRect.set(0, 0,
                this.getWidth(),
                this.getHeight());

        canvas.drawArc(mRect, min, midPoint, true, mStartPaint);
        // At a percent of exactly 1, start is 0 and endPoint equals midPoint, so the empty second
        // sector is skipped.
        if (midPoint != endPoint) {
            canvas.drawArc(mRect, midPoint, endPoint - midPoint, true, mEndPaint);
        }
    }

    private void setupView(final float percent, final int startColor, final int endColor) {
        mPercent = percent;

        mStartPaint.setColor(startColor);
        mStartPaint.setAntiAlias(true);
        mStartPaint.setStyle(Paint.Style.FILL);

        mEndPaint.setColor(endColor);
        mEndPaint.setAntiAlias(true);
        mEndPaint.setStyle(Paint.Style.FILL);
    }

    public void setStartColor(final int startColor) {
        mStartPaint.setColor(startColor);
        invalidate();
    }

    /**
     * The resource variants resolve IDs through getColor, so an unknown ID paints black instead of
     * throwing.
     */
    public void setStartColorResource(final int startColorResId) {
        setStartColor(getColor(startColorResId));
    }

    public void setEndColor(final int endColor) {
        mEndPaint.setColor(endColor);
        invalidate();
    }

    public void setEndColorResource(final int endColorResId) {
        setEndColor(getColor(endColorResId));
    }

    public void setStartAndEndColor(final int startColor, final int endColor) {
        mStartPaint.setColor(startColor);
        mEndPaint.setColor(endColor);
        invalidate();
    }

    public void setStartAndEndColorResource(final int startColorResId, final int endColorResId) {
        setStartAndEndColor(getColor(startColorResId), getColor(endColorResId));
    }

    public void setPercent(final float percent) {
        mPercent = percent;
        invalidate();
    }

    /**
     * Resources.getColor throws for an ID it cannot find; the exception is caught and printed, and
     * black is returned.
     */
    private int getColor(final int colorResId) {
        int colorVal = Color.BLACK;

        try {
            colorVal = this.getContext().getResources().getColor(colorResId);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return colorVal;
    }

}
