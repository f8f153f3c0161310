/*
 * Models one crop frame whose rectangle lives in image coordinates in cropBounds and is mapped
 * through imageMatrix to screen pixels in cropRect. hitTest classifies a touch as outside, inside
 * or on edges; resizeByMode turns screen drag deltas into image deltas and calls moveBy or
 * resizeBy, which keep the frame within imageBounds, refresh cropRect and invalidate the host
 * view. draw dims the view outside the frame and paints its border and handles. The view, paints,
 * handles, bounds and matrix must be set before use, as this class does not create them.
 */
package com.dallario.show.muse.view.images;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.RegionIterator;
import android.graphics.drawable.Drawable;
import android.view.View;

public class HighlightView {
	View view;
	public boolean focused;
	boolean hidden;

	public boolean isFocused() {
		return focused;
	}

	public void setFocused(boolean f) {
		focused = f;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	@SuppressWarnings("deprecation")
	public void draw(Canvas canvas) {
		// Hidden highlights draw nothing, which is how CropImageView removes unselected frames.
		if (hidden) {
			return;
		}
		canvas.save();
		Path path = new Path();
		// An unfocused frame gets only a black outline; the shaded surround and the handles appear
		// only when focused.
		if (!isFocused()) {
			borderPaint.setColor(Color.BLACK);
			canvas.drawRect(cropRect, borderPaint);
		} else {
			Rect viewDrawingRect = new Rect();
			view.getDrawingRect(viewDrawingRect);

			if (circle) {
				float width = cropRect.width();
				float height = cropRect.height();
				path.addCircle(cropRect.left + (width / 2), cropRect.top + (height / 2), width / 2, Path.Direction.CW);
				borderPaint.setColor(0xFFEF04D6);
			} else {
				path.addRect(new RectF(cropRect), Path.Direction.CW);
				borderPaint.setColor(Color.WHITE);
			}
			// The shaded area is the view's drawing rect minus cropRect, filled one rectangle at a
			// time as the region iterator yields them.
			Region region = new Region();
			region.set(viewDrawingRect);

			region.op(cropRect, Region.Op.DIFFERENCE);

			RegionIterator iter = new RegionIterator(region);

			Rect r = new Rect();

			while (iter.next(r)) {
				canvas.drawRect(r, isFocused() ? selectedPaint : dimPaint);
			}
			canvas.restore();
			canvas.drawPath(path, borderPaint);
			// The circle's single handle sits at 45 degrees up-right on the rim: for a 200 px wide
			// rect the offset is round(100 * cos(pi/4)) = 71 px right of and above the centre.
			if (modifyMode == ModifyMode.Grow && circle) {
				int left = handle.getIntrinsicWidth();
				int top = handle.getIntrinsicHeight();
				int diameter = (int) Math.round((cropRect.width() / 2.0) * Math.cos(Math.PI / 4));
				int x = cropRect.left + cropRect.width() / 2 + diameter - left / 2;
				int y = cropRect.top + cropRect.height() / 2 - diameter - top / 2;
				handle.setBounds(x, y, x + handle.getIntrinsicWidth(), y + handle.getIntrinsicHeight());
				handle.draw(canvas);
			}
			// Rectangular frames get four corner handles, all sized from handle's intrinsic size
			// and centred on slightly offset corners; top-left and bottom-right use cornerHandle.
			if (!circle) {
				int left = cropRect.left + 1;
				int right = cropRect.right + 1;
				int top = cropRect.top + 4;
				int bottom = cropRect.bottom + 3;

				int widthW = handle.getIntrinsicWidth() / 2;
				int widthH = handle.getIntrinsicHeight() / 2;
				cornerHandle.setBounds(left - widthW, top - widthH, left + widthW, top + widthH);
				cornerHandle.draw(canvas);

				handle.setBounds(right - widthW, top - widthH, right + widthW, top + widthH);
				handle.draw(canvas);

				handle.setBounds(left - widthW, bottom - widthH, left + widthW, bottom + widthH);
				handle.draw(canvas);

				cornerHandle.setBounds(right - widthW, bottom - widthH, right + widthW, bottom + widthH);
				cornerHandle.draw(canvas);
			}
		}
	}

	private ModifyMode modifyMode;

	public void setModifyMode(ModifyMode mode) {
		// Invalidates only on an actual mode change.
		if (mode != modifyMode) {
			modifyMode = mode;
			view.invalidate();
		}
	}

	// Returns 1 when outside, 32 when inside (move), otherwise a combination of
	// 2 (left), 4 (right), 8 (top) and 16 (bottom) edges.
	public int hitTest(float x, float y) {
		// Touch coordinates are compared with the frame's current screen rect.
		Rect displayRect = computeDisplayRect();

		if (circle) {
			float evenWidth = x - displayRect.centerX();
			float evenHeight = y - displayRect.centerY();
			int distance = (int) Math.sqrt(evenWidth * evenWidth + evenHeight * evenHeight);
			int radius = cropRect.width() / 2;
			int delta = distance - radius;
			int DELTA_THRESHOLD = 20;
			// Within 20 px of the rim, the dominant axis picks one edge bit: a touch at (100,45)
			// on a circle centred at (100,100) with radius 50 is 55 from the centre and mostly
			// vertical above it, so 8 (top) is returned. Circle edges come back without bit 1.
			if (Math.abs(delta) <= DELTA_THRESHOLD) {
				return Math.abs(evenHeight) > Math.abs(evenWidth) ? evenHeight < 0 ? 1 << 3 : 1 << 4 : evenWidth < 0 ? 1 << 1 : 1 << 2;
			} else if (distance < radius) {
				return 1 << 5;
			} else {
				return 1;
			}
		} else {
			int racket = 20;
			boolean h1 = y >= displayRect.top - racket && y < displayRect.bottom + racket;
			boolean h2 = x >= displayRect.left - racket && x < displayRect.right + racket;

			// Starting from 1 means rectangle edge hits keep that bit: a touch at (105,150) on
			// rect (100,100)-(300,200) is within 20 px of the left edge, giving 1 | 2 = 3.
			int edge = 1;
			if (Math.abs(displayRect.left - x) < racket && h1) {
				edge |= 1 << 1;
			}
			if (Math.abs(displayRect.right - x) < racket && h1) {
				edge |= 1 << 2;
			}
			if (Math.abs(displayRect.top - y) < racket && h2) {
				edge |= 1 << 3;
			}
			if (Math.abs(displayRect.bottom - y) < racket && h2) {
				edge |= 1 << 4;
			}
			if (edge == 1 && displayRect.contains((int) x, (int) y)) {
				edge = 1 << 5;
			}
			return edge;
		}
	}

	public void resizeByMode(int edge, float dx, float dy) {
		Rect r = computeDisplayRect();
		if (edge != 1) {

			if (edge == (1 << 5)) {
				// Screen deltas are scaled to image units: if cropBounds is 400 wide but shown 200
				// px wide, a 10 px drag moves it by 20.
				moveBy(dx * (cropBounds.width() / r.width()), dy * (cropBounds.height() / r.height()));
			} else {
				// Axes the grabbed edge does not touch are zeroed, and left or top drags are
				// negated so dragging outward grows the frame.
				if ((edge & ((1 << 3) | (1 << 4))) == 0) {
					dy = 0;
				}
				if ((edge & ((1 << 1) | (1 << 2))) == 0) {
					dx = 0;
				}
				float xDelta = dx * (cropBounds.width() / r.width());
				float yDelta = dy * (cropBounds.height() / r.height());
				resizeBy(((edge & ((1 << 1))) != 0 ? -1 : 1) * xDelta, ((edge & (1 << 3)) != 0 ? -1
						: 1)
						* yDelta);
			}
		}
	}

	void moveBy(float dx, float dy) {
		Rect invalRect = new Rect(cropRect);

		cropBounds.offset(dx, dy);
		// Clamps back into imageBounds, left and top first; if the frame is larger than the image,
		// the right and bottom clamp is applied last and wins.
		cropBounds.offset(Math.max(0, imageBounds.left - cropBounds.left), Math.max(0, imageBounds.top - cropBounds.top));

		cropBounds.offset(Math.min(0, imageBounds.right - cropBounds.right), Math.min(0, imageBounds.bottom - cropBounds.bottom));

		cropRect = computeDisplayRect();

		invalRect.union(cropRect);
		invalRect.inset(-10, -10);
		view.invalidate();
	}

	void resizeBy(float dx, float dy) {

		// With a locked aspect, the other axis is derived from whichever delta is non-zero, dx
		// taking precedence.
		if (aspectLocked) {
			if (dx != 0) {
				dy = dx / aspectRatio;
			} else if (dy != 0) {
				dx = dy * aspectRatio;
			}
		}

		RectF r = new RectF(cropBounds);

		// Growth is capped at the image size: with image width 1000, crop 900 and dx 80, 900 + 160
		// exceeds 1000, so dx becomes 50 and the width becomes exactly 1000.
		if (dx > 0f && r.width() + 2 * dx > imageBounds.width()) {
			dx = (imageBounds.width() - r.width()) / 2F;
			if (aspectLocked) {
				dy = dx / aspectRatio;
			}
		}
		if (dy > 0f && r.height() + 2 * dy > imageBounds.height()) {
			dy = (imageBounds.height() - r.height()) / 2F;
			if (aspectLocked) {
				dx = dy * aspectRatio;
			}
		}

		// A negative inset moves both opposite sides out by the delta, so the frame resizes about
		// its centre.
		r.inset(-dx, -dy);

		final int MIN_SIZE = 25;
		// A result under 25 units wide, or too short, is dropped and the frame stays unchanged;
		// with a locked aspect the height floor is 25 / aspectRatio.
		if (r.width() < MIN_SIZE) {
			return;
		}

		if (aspectLocked) {
			if (r.height() < MIN_SIZE / aspectRatio) {
				return;
			}
		} else {
			if (r.height() < MIN_SIZE) {
				return;
			}
		}

		// Shifts the resized frame back inside imageBounds on each axis without changing its size.
		if (r.left < imageBounds.left) {
			r.offset(imageBounds.left - r.left, 0);
		} else if (r.right > imageBounds.right) {
			r.offset(-(r.right - imageBounds.right), 0);
		}

		if (r.top < imageBounds.top) {
			r.offset(0, imageBounds.top - r.top);
		} else if (r.bottom > imageBounds.bottom) {
			r.offset(0, -(r.bottom - imageBounds.bottom));
		}

		cropBounds.set(r);

		cropRect = computeDisplayRect();
		view.invalidate();
	}

	private Rect computeDisplayRect() {
		// Maps the image-space bounds through imageMatrix and rounds each edge to whole pixels.
		RectF displayRect = new RectF(cropBounds.left, cropBounds.top, cropBounds.right, cropBounds.bottom);
		imageMatrix.mapRect(displayRect);
		return new Rect(Math.round(displayRect.left), Math.round(displayRect.top), Math.round(displayRect.right), Math
				.round(displayRect.bottom));
	}

	public void updateRect() {
		// Must be called after imageMatrix changes, as CropImageView does on layout, zoom and pan,
		// or cropRect no longer matches the image.
		cropRect = computeDisplayRect();
	}

	/**
	 * Frame in screen pixels, derived from cropBounds; draw and keepViewInside work on it.
	 */
	public Rect cropRect;
	/**
	 * Image-space limits that moveBy and resizeBy keep cropBounds within.
	 */
	public RectF imageBounds;
	/**
	 * Frame in image coordinates and the source of cropRect.
	 */
	public RectF cropBounds;
	public Matrix imageMatrix;
	private Paint borderPaint;
	private Paint selectedPaint;
	private Paint dimPaint;
	private Drawable cornerHandle;
	private Drawable handle;
	private boolean circle;
	/**
	 * Ratio of dx to dy that resizeBy enforces when aspectLocked is set.
	 */
	private float aspectRatio;
	private boolean aspectLocked;

	public enum ModifyMode {
		None, Move, Grow
	}

}
