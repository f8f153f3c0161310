/*
 * Draws a filled circular chart of two wedges, coloured by startPaint and endPaint, whose angles
 * are derived from an integer percent. Percent and colours come from styled attributes or the
 * setters, and every setter invalidates so the view redraws.
 */
package com.dallario.show.muse.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.dallario.show.muse.R;

public class ProgressView extends View {

	private RectF arcBounds = new RectF();
	private Paint startPaint = new Paint();
	private Paint endPaint = new Paint();
	private int percent = 0;

	public ProgressView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ProgressView, 0, 0);
		int percent = array.getInteger(0, 0);
		// Colour defaults come from colour resources; resolveColor falls back to opaque black if a
		// lookup throws.
		int startColor = array.getColor(1, resolveColor(R.color.red));
		int endColor = array.getColor(2, resolveColor(R.color.badge_finish));

		array.recycle();
		configure(percent, startColor, endColor);
	}

	public ProgressView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ProgressView(Context context) {
		this(context, null, 0);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float percent_r = 1f - percent / 100.0f;
		arcBounds.set(0, 0, getWidth(), getHeight());

		// Angles are derived from percent: with percent 0, percent_r is 1, startProgress is -90
		// and endProgress is 270.
		float startProgress = percent * 360f - 90;
		float endProgress = startProgress + (360 * percent_r);

		// Both arcs use the centre, so each fills a wedge of the oval spanning the whole view; the
		// first starts at 270 degrees, the top.
		canvas.drawArc(arcBounds, 270f, startProgress, true, startPaint);
		// The second wedge is skipped only when the two angles match, which happens when percent_r
		// is 0, i.e. percent 100.
		if (startProgress != endProgress) {
			canvas.drawArc(arcBounds, startProgress, startProgress - endProgress, true, endPaint);
		}
	}

	/**
	 * Used by the constructor to store the initial percent and set both paints to anti-aliased
	 * fill.
	 */
	private void configure(int percent, int startColor, int endColor) {
		this.percent = percent;
		startPaint.setColor(startColor);
		startPaint.setAntiAlias(true);
		startPaint.setStyle(Paint.Style.FILL);

		endPaint.setColor(endColor);
		endPaint.setAntiAlias(true);
		endPaint.setStyle(Paint.Style.FILL);
	}

	public void setStartColor(int color) {
		startPaint.setColor(color);
		invalidate();
	}

	public void setStartColorResource(int resource) {
		setStartColor(resolveColor(resource));
	}

	public void setEndColor(int color) {
		endPaint.setColor(color);
		invalidate();
	}

	public void setEndColorResource(int resource) {
		setEndColor(resolveColor(resource));
	}

	public void setPercent(int percent) {
		this.percent = percent;
		invalidate();
	}

	private int resolveColor(int id) {
		// Opaque black is returned if the resource lookup fails.
		int color = 0xFF000000;

		try {
			color = getContext().getResources().getColor(id);
		} catch (Exception e) {

			e.printStackTrace();
		}

		return color;
	}
}
