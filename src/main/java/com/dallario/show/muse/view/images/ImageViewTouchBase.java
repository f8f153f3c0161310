package com.dallario.show.muse.view.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that shows its bitmap through a matrix: a base matrix fits the bitmap into the view,
 * and a second matrix carries the zoom and pan on top of it. Subclasses move and zoom the picture
 * with zoomTo, postTranslate, panBy and center.
 */
public class ImageViewTouchBase extends ImageView {

	// Fits the bitmap into the view, keeping its aspect ratio.
	protected Matrix baseMatrix = new Matrix();
	// The zoom and pan applied on top of the base matrix.
	protected Matrix suppMatrix = new Matrix();
	private final Matrix displayMatrix = new Matrix();
	private final float[] matrixValues = new float[9];

	protected final DisplayedBitmap bitmapDisplayed = new DisplayedBitmap();

	protected float maxZoom = 3.0f;

	protected Handler handler = new Handler();

	/**
	 * The bitmap the view currently shows, or null.
	 */
	public static class DisplayedBitmap {
		private Bitmap bitmap;

		public Bitmap getBitmap() {
			return bitmap;
		}

		public void setBitmap(Bitmap bitmap) {
			this.bitmap = bitmap;
		}
	}

	public ImageViewTouchBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ImageView.ScaleType.MATRIX);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (bitmapDisplayed.getBitmap() != null) {
			setBaseMatrix(bitmapDisplayed.getBitmap(), baseMatrix);
			setImageMatrix(getImageViewMatrix());
		}
	}

	@Override
	public void setImageBitmap(Bitmap bitmap) {
		super.setImageBitmap(bitmap);
		bitmapDisplayed.setBitmap(bitmap);
		suppMatrix.reset();
		if (bitmap != null && getWidth() > 0) {
			setBaseMatrix(bitmap, baseMatrix);
		} else {
			baseMatrix.reset();
		}
		setImageMatrix(getImageViewMatrix());
	}

	/**
	 * Scales the bitmap to fit the view, at most 3 times its size, and centers it. For example, a
	 * 200x100 bitmap in a 400x400 view is scaled by 2 and moved down by 100.
	 */
	private void setBaseMatrix(Bitmap bitmap, Matrix matrix) {
		float viewWidth = getWidth();
		float viewHeight = getHeight();
		float width = bitmap.getWidth();
		float height = bitmap.getHeight();

		matrix.reset();
		float scale = Math.min(Math.min(viewWidth / width, viewHeight / height), 3.0f);
		matrix.postScale(scale, scale);
		matrix.postTranslate((viewWidth - width * scale) / 2F, (viewHeight - height * scale) / 2F);
	}

	protected Matrix getImageViewMatrix() {
		displayMatrix.set(baseMatrix);
		displayMatrix.postConcat(suppMatrix);
		return displayMatrix;
	}

	/**
	 * The zoom on top of the fitted picture; 1 means no zoom.
	 */
	protected float getScale() {
		suppMatrix.getValues(matrixValues);
		return matrixValues[Matrix.MSCALE_X];
	}

	/**
	 * Moves the picture so that, along each chosen axis, it is centered when smaller than the view
	 * and leaves no empty border when larger.
	 */
	protected void center(boolean horizontal, boolean vertical) {
		Bitmap bitmap = bitmapDisplayed.getBitmap();
		if (bitmap == null) {
			return;
		}

		RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
		getImageViewMatrix().mapRect(rect);

		float deltaX = 0;
		float deltaY = 0;

		if (vertical) {
			int viewHeight = getHeight();
			if (rect.height() < viewHeight) {
				deltaY = (viewHeight - rect.height()) / 2 - rect.top;
			} else if (rect.top > 0) {
				deltaY = -rect.top;
			} else if (rect.bottom < viewHeight) {
				deltaY = viewHeight - rect.bottom;
			}
		}

		if (horizontal) {
			int viewWidth = getWidth();
			if (rect.width() < viewWidth) {
				deltaX = (viewWidth - rect.width()) / 2 - rect.left;
			} else if (rect.left > 0) {
				deltaX = -rect.left;
			} else if (rect.right < viewWidth) {
				deltaX = viewWidth - rect.right;
			}
		}

		postTranslate(deltaX, deltaY);
		setImageMatrix(getImageViewMatrix());
	}

	protected void postTranslate(float dx, float dy) {
		suppMatrix.postTranslate(dx, dy);
	}

	protected void panBy(float dx, float dy) {
		postTranslate(dx, dy);
		setImageMatrix(getImageViewMatrix());
	}

	/**
	 * Zooms around the given view point, never beyond maxZoom, then re-centers.
	 */
	protected void zoomTo(float scale, float centerX, float centerY) {
		if (scale > maxZoom) {
			scale = maxZoom;
		}

		float deltaScale = scale / getScale();
		suppMatrix.postScale(deltaScale, deltaScale, centerX, centerY);
		setImageMatrix(getImageViewMatrix());
		center(true, true);
	}

	/**
	 * Animates the zoom over durationMs, stepping through the three-argument zoomTo so subclasses
	 * follow every step.
	 */
	protected void zoomTo(final float scale, final float centerX, final float centerY, final float durationMs) {
		final float incrementPerMs = (scale - getScale()) / durationMs;
		final float oldScale = getScale();
		final long startTime = System.currentTimeMillis();

		handler.post(new Runnable() {
			public void run() {
				long now = System.currentTimeMillis();
				float currentMs = Math.min(durationMs, now - startTime);
				float target = oldScale + (incrementPerMs * currentMs);
				zoomTo(target, centerX, centerY);

				if (currentMs < durationMs) {
					handler.post(this);
				}
			}
		});
	}
}
