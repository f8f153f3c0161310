/*
 * Extends a zoomable image view with HighlightView crop frames drawn over the image. Each change
 * to the image matrix, through layout, zoom or pan, is copied into each highlight's own matrix and
 * its screen rect refreshed. Touches are routed by the shared CropImage: in multi-select mode
 * focus follows the finger and lifting picks one highlight, otherwise the hit highlight is moved
 * or resized. setCropImage must be called before touch events arrive, since onTouchEvent reads it
 * without a null check.
 */
package com.dallario.show.muse.view.images;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.ArrayList;

public class CropImageView extends ImageViewTouchBase {

	public ArrayList<HighlightView> highlights = new ArrayList<HighlightView>();
	HighlightView touchedView = null;
	float lastX, lastY;
	int activeMode;
	private CropImage cropImage;

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		if (bitmapDisplayed.getBitmap() != null) {
			// Resyncs each highlight to the current image matrix and zooms to the focused one.
			for (HighlightView hv : highlights) {
				hv.imageMatrix.set(getImageMatrix());
				hv.updateRect();
				if (hv.focused) {
					zoomToView(hv);
				}
			}
		}
	}

	@Override
	protected void zoomTo(float scale, float centerX, float centerY) {
		super.zoomTo(scale, centerX, centerY);
		for (HighlightView hv : highlights) {
			hv.imageMatrix.set(getImageMatrix());
			hv.updateRect();
		}
	}

	@Override
	protected void postTranslate(float translateX, float translateY) {
		super.postTranslate(translateX, translateY);
		// Applies the same translation to each highlight's matrix, keeping it equal to the image
		// matrix without copying it.
		for (int i = 0; i < highlights.size(); i++) {
			HighlightView hv = highlights.get(i);
			hv.imageMatrix.postTranslate(translateX, translateY);
			hv.updateRect();
		}
	}

	/**
	 * Clears every highlight's focus, then focuses the first one the touch hits on an edge or
	 * inside, so at most one stays focused.
	 */
	private void updateSelection(MotionEvent event) {
		for (int i = 0; i < highlights.size(); i++) {
			HighlightView hv = highlights.get(i);
			hv.setFocused(false);
			hv.updateRect();
		}
		for (int i = 0; i < highlights.size(); i++) {
			HighlightView hv = highlights.get(i);
			int edge = hv.hitTest(event.getX(), event.getY());
			// 1: the touch is outside this highlight
			if (edge != 1) {
				if (!hv.isFocused()) {
					hv.setFocused(true);
					hv.updateRect();
				}
				break;
			}
		}
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false while enabled is set leaves the touch unhandled by this view.
		if (cropImage.enabled) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (cropImage.multiSelect) {
				updateSelection(event);
			} else {
				for (int i = 0; i < highlights.size(); i++) {
					HighlightView hv = highlights.get(i);
					int edge = hv.hitTest(event.getX(), event.getY());
					// 1: outside, 32: inside (move), otherwise an edge (grow)
					if (edge != 1) {
						activeMode = edge;
						touchedView = hv;
						lastX = event.getX();
						lastY = event.getY();
						touchedView.setModifyMode(edge == 32 ? HighlightView.ModifyMode.Move : HighlightView.ModifyMode.Grow);
						break;
					}
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			// Lifting in multi-select mode makes the focused highlight the selection, hides all
			// others, zooms to it and ends multi-select; returning here skips the centring step
			// below.
			if (cropImage.multiSelect) {
				for (int i = 0; i < highlights.size(); i++) {
					HighlightView hv = highlights.get(i);
					if (hv.isFocused()) {
						cropImage.selected = hv;
						for (int j = 0; j < highlights.size(); j++) {
							if (j == i)
								continue;
							HighlightView dontHighlightView = highlights.get(j);
							dontHighlightView.setHidden(true);
						}
						zoomToView(hv);
						cropImage.multiSelect = false;
						return true;
					}
				}
			} else if (touchedView != null) {
				zoomToView(touchedView);
				touchedView.setModifyMode(HighlightView.ModifyMode.None);
			}
			touchedView = null;
			break;
		case MotionEvent.ACTION_MOVE:
			if (cropImage.multiSelect) {
				updateSelection(event);
			} else if (touchedView != null) {
				// Passes the movement since the last event, then stores this position so the next
				// move is measured from it.
				touchedView.resizeByMode(activeMode, event.getX() - lastX,
						event.getY() - lastY);
				lastX = event.getX();
				lastY = event.getY();
				keepViewInside(touchedView);
			}
			break;
		}

		// After a lift or a drag the image is recentred through center(true, true).
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			center(true, true);
			break;
		case MotionEvent.ACTION_MOVE:
			center(true, true);
			break;
		}
		return true;
	}

	/**
	 * Computes the pan that brings the crop rect back within the view's bounds; a left or top
	 * overflow wins over a right or bottom one on the same axis. Example: with getLeft() 0 and
	 * r.left -30, dx is 30 and the image pans by 30.
	 */
	private void keepViewInside(HighlightView hv) {
		Rect r = hv.cropRect;
		int dx = Math.max(0, getLeft() - r.left);
		int dxRight = Math.min(0, getRight() - r.right);

		int dy = Math.max(0, getTop() - r.top);
		int dyBottom = Math.min(0, getBottom() - r.bottom);
		if (dx == 0)
			dx = dxRight;
		if (dy == 0)
			dy = dyBottom;
		if (dx != 0 || dy != 0)
			panBy(dx, dy);
	}

	private void zoomToView(HighlightView hv) {
		Rect r = hv.cropRect;
		float width = r.width();
		float height = r.height();

		float newZoom = getScale();
		float wzoom = getWidth() / width;
		float hzoom = getHeight() / height;
		// Scales so the crop rect fills 60 percent of the tighter dimension, never below scale 1:
		// with a 1000x800 view, a 500x200 rect and scale 1, wzoom 2 and hzoom 4 give a new zoom of
		// 1.2.
		float zoom = Math.min(wzoom, hzoom);
		newZoom = Math.max(1, zoom * .6f * newZoom);

		// Zooms only when the relative change exceeds 10 percent (0.2 / 1.2 is about 0.17 above),
		// centred on the crop bounds mapped to screen coordinates.
		float diffx = Math.abs(newZoom - getScale()) / newZoom;
		if (diffx > .1) {
			float[] mid = { hv.cropBounds.centerX(), hv.cropBounds.centerY() };
			getImageMatrix().mapPoints(mid);
			zoomTo(newZoom, mid[0], mid[1], 300F);
		}
		keepViewInside(hv);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Highlights are drawn after the image so they sit on top of it.
		for (int i = 0; i < highlights.size(); i++) {
			highlights.get(i).draw(canvas);
		}
	}

	public void setCropImage(CropImage cropImage) {
		this.cropImage = cropImage;
	}
}
