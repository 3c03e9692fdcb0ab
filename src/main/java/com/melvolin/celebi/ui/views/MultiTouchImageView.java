/*
 * Draws its image through a matrix built from two parts: a fit that centres the whole image in the
 * view, and zoomMatrix, which holds the user's zoom and pan on top of that fit. Pinches and double
 * taps change the zoom through zoomTo, and drags while zoomed translate zoomMatrix. Every change
 * ends in updateMatrix, which rebuilds the final matrix and moves zoomMatrix so that no gap opens
 * at an edge. currentZoom must match the scale held in zoomMatrix, because zoomTo scales by the
 * ratio between the old and the new zoom.
 */
package com.melvolin.celebi.ui.views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Image view that fits its image, zooms it between 1x and 3x by pinch or double tap and pans it
 * while zoomed.
 */
public class MultiTouchImageView extends AppCompatImageView {
	private static final float MIN_ZOOM = 1f;
	private static final float MAX_ZOOM = 3f;

	private final Matrix zoomMatrix = new Matrix();
	private float currentZoom = MIN_ZOOM;
	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;
	private GestureDetector.OnDoubleTapListener doubleTapListener;

	public MultiTouchImageView(Context context) {
		super(context);
		init(context);
	}

	public MultiTouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MultiTouchImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private void init(Context context) {
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// getScaleFactor is the change since the last callback, so multiplying gives the
				// new total; for example, at 2x a factor of 2 asks for 4x, which zoomTo clamps to
				// 3x.
				zoomTo(currentZoom * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				return doubleTapListener != null && doubleTapListener.onSingleTapConfirmed(e);
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// The listener runs first, so it still sees the zoom from before this tap.
				if (doubleTapListener != null) {
					doubleTapListener.onDoubleTap(e);
				}
				// Toggles the zoom: exactly 3x goes back to 1x, and any other zoom, such as 2.5x
				// after a pinch, jumps to 3x around the tap point; the exact comparison works
				// because the clamp returns MAX_ZOOM itself.
				zoomTo(currentZoom == MAX_ZOOM ? MIN_ZOOM : MAX_ZOOM, e.getX(), e.getY());
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (currentZoom > MIN_ZOOM) {
					// distanceX and distanceY are the old position minus the new one, so negating
					// them moves the image with the finger; updateMatrix then pulls it back if it
					// would uncover an edge.
					zoomMatrix.postTranslate(-distanceX, -distanceY);
					updateMatrix();
				}
				return true;
			}
		});
	}

	public float getCurrentZoom() {
		return currentZoom;
	}

	public void setOnDoubleTapListener(GestureDetector.OnDoubleTapListener listener) {
		doubleTapListener = listener;
	}

	public void setZoom(float zoom) {
		currentZoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
		// setScale replaces the whole matrix, which drops any pan and centres the zoom on the
		// view.
		zoomMatrix.setScale(currentZoom, currentZoom, getWidth() / 2f, getHeight() / 2f);
		updateMatrix();
	}

	private void zoomTo(float zoom, float focusX, float focusY) {
		zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
		// Scales by the ratio to the current zoom; for example, going from 2x to 3x is a 1.5 scale
		// about the focus point.
		zoomMatrix.postScale(zoom / currentZoom, zoom / currentZoom, focusX, focusY);
		currentZoom = zoom;
		updateMatrix();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Re-applies the zoom about the new centre, because the fit and the edge limits depend on
		// the view size.
		setZoom(currentZoom);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// Before layout the width is 0, so updateMatrix returns early; this also covers a drawable
		// set by the super constructor before zoomMatrix is assigned.
		updateMatrix();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		// While zoomed the drag pans the image instead of swiping a surrounding pager.
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(currentZoom > MIN_ZOOM);
		}
		return true;
	}

	/**
	 * Fits the image into the view, applies the zoom and keeps the image from leaving a gap at an
	 * edge (a smaller image stays centred).
	 */
	private void updateMatrix() {
		Drawable d = getDrawable();
		// Drawables such as plain colours report an intrinsic size of -1 and have nothing to fit.
		if (d == null || getWidth() == 0 || getHeight() == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return;
		}
		RectF source = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		Matrix matrix = new Matrix();
		// For example, a 2000x1000 image in a 1000x1000 view is scaled by 0.5 to 1000x500 and
		// placed from y 250 to y 750.
		matrix.setRectToRect(source, new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		matrix.postConcat(zoomMatrix);
		matrix.mapRect(source);
		float dx = edgeOffset(source.left, source.right, getWidth());
		float dy = edgeOffset(source.top, source.bottom, getHeight());
		// The correction also goes into zoomMatrix, so the next gesture starts from the corrected
		// position.
		zoomMatrix.postTranslate(dx, dy);
		matrix.postTranslate(dx, dy);
		setImageMatrix(matrix);
	}

	private static float edgeOffset(float start, float end, float size) {
		// Content no larger than the view is centred: start 100, end 700 and size 1000 give (1000
		// - 700 - 100) / 2 = 100, which moves the content to span 200 to 800. Larger content is
		// shifted only to close a gap at its start or its end.
		if (end - start <= size) {
			return (size - end - start) / 2;
		}
		if (start > 0) {
			return -start;
		}
		return end < size ? size - end : 0;
	}
}
